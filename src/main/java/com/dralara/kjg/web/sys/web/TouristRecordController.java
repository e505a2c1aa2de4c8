/*
 * Admin page and JSON endpoints for tourist bookings and pass records. The four booking endpoints
 * (single and group, paged and export) shape the bound TicketsRecord the same way: free text
 * becomes tourist ids through a LIKE query, a "start ~ end" range becomes a created_at condition,
 * a missing or negative status is dropped, and the tourist type is forced. Paged endpoints build a
 * Page from the request, while exports load every match and hand it to BackupUtils. Pass records
 * skip the entity query and use two custom DAO calls, one for the total and one for the page.
 */
package com.dralara.kjg.web.sys.web;

import com.beust.jcommander.internal.Lists;
import com.google.common.collect.Maps;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.dralara.kjg.web.sys.dao.TicketsRecordDao;
import com.dralara.kjg.web.sys.dao.TouristDao;
import com.dralara.kjg.web.sys.dao.TouristPassRecordDao;
import com.dralara.kjg.web.sys.entity.TicketsRecord;
import com.dralara.kjg.web.sys.entity.Tourist;
import com.dralara.kjg.web.sys.entity.TouristPassRecord;
import com.dralara.kjg.web.sys.service.TicketsRecordService;
import com.dralara.kjg.web.sys.service.TouristPassRecordService;
import com.dralara.kjg.web.sys.service.TouristService;
import com.dralara.kjg.web.sys.utils.BackupUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 游客预约记录管理Controller
 * 预约人员和场次关联表管理
 */
@Controller
@RequestMapping("${adminPath}/sys/tourist")
public class TouristRecordController extends BaseController {
    @Autowired
    private TicketsRecordDao ticketsRecordDao;    // 门票预约记录  dao

    @Autowired
    private TicketsRecordService ticketsRecordService;    // 门票预约记录  service

    /**
     * Used directly to run the tourist LIKE search that turns free text into tourist ids for the
     * booking filter.
     */
    @Autowired
    private TouristDao touristDao;    // 预约人员  dao

    @Autowired
    private TouristService touristService;    // 预约人员  service

    @Autowired
    private TouristPassRecordService touristPassRecordService;    // 游客通行记录次数表  service

    /**
     * Supplies the count and page queries for pass records, which take flat arguments instead of
     * an entity.
     */
    @Autowired
    private TouristPassRecordDao touristPassRecordDao;    // 游客通行记录次数表  dao

    @Autowired
    private BackupUtils backupUtils;    // 备份类

