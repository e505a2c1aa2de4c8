/*
 * Serves the page and the JSON data for check records, plus an export of visit records. index
 * fills in a default date range and the device list for the list view. listData builds a
 * CheckRecords filter from raw request parameters, adds explicit where conditions and returns one
 * page. exportData builds a VisitRecords filter from its own parameters and passes the matching
 * rows to backupUtils for an Excel export, then returns at once with a message.
 */
package com.dralara.kjg.web.sys.web;

import com.google.common.collect.Maps;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.dralara.kjg.web.sys.constant.CommonConsts;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.entity.CheckRecords;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.service.CheckRecordsService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.VisitRecordsService;
import com.dralara.kjg.web.sys.utils.BackupUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.util.Date;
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
 * 识别记录Controller
 */
@Controller
@RequestMapping(value = "${adminPath}/sys/check")
public class CheckRecorderController extends BaseController {

	@Autowired
	private VisitRecordsService visitRecordsService;

	@Autowired
	private CheckRecordsService checkRecordsService;

	@Autowired
	private BackupUtils backupUtils;

	@Autowired
	private DeviceDao deviceDao;
	
	@Autowired
	private EmpDao empDao;
	
	@Autowired
	private EmpService empService;

	@GetMapping({ "/list" })
	public String index(CheckRecords checkRecords, Model model) {
		// A missing or empty start date defaults to ten days before now, as a date with no time
		// part.
		if (!StringUtils.isNotEmpty(checkRecords.getStartDate())) {
			Date sd = DateUtils.addDays(new Date(), -10);
			checkRecords.setStartDate(DateUtils.formatDate(sd, "yyyy-MM-dd"));
		}
		// A missing end date defaults to tomorrow. The pattern's "23:59:59" has no format letters,
		// so it is copied as literal text after the date.
		if (!StringUtils.isNotEmpty(checkRecords.getEndDate())) {
			Date ed = DateUtils.addDays(new Date(), 1);
			checkRecords.setEndDate(DateUtils.formatDate(ed, "yyyy-MM-dd 23:59:59"));
		}
		// The devices are for the view's device filter; deviceDao is used only here.
		List<Device> devices = deviceDao.findDevList();
		model.addAttribute("checkRecords", checkRecords);
		model.addAttribute("devices", devices);
		return "modules/sys/check/list";
	}

	@RequiresPermissions("user")
	@RequestMapping("/listData")
	@ResponseBody
	public Page<CheckRecords> listData(@RequestParam(required = false, defaultValue = "1") String btnType,HttpServletRequest request, HttpServletResponse response) {
		// The parameters are read from the raw map rather than bound to an entity. Each value is
		// an array, and only its first element is used.
		Map<String, String[]> map = request.getParameterMap();
		String[] authMode = map.get("authMode");
		String[] authOk = map.get("authOk");
		String[] devId = map.get("deviceId");
		String[] startDate = map.get("startDate");
		String[] endDate = map.get("endDate");
		String[] userName = map.get("userName");
		
		CheckRecords findCheckRecord = new CheckRecords();
		// -1 marks an auth mode or auth result that was not given. Non-numeric text makes
		// Integer.valueOf throw NumberFormatException.
		int authModeValue = -1;
		int authOkValue = -1;
		// anyNotNull on an absent parameter (null array) returns false, so the [0] access is only
		// reached when the array has a non-null value.
		if (ObjectUtils.anyNotNull(authMode) && !authMode[0].equals("")) {
			authModeValue = Integer.valueOf(authMode[0]);
		}
		if (ObjectUtils.anyNotNull(authOk) && !authOk[0].equals("")) {
			authOkValue = Integer.valueOf(authOk[0]);
		}
		if(ObjectUtils.anyNotNull(startDate) && !startDate[0].equals("")) {
			findCheckRecord.setStartDate(startDate[0]);
		}
		if(ObjectUtils.anyNotNull(endDate) && !endDate[0].equals("")) {
			// Appending the end-of-day time makes the inclusive check_time bound cover the whole
			// end day, so "D" becomes "D 23:59:59".
			findCheckRecord.setEndDate(endDate[0] + " 23:59:59");
		}
		// The device id "1" is treated like an empty value and adds no device filter.
		if(ObjectUtils.anyNotNull(devId)&&!devId[0].equals("") && !devId[0].equals("1")) {
			findCheckRecord.setDeviceId(devId[0]);
		}
		if(ObjectUtils.anyNotNull(userName) && !userName[0].equals("")) {
			findCheckRecord.setUserName(userName[0]);
		}
		findCheckRecord.setAuthMode(authModeValue);
		findCheckRecord.setAuthOk(authOkValue);
		
		
		// Page takes its page number and size from the request parameters.
		Page<CheckRecords> page = new Page<CheckRecords>(request, response);
		// When btnType equals the query button code, the result restarts at page 1. The default
		// "1" applies when the parameter is absent.
		if (CommonConsts.BUTTON_TYPE_QUERY.getCode().equals(btnType)) {
			page.setPageNo(1);
		}
		// The start bound is strictly greater than, and the end bound is less than or equal.
		findCheckRecord.getSqlMap().getWhere().and("auth_ok", QueryType.EQ, findCheckRecord.getAuthOk());
		findCheckRecord.getSqlMap().getWhere().and("auth_mode", QueryType.EQ, findCheckRecord.getAuthMode());
		findCheckRecord.getSqlMap().getWhere().and("check_time", QueryType.GT, findCheckRecord.getStartDate());
		findCheckRecord.getSqlMap().getWhere().and("check_time", QueryType.LTE, findCheckRecord.getEndDate());

		page = checkRecordsService.findPage(page, findCheckRecord);
		return page;
	}

	/**
	 * The parameters here are hasCar and reason, not the check-record filters. findList returns
	 * every matching visit record, unpaged, before the export starts. The System.err lines print
	 * the filter SQL and the row count.
	 */
	@RequestMapping("exportData")
	@ResponseBody
	public String	exportData(HttpServletRequest request,HttpServletResponse response) {
		System.err.println("=======export======1");
		Map<String, String[]> map = request.getParameterMap();
		VisitRecords findVisitRecord = new VisitRecords();
		// A missing or empty hasCar becomes -1.
		if(map.get("hasCar")!=null && !"".equals(map.get("hasCar")[0])) {
			findVisitRecord.setHasCar(Integer.valueOf(map.get("hasCar")[0]));
		}else {
			findVisitRecord.setHasCar(-1);
		}
		
		if(map.get("reason")!=null && !"".equals(map.get("reason")[0])) {
			findVisitRecord.setReason(map.get("reason")[0]);
		}
		
		System.err.println(findVisitRecord.getSqlMap().getWhere().toSql());
		List<VisitRecords> visitList = visitRecordsService.findList(findVisitRecord);
		System.err.println(visitList.size());
		System.err.println("=======export======2");
		// An empty map is passed as the file path map to exportToExcel.
		Map<String, String> filePathMap = Maps.newHashMap();
		backupUtils.exportToExcel("访客数据", filePathMap, visitList, VisitRecords.class);
		return renderResult("true", "导出中，请稍候到消息中心进行下载");
	}

}
