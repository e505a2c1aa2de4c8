/*
 * Admin page and endpoints for visitor records. listData and exportData build a VisitRecords query
 * by hand from the raw hasCar and reason parameters instead of binding them. listData then pages
 * it through VisitRecordsService.findPage, rewriting a real_name sort into GBK order and returning
 * to the first page for the query button, while exportData loads every match with findList and
 * hands it to BackupUtils.
 */
package com.dralara.kjg.web.sys.web;

import com.google.common.collect.Maps;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.CommonConsts;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.service.VisitRecordsService;
import com.dralara.kjg.web.sys.utils.BackupUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 访客数据
 */
@Controller
@RequestMapping("${adminPath}/sys/visit")
public class VisitSysController extends BaseController {

    @Autowired
    private VisitRecordsService visitRecordsService;

    @Autowired
    private BackupUtils backupUtils;

    @GetMapping("/list")
    public String index(VisitRecords visitRecords, Model model) {
        model.addAttribute("visitRecords", visitRecords);
        UserUtils.getUser().getUserCode();

        return "modules/sys/visit/list";
    }

    /**
     * 访客数据列表接口
     */
    @RequiresPermissions("user")
    @RequestMapping("/listData")
    @ResponseBody
    public Page<VisitRecords> listData(@RequestParam(required = false, defaultValue = "1") String btnType, HttpServletRequest request, HttpServletResponse response) {
        // Each map value is an array; only its first element is used.
        Map<String, String[]> map = request.getParameterMap();
        VisitRecords findVisitRecord = new VisitRecords();
        if (map.get("hasCar") == null || StringUtils.isEmpty(map.get("hasCar")[0])) {
            findVisitRecord.setHasCar(-1); // 空转为-1，全部记录
        } else {
            // A non-numeric hasCar makes parseInt throw NumberFormatException.
            findVisitRecord.setHasCar(Integer.parseInt(map.get("hasCar")[0]));
        }
        if (map.get("reason") != null && StringUtils.isNotEmpty(map.get("reason")[0])) {
            findVisitRecord.setReason(map.get("reason")[0]);
        }

        Page<VisitRecords> page = new Page(request, response);
        String sortRule = page.getOrderBy();
        logger.info(sortRule);
        if(StringUtils.isNotEmpty(sortRule)){
            String[] ruleResult = sortRule.split(" ");
            // Only a sort on a.real_name with an explicit direction is rewritten; any other column
            // keeps the request's orderBy.
            if("a.real_name".equals(ruleResult[0]) && ruleResult.length > 1){
                String direction = ruleResult[1].toUpperCase();
                // Only ASC or DESC, after upper-casing, are joined into the new clause:
                // "a.real_name desc" becomes "CONVERT(a.real_name USING gbk) DESC", which in MySQL
                // orders by GBK encoding and puts common Chinese characters in pinyin order.
                if ("ASC".equals(direction) || "DESC".equals(direction)) {
                    page.setOrderBy("CONVERT(" + ruleResult[0] + " USING gbk) " + direction);
                }
            }
        }
        // btnType defaults to "1"; when it equals the query-button code, the page number is reset
        // so a new search starts on its first page.
        if(CommonConsts.BUTTON_TYPE_QUERY.getCode().equals(btnType)){
            page.setPageNo(1);
        }
        System.err.println("llllllllllll---------11111" );
        System.err.println(findVisitRecord.getSqlMap().getWhere().toSql());
        System.err.println("llllllllllll---------12222" );
        // Returns a filled Page carrying the total and the rows for the requested page and order.
        page = visitRecordsService.findPage(page, findVisitRecord);
        List<VisitRecords> visitList = page.getList();
        page.setList(visitList);

        return page;
    }

    /**
     * 访客数据导出
     * @param request
     * @param response
     * @return
     */
    @RequiresPermissions("user")
    @RequestMapping("exportData")
    @ResponseBody
    public String exportData(HttpServletRequest request, HttpServletResponse response) {
        // Same hasCar and reason handling as listData, but with no sort rewrite or paging, since
        // findList returns every match.
        Map<String, String[]> map = request.getParameterMap();
        VisitRecords findVisitRecord = new VisitRecords();
        if (map.get("hasCar") == null || StringUtils.isEmpty(map.get("hasCar")[0])) {
            findVisitRecord.setHasCar(-1); // 空转为-1，全部记录
        } else {
            findVisitRecord.setHasCar(Integer.parseInt(map.get("hasCar")[0]));
        }
        if (map.get("reason") != null && StringUtils.isNotEmpty(map.get("reason")[0])) {
            findVisitRecord.setReason(map.get("reason")[0]);
        }

        List<VisitRecords> visitList = visitRecordsService.findList(findVisitRecord);
        Map<String, String> filePathMap = Maps.newHashMap();
        // The export title is fixed, with no range suffix.
        backupUtils.exportToExcel("访客数据", filePathMap, visitList, VisitRecords.class);

        return renderResult("true", "导出中，请稍候到消息中心进行下载");
    }
}