    /**
     * 散客数据列表展示
     * @param ticketsRecord
     * @param request
     * @param response
     * @return
     */
    @RequiresPermissions("user")
    @RequestMapping("/listData")
    @ResponseBody
    public Page<TicketsRecord> listData(TicketsRecord ticketsRecord, HttpServletRequest request, HttpServletResponse response) {
        // Conditions are added to the SqlMap of the bound TicketsRecord itself, so everything set
        // below travels with the entity into findPage.
        String timePart = ticketsRecord.getTimePart();  //时间选择
        String touristName = ticketsRecord.getTouristName();  //游客信息搜索
        List<String> touristIds = Lists.newArrayList();

        // 游客信息搜索
        if(StringUtils.isNotEmpty(touristName)) {
            Tourist t = new Tourist();
            // The three LIKE conditions share one bracket, giving (name LIKE x OR phone LIKE x OR
            // person id LIKE x), so the ORs do not mix with other conditions; the text may match
            // anywhere in each column.
            t.getSqlMap().getWhere().andBracket("tourist_name", QueryType.LIKE, "%" + touristName + "%")
                    .or("tourist_phone", QueryType.LIKE, "%" + touristName + "%")
                    .or("tourist_person_id", QueryType.LIKE, "%" + touristName + "%").endBracket();
            List<Tourist> lists = touristDao.findList(t);
            touristIds.add("-1");    // 不存在的 id：无匹配游客时仍按 id 筛选，结果为空
            lists.forEach(tourist -> {
                touristIds.add(tourist.getId());
            });
        }

        // 按时间筛选
        if (StringUtils.isNotEmpty(timePart)) {
            // timePart must contain " ~ ", otherwise times has one element and times[1] throws
            // ArrayIndexOutOfBoundsException. The end date gets " 23:59:59" so the whole last day
            // counts, while the start is compared as sent: "D1 ~ D2" gives (created_at <= 'D2
            // 23:59:59' AND created_at >= 'D1'). Keys 1 and 2 keep the two created_at conditions
            // apart.
            String[] times = timePart.split(" ~ ");
            ticketsRecord.getSqlMap().getWhere()
                    .andBracket("created_at", QueryType.LTE, times[1] + " 23:59:59", 1)
                    .and("created_at", QueryType.GTE, times[0], 2).endBracket(1);
        }

        // The list is non-empty only when a search term was given, because "-1" is always added
        // first; a search matching two tourists gives IN ("-1", id1, id2), and an empty list would
        // otherwise skip this filter and return every booking.
        if(touristIds.size() > 0) {
            ticketsRecord.getSqlMap().getWhere().and("tourist_id", QueryType.IN, touristIds);
        }

        // 根据是否通过预约状态或者签售售卖状态
        if (!ObjectUtils.anyNotNull(ticketsRecord.getRecordStatus()) || ticketsRecord.getRecordStatus() <= -1) {
            // Reached for null or any value of -1 or below; the null check runs first, so the
            // comparison never unboxes a null, and clearing the status stands for all statuses.
            ticketsRecord.setRecordStatus(null);
        }
        // Set after request binding, so a touristType sent by the client cannot switch this
        // endpoint to group bookings.
        ticketsRecord.setTouristType(Tourist.TYPE_TOURIST_SINGLE);
        // The Page constructor reads page number, size and order from the request; findPage fills
        // in the total and the rows.
        return ticketsRecordService.findPage(new Page(request, response), ticketsRecord);
    }

    /**
     * 获取游客预约记录 - = 团队
     * @param ticketsRecord
     * @param request
     * @param response
     * @return
     */
    @RequiresPermissions("user")
    @RequestMapping("/groupListData")
    @ResponseBody
    public Page<TicketsRecord> groupListData(TicketsRecord ticketsRecord, HttpServletRequest request, HttpServletResponse response) {
        // Same filter steps as listData except the forced group type; a filter changed here must
        // be changed in listData and both exports too, or lists and exports will disagree.
        String timePart = ticketsRecord.getTimePart();  //时间选择
        String touristName = ticketsRecord.getTouristName();  //游客信息搜索
        List<String> touristIds = Lists.newArrayList();

        // 游客信息搜索
        if(StringUtils.isNotEmpty(touristName)) {
            Tourist t = new Tourist();
            t.getSqlMap().getWhere().andBracket("tourist_name", QueryType.LIKE, "%" + touristName + "%")
                    .or("tourist_phone", QueryType.LIKE, "%" + touristName + "%")
                    .or("tourist_person_id", QueryType.LIKE, "%" + touristName + "%").endBracket();
            List<Tourist> lists = touristDao.findList(t);
            touristIds.add("-1");    // 不存在的 id：无匹配游客时仍按 id 筛选，结果为空
            lists.forEach(tourist -> {
                touristIds.add(tourist.getId());
            });
        }

        // 按时间筛选
        if (StringUtils.isNotEmpty(timePart)) {
            String[] times = timePart.split(" ~ ");
            ticketsRecord.getSqlMap().getWhere()
                    .andBracket("created_at", QueryType.LTE, times[1] + " 23:59:59", 1)
                    .and("created_at", QueryType.GTE, times[0], 2).endBracket(1);
        }

        if(touristIds.size() > 0) {
            ticketsRecord.getSqlMap().getWhere().and("tourist_id", QueryType.IN, touristIds);
        }

        // 根据是否通过预约状态或者签售售卖状态
        if (!ObjectUtils.anyNotNull(ticketsRecord.getRecordStatus()) || ticketsRecord.getRecordStatus() <= -1) {
            ticketsRecord.setRecordStatus(null);
        }
        ticketsRecord.setTouristType(Tourist.TYPE_TOURIST_GROUP);
        return ticketsRecordService.findPage(new Page(request, response), ticketsRecord);
    }

