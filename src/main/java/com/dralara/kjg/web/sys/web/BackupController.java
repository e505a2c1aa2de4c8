/*
 * Offers the backup page, a fixed catalogue of backed-up tables, a zip download of the database
 * backup, and clock sync from an NTP server. The controller is registered only when backup.enable
 * is true. Depending on the active profile, the backup either zips the configured data directory
 * as is, or first exports the two databases named by backup.web and backup.face as SQL files into
 * backupPath and then zips that folder.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.Page;
import com.dralara.kjg.web.sys.entity.Db;
import com.dralara.kjg.web.sys.utils.BackupUtils;
import com.dralara.kjg.web.sys.utils.SystemUtils;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据备份与时间同步
 */
@ConditionalOnProperty(name = "backup.enable", havingValue = "true")
@Controller
@RequestMapping("${adminPath}/sys/backup")
public class BackupController extends BaseController {
	
	@Value("${backup.path}")
	private String backupPath;
	
	@Value("${backup.face}")
	private String backupFace;

	@Value("${backup.web}")
	private String backupWeb;
	
	@Value("${faceFile.register.path}")
	private String regPath;
	
	@Value("${faceServer.capture.path}")
	private String capPath;
	
	
	@Value("${ntpServer.address}")
	private String ntpServer;
	
	@Value("${spring.profiles.active}")
	private String activeProfile;
	@Value("${backup.datadir}")
	private String datadir;
	
	
	@RequiresPermissions("sys:backup")
	@GetMapping(value = "/list")
	public String list(Db db, Model model) {
		model.addAttribute("db", db);
		model.addAttribute("regPath", regPath);
		model.addAttribute("capPath", capPath);
		model.addAttribute("diskInfo", SystemUtils.getDiskInfo());
		return "modules/sys/backup/list";
	}

	/**
	 * 数据列表
	 * 
	 * @param entity
	 * @param request
	 * @param response
	 * @return
	 */
	@RequiresPermissions("user")
	@RequestMapping(value = "/listData")
	@ResponseBody
	public Page<Db> listData(Db entity, HttpServletRequest request, HttpServletResponse response) {
		// The entity and query parameters play no part: the same five table descriptions come back
		// every time, with the count fixed at 5 to match.
		Page<Db> page = new Page<Db>(request, response);
		List<Db> list = new ArrayList<>();
		Db db1 = new Db();
		Db db2 = new Db();
		Db db3 = new Db();
		Db db4 = new Db();
		Db db5 = new Db();
		db1.setName("注册用户表");
		db1.setDescription("所有注册的用户");
		db2.setName("用户权限表");
		db2.setDescription("用户拥有的门禁权限");
		db3.setName("设备信息表");
		db3.setDescription("每个门禁设备的信息");
		db4.setName("二级管理员表");
		db4.setDescription("所有二级管理员的信息");
		db5.setName("管理员权限表");
		db5.setDescription("二级管理员拥有的门禁权限");
		list.add(db1);
		list.add(db2);
		list.add(db3);
		list.add(db4);
		list.add(db5);
		page.setList(list);
		page.setCount(5);
		return page;
	}

	/**
	 * 数据库备份
	 * 
	 * @param request
	 * @param response
	 */
	@RequiresPermissions("sys:backup")
	@RequestMapping(value = "/backup")
	public void backup(HttpServletRequest request, HttpServletResponse response) {
		try {
			// 响应头须在写入内容前设置
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The download name ends with the current day in yyyy-MM-dd form, followed by .zip.
			response.setHeader("Content-Disposition",
					"attachment; filename=ThinkfaceBackup" + sdf.format(date) + ".zip");
			response.setCharacterEncoding(request.getCharacterEncoding());
			response.setContentType("application/octet-stream");
			
			OutputStream os = response.getOutputStream();
			// Under the profile named here the data directory is zipped directly, with no SQL
			// export step.
			if ("docker".equals(activeProfile)) {
				BackupUtils.toZip(datadir, os, true);
			}else {
				// Both exports finish before any byte is written, so a failure can still reset the
				// response; each writes into backupPath, and that folder is then zipped as a
				// whole.
				boolean webSuccess = BackupUtils.exportSqlFile(backupWeb, backupPath);
				boolean faceSuccess = BackupUtils.exportSqlFile(backupFace, backupPath);
				if (webSuccess && faceSuccess) {
					BackupUtils.toZip(backupPath, os, true);
				} else {
					// 导出失败时不交付空的备份包：清掉下载头，报错
					response.reset();
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "数据库导出失败");
					return;
				}
			}
			
			response.flushBuffer();
		} catch (Exception e) {
			// Any exception is printed to standard error, and the method returns normally.
			e.printStackTrace();
		}
	}
	
	@ConditionalOnProperty(name = "ntpServer.enable", havingValue = "true")
	@RequiresPermissions(value = "sys:backup:updateTime")
	@RequestMapping(value = "/update-time")
	@ResponseBody
	public String updateTime() {
		// The fetched time is applied only if it is non-empty and setTime reports success; either
		// failure gives the same error reply.
		String time = SystemUtils.getTimeFromNtp(ntpServer);
		// 服务器无应答时 time 为空，不能拿它去设置时钟
		if (time.isEmpty() || !SystemUtils.setTime(time)) {
			return renderResult("false", "时间同步失败");
		}
		// On success the reply includes the time string that was set.
		return renderResult("true", "时间成功同步至"+time);
	}
	
}
