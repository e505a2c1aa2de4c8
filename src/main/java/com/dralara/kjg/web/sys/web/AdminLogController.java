/*
 * Shows administrator operation logs. The @ModelAttribute get runs before each handler and
 * supplies the AdminLog bound to form. listData builds a where clause from a date range, an
 * optional account substring and an excluded log title, and it narrows the result to the caller's
 * own entries when the caller is a secondary admin.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.entity.AdminLog;
import com.dralara.kjg.web.sys.service.AdminLogService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 管理员日志模块 控制类
 */
@Controller
@RequestMapping(value = "${adminPath}/sys/adminLog")
public class AdminLogController extends BaseController{

    @Autowired
    private AdminLogService adminLogService;

    /**
     * Public and static; logs whose title equals this value are left out of listData.
     */
    public static String LOG_OPERATE_INFO = "未知操作";

    /**
     *获取管理员日志实体
     * @param id
     * @param isNewRecord
     * @return AdminLog
     */
    @ModelAttribute
    public AdminLog get(String id, boolean isNewRecord) {
        return adminLogService.get(id, isNewRecord);
    }

    /**
     * 管理员日志查看
     * @return form
     */
    @RequiresPermissions("sys:admin-log:view")
    @RequestMapping(value = "/list")
    public String form(AdminLog log, Model model) {
        model.addAttribute("adminLog", log);
        return "modules/sys/log/adminLogList";
    }

    /**
     * 管理员日志列表
     * @param request
     * @param response
     * @return Page<AdminLog>
     */
    @RequiresPermissions("sys:admin-log:view")
    @RequestMapping(value = {"/listData"})
    @ResponseBody
    public Page<AdminLog> listData(HttpServletRequest request, HttpServletResponse response, String startDate, String account) {
        // With no range given, the default is built in the same "start ~ end" form a user sends,
        // from the date 11 days away as returned by getPushForwardDate to today.
        if(StringUtils.isEmpty(startDate)){
            //设置默认时间范围
            startDate = DateUtils.formatDate(DateUtils.getPushForwardDate(new Date(), 11), "yyyy-MM-dd") + " ~ " + DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        }
        // The range must contain " ~ ", otherwise dateStrs[1] does not exist. The end is pushed to
        // 23:59:59 so the whole last day is included; for example, an end of D becomes "D
        // 23:59:59".
        String[] dateStrs = startDate.split(" ~ ");
        String startDateStr = dateStrs[0];
        String endDateStr = dateStrs[1] + " 23:59:59";
        AdminLog adminLog = new AdminLog();

        //查询记录条件
        if(StringUtils.isNotEmpty(account)){
            // The account is matched as a substring of create_by.
            adminLog.getSqlMap().getWhere().and("create_by", QueryType.LIKE, "%" + account + "%");
        }
        String[] logArr = new String[1];
        logArr[0] = LOG_OPERATE_INFO;
        adminLog.getSqlMap().getWhere().and("create_date", QueryType.GTE, startDateStr).and("create_date", QueryType.LTE, endDateStr).and("log_title", QueryType.NOT_IN, logArr);
        //判断是否为安全管理员
        //获取当前用户账号
        String userCode = UserUtils.getUser().getUserCode();
        String loginCode = UserUtils.getUser().getLoginCode();
        // A secondary admin sees only the entries whose createBy equals their own login code, on
        // top of the other conditions.
        if(BusinessUtils.isSecAdmin(userCode)){
            adminLog.setCreateBy(loginCode);
        }
        return adminLogService.findPage(new Page(request, response), adminLog);
    }
}