    /**
     * 通行记录 - 分页显示
     * @param touristPassRecord
     * @param request
     * @param response
     * @return
     */
    @RequiresPermissions("user")
    @RequestMapping("/passListData")
    @ResponseBody
    public Page<Map> passListData(TouristPassRecord touristPassRecord, HttpServletRequest request, HttpServletResponse response) {
        // The filters go to the DAO as plain arguments: date range, free-text condition and
        // tourist type, each possibly null or empty.
        String timePart = touristPassRecord.getTimePart();  //时间选择
        String condition = touristPassRecord.getCondition();  //游客信息搜索
        Integer touristType = touristPassRecord.getTouristType();

        // Empty strings, not null, mean no date range and reach both DAO queries as they are.
        String startTime = "";
        String endTime = "";

        if (StringUtils.isNotEmpty(timePart)) {
            String[] times = timePart.split(" ~ ");
            // Unlike the booking lists, the start is padded to midnight, so "D1 ~ D2" covers D1
            // 00:00:00 through D2 23:59:59.
            startTime = times[0] + " 00:00:00";
            endTime = times[1] + " 23:59:59";
        }

        Page<Map> pages = new Page(request, response);
        // 获取总条数
        Long count = touristPassRecordDao.findListCount(startTime, endTime, condition, touristType);
        pages.setCount(count);

        // The offset comes from the 1-based page number: page 3 with size 20 gives (3-1)*20 = 40,
        // fetching rows 41 to 60.
        List<Map> list2 = touristPassRecordDao.findPassList(startTime, endTime, condition, touristType, (pages.getPageNo() - 1) * pages.getPageSize(), pages.getPageSize());
        pages.setList(list2);

        return pages;
    }

    /**
     * 散客预约数据列表展示 Template页面
     */
    @RequiresPermissions("user")
    @RequestMapping("/list")
    public String list(HttpServletRequest request, HttpServletResponse response) {
        return "modules/sys/tourist/list";
    }

    /**
     * 团队预约数据列表展示 Template页面
     */
    @RequiresPermissions("user")
    @RequestMapping("/groupList")
    public String groupList(HttpServletRequest request, HttpServletResponse response) {
        return "modules/sys/tourist/groupList";
    }

    /**
     * 游客通行记录列表
     * @param touristPassRecord
     * @param request
     * @param response
     * @return
     */
    @RequiresPermissions("user")
    @RequestMapping("/visitList")
    public String visitList(TouristPassRecord touristPassRecord, HttpServletRequest request, HttpServletResponse response) {
        return "modules/sys/tourist/pass";
    }

