/*
 * Gives list, form, save and delete endpoints for CommandLog records. The @ModelAttribute method
 * get runs before every handler and loads the record for the request's id. Request parameters are
 * then bound onto that entity, so form, save and delete all work on the stored record. View
 * endpoints need the view permission, and save and delete need the edit permission.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.Page;
import com.dralara.kjg.web.sys.entity.CommandLog;
import com.dralara.kjg.web.sys.service.CommandLogService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * tf_project_command_logController
 */
@Controller
@RequestMapping(value = "${adminPath}/sys/commandLog")
public class CommandLogController extends com.jeesite.common.web.BaseController {

	@Autowired
	private CommandLogService commandLogService;
	
	/**
	 * Spring calls this before each handler method in this controller. Its result becomes the
	 * CommandLog argument that request parameters are bound onto.
	 */
	@ModelAttribute
	public CommandLog get(String id, boolean isNewRecord) {
		return commandLogService.get(id, isNewRecord);
	}
	
	/**
	 * tf_project_command_log列表页面
	 */
	@RequiresPermissions("sys:commandLog:view")
	@RequestMapping(value = {"list", ""})
	public String list(CommandLog commandLog, Model model) {
		model.addAttribute("commandLog", commandLog);
		return "web/sys/commandLogList";
	}
	
	/**
	 * tf_project_command_log列表数据
	 */
	@RequiresPermissions("sys:commandLog:view")
	@RequestMapping(value = "listData")
	@ResponseBody
	public Page<CommandLog> listData(CommandLog commandLog, HttpServletRequest request, HttpServletResponse response) {
		// The page is built from the paging parameters in the request and attached to the entity.
		// findPage then reads it from there.
		commandLog.setPage(new Page<>(request, response));
		return commandLogService.findPage(commandLog);
	}

	/**
	 * 查看，增加，编辑tf_project_command_log表单页面
	 */
	@RequiresPermissions("sys:commandLog:view")
	@RequestMapping(value = "form")
	public String form(CommandLog commandLog, Model model) {
		// The same endpoint views, adds and edits. The difference comes only from the entity that
		// get produced for the request's id.
		model.addAttribute("commandLog", commandLog);
		return "web/sys/commandLogForm";
	}

	/**
	 * 保存tf_project_command_log
	 */
	@RequiresPermissions("sys:commandLog:edit")
	@PostMapping(value = "save")
	@ResponseBody
	public String save(@Validated CommandLog commandLog) {
		// Because of @Validated, this runs only after bean validation of the bound entity
		// succeeds.
		commandLogService.save(commandLog);
		return renderResult("true", text("保存tf_project_command_log成功！"));
	}
	
	/**
	 * 删除tf_project_command_log
	 */
	@RequiresPermissions("sys:commandLog:edit")
	@RequestMapping(value = "delete")
	@ResponseBody
	public String delete(CommandLog commandLog) {
		// The record deleted is the one get loaded for the request's id.
		commandLogService.delete(commandLog);
		return renderResult("true", text("删除tf_project_command_log成功！"));
	}
	
}
