/*
 * Lists operation-log entries for the admin UI, gated by the admin-log view permission. The list
 * page only echoes the bound AdminLog, and listData builds its own query. That query always drops
 * entries titled with the unknown-operation marker, and for security admins it also limits rows to
 * those created by the current login code.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.Page;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.entity.AdminLog;
import com.dralara.kjg.web.sys.service.AdminLogService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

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
 * 操作日志Controller
 */
@Controller
@RequestMapping(value = "${adminPath}/sys/deviceLog")
public class DeviceLogController extends BaseController{

	@Autowired
	private AdminLogService adminLogService;

	//列表中要过滤掉的日志标题
	public static String LOG_OPERATE_INFO = "未知操作";

	@ModelAttribute
	public AdminLog get(String id, boolean isNewRecord) {
		return adminLogService.get(id, isNewRecord);
	}

	/**
	 * 日志列表页面
	 *
	 * @param log
	 * @param model
	 * @return
	 */
	@RequiresPermissions("sys:admin-log:view")
	@RequestMapping(value = {"/list"})
	public String form(AdminLog log, Model model) {
		model.addAttribute("adminLog", log);
		return "modules/sys/log/adminLogList";
	}

	/**
	 * 查询列表数据
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	@RequiresPermissions("sys:admin-log:view")
	@RequestMapping("/listData")
	@ResponseBody
	public Page<AdminLog> listData(HttpServletRequest request, HttpServletResponse response) {
		// A fresh entity is used, so request parameters bound elsewhere do not filter this query;
		// only the clauses added here apply.
		AdminLog adminLog = new AdminLog();
		//过滤掉记录[未知操作]日志
		String[] logArr = {LOG_OPERATE_INFO};
		// NOT IN with a one-element array acts as log_title <> the marker; further titles can be
		// excluded by adding them to logArr.
		adminLog.getSqlMap().getWhere().and("log_title", QueryType.NOT_IN, logArr);
		String loginCode = UserUtils.getUser().getLoginCode();
		// Here the login code, not the user code, is both checked and stored as createBy, so a
		// security admin sees only entries recorded under their own login.
		if(BusinessUtils.isSecAdmin(loginCode)) {
			adminLog.setCreateBy(loginCode);
		}
		return adminLogService.findPage(new Page<AdminLog>(request, response), adminLog);
	}

}