    /**
     * 散客数据导出CVS、EXCEL
     * @param ticketsRecord
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("exportData")
    @ResponseBody
    public String exportData(TicketsRecord ticketsRecord, HttpServletRequest request, HttpServletResponse response) {
        // Applies the same filters as listData but calls findList, so every matching
        // single-visitor booking is exported, not one page.
        String timePart = ticketsRecord.getTimePart();  //时间选择
        String touristName = ticketsRecord.getTouristName();  //游客信息搜索
        List<String> touristIds = Lists.newArrayList();

        // 游客信息搜索
        if(StringUtils.isNotEmpty(touristName)) {
            Tourist t = new Tourist();
            t.getSqlMap().getWhere().andBracket("tourist_name", QueryType.LIKE, "%" + touristName + "%")
                    .or("tourist_phone", QueryType.LIKE, "%" + touristName + "%")
                    .or("tourist_person_id", QueryType.LIKE, "%" + touristName + "%").endBracket();
            List<Tourist> lists = touristDao.findList(t);
            touristIds.add("-1");    // 不存在的 id：无匹配游客时仍按 id 筛选，结果为空
            lists.forEach(tourist -> {
                touristIds.add(tourist.getId());
            });
        }

        // 按时间筛选
        if (StringUtils.isNotEmpty(timePart)) {
            String[] times = timePart.split(" ~ ");
            ticketsRecord.getSqlMap().getWhere()
                    .andBracket("created_at", QueryType.LTE, times[1] + " 23:59:59", 1)
                    .and("created_at", QueryType.GTE, times[0], 2).endBracket(1);
        }

        if(touristIds.size() > 0) {
            ticketsRecord.getSqlMap().getWhere().and("tourist_id", QueryType.IN, touristIds);
        }

        // 根据是否通过预约状态或者签售售卖状态
        if (!ObjectUtils.anyNotNull(ticketsRecord.getRecordStatus()) || ticketsRecord.getRecordStatus() <= -1) {
            ticketsRecord.setRecordStatus(null);
        }
        ticketsRecord.setTouristType(Tourist.TYPE_TOURIST_SINGLE);
        List<TicketsRecord> trList = ticketsRecordService.findList(ticketsRecord);
        Map<String, String> filePathMap = Maps.newHashMap();
        // A given range is appended to the title in parentheses, e.g. "散客预约数据(D1 ~ D2)"; otherwise
        // the bare title is used.
        String padStr = StringUtils.isNotEmpty(timePart) ? "(" + timePart + ")" : "";
        backupUtils.exportToExcel("散客预约数据" + padStr, filePathMap, trList, TicketsRecord.class);

        // Replies once exportToExcel returns; the message sends the user to the message center for
        // the file.
        return renderResult("true", "导出中，请稍候到消息中心进行下载");
    }

    /**
     * 团队数据导出CVS、EXCEL
     * @param ticketsRecord
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("groupExportData")
    @ResponseBody
    public String groupExportData(TicketsRecord ticketsRecord, HttpServletRequest request, HttpServletResponse response) {
        // Group counterpart of exportData: identical filters, the group tourist type and a
        // different title prefix.
        String timePart = ticketsRecord.getTimePart();  //时间选择
        String touristName = ticketsRecord.getTouristName();  //游客信息搜索
        List<String> touristIds = Lists.newArrayList();

        // 游客信息搜索
        if(StringUtils.isNotEmpty(touristName)) {
            Tourist t = new Tourist();
            t.getSqlMap().getWhere().andBracket("tourist_name", QueryType.LIKE, "%" + touristName + "%")
                    .or("tourist_phone", QueryType.LIKE, "%" + touristName + "%")
                    .or("tourist_person_id", QueryType.LIKE, "%" + touristName + "%").endBracket();
            List<Tourist> lists = touristDao.findList(t);
            touristIds.add("-1");    // 不存在的 id：无匹配游客时仍按 id 筛选，结果为空
            lists.forEach(tourist -> {
                touristIds.add(tourist.getId());
            });
        }

        // 按时间筛选
        if (StringUtils.isNotEmpty(timePart)) {
            String[] times = timePart.split(" ~ ");
            ticketsRecord.getSqlMap().getWhere()
                    .andBracket("created_at", QueryType.LTE, times[1] + " 23:59:59", 1)
                    .and("created_at", QueryType.GTE, times[0], 2).endBracket(1);
        }

        if(touristIds.size() > 0) {
            ticketsRecord.getSqlMap().getWhere().and("tourist_id", QueryType.IN, touristIds);
        }

        // 根据是否通过预约状态或者签售售卖状态
        if (!ObjectUtils.anyNotNull(ticketsRecord.getRecordStatus()) || ticketsRecord.getRecordStatus() <= -1) {
            ticketsRecord.setRecordStatus(null);
        }
        ticketsRecord.setTouristType(Tourist.TYPE_TOURIST_GROUP);
        List<TicketsRecord> trList = ticketsRecordService.findList(ticketsRecord);
        Map<String, String> filePathMap = Maps.newHashMap();
        String padStr = StringUtils.isNotEmpty(timePart) ? "(" + timePart + ")" : "";

        backupUtils.exportToExcel("团体预约数据" + padStr, filePathMap, trList, TicketsRecord.class);

        return renderResult("true", "导出中，请稍候到消息中心进行下载");
    }
}
