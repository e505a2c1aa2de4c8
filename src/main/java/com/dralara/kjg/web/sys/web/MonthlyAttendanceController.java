/*
 * Builds the monthly attendance summary for each employee and serves it as a paged list or as an
 * Excel export. The index handler only preloads the current month as the date filter. listData and
 * exportData both build employee criteria with setEmpInfo, then pass the employees to
 * addMonthlyAttendanceinfo. That method folds each employee's grouped daily attendance rows into
 * one MonthlyAttendance per employee. listData pages over employees, while exportData loads every
 * matching employee.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.Page;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.MonthlyAttendance;
import com.dralara.kjg.web.sys.service.DailyAttendaceService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.MonthlyAttendaceService;
import com.dralara.kjg.web.sys.service.UserDataScopeService;
import com.dralara.kjg.web.sys.utils.BackupUtils;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring registers this controller only when the property attendance.enable equals "true";
 * otherwise none of these routes exist.
 */
@Controller
@RequestMapping(value = "${adminPath}/sys/monthly-attendance")
@ConditionalOnProperty(name = "attendance.enable", havingValue = "true")
public class MonthlyAttendanceController extends BaseController {

	@Autowired
	private MonthlyAttendaceService monthlyAttendaceService;

	@Autowired
	private OfficeService officeService;

	@Autowired
	private UserDataScopeService userDataScopeService;

	@Autowired
	private UserDataScopeDao userDataScopeDao;

	@Autowired
	private EmpService empService;

	@Autowired
	private DailyAttendaceService dailyAttendaceService;

	@Autowired
	private BackupUtils backupUtils;

	/**
	 * These five labels are compared exactly against each part of a daily attendance_result value;
	 * any part that matches none of them is not counted.
	 */
	private static final String ATTENDANCE_UNPUNCH = "未打卡";

	private static final String ATTENDANCE_MISSING = "漏打卡";

	private static final String ATTENDANCE_LEAVE_EARLY = "早退";

	private static final String ATTENDANCE_LATE = "迟到";

	private static final String ATTENDANCE_NORMAL = "正常";

	@ModelAttribute
	public MonthlyAttendance get(String id, boolean isNewRecord) {
		return monthlyAttendaceService.get(id, isNewRecord);
	}

	@RequiresPermissions("sys:monthly-attendance:view")
	@GetMapping(value = {"list"})
	public String index(MonthlyAttendance monthlyAttendance, Model model) {
		Date date = new Date();
		// The default lower bound is the first day of the current month; the upper bound is
		// whatever DateUtils.getPageDayLast returns for today.
		Date firstDateOfMonth = DateUtils.getFirstDayOfMonth(date);
		Date endDateOfMonth = DateUtils.getPageDayLast(date);
		monthlyAttendance.setCreateDate_gte(firstDateOfMonth);
		monthlyAttendance.setCreateDate_lte(endDateOfMonth);
		model.addAttribute("monthlyAttendance", monthlyAttendance);
		return "modules/sys/attendance/monthly-list";
	}

	@RequiresPermissions("user")
	@RequestMapping(value = "listData")
	@ResponseBody
	public Page<MonthlyAttendance> listData(MonthlyAttendance monthlyAttendance, HttpServletRequest request, HttpServletResponse response) {
		// The bounds are turned into strings because findEmpDailyInfo takes string dates.
		String startDate = com.jeesite.common.lang.DateUtils.formatDate(monthlyAttendance.getCreateDate_gte());
		String endDate = com.jeesite.common.lang.DateUtils.formatDate(monthlyAttendance.getCreateDate_lte());

		Emp emp = setEmpInfo(monthlyAttendance);
		// Paging and sorting apply to employees, not attendance rows, so page size and total count
		// are numbers of employees.
		Page<Emp> page = new Page<Emp>(request, response);
		String sortRule = page.getOrderBy();
		// 中文字段按 gbk 编码排序，即按拼音顺序
		if (StringUtils.isEmpty(sortRule)) {
			page.setOrderBy("CONVERT(real_name USING gbk) " + "asc".toUpperCase());
		} else {
			// A client sort rule is read as "column direction" and needs both parts. Only rules on
			// real_name or department are rewritten; for example "real_name desc" becomes
			// "CONVERT(real_name USING gbk) DESC". Any other column passes through unchanged.
			String[] ruleResult = sortRule.split(" ");
			if (ruleResult[0].indexOf("real_name") != -1) {
				page.setOrderBy("CONVERT(real_name USING gbk) " + ("desc".equalsIgnoreCase(ruleResult[1]) ? "DESC" : "ASC"));
			}
			if (ruleResult[0].indexOf("department") != -1) {
				page.setOrderBy("CONVERT(department USING gbk) " + ("desc".equalsIgnoreCase(ruleResult[1]) ? "DESC" : "ASC"));
			}
		}
		page = empService.findPage(page, emp);
		List<MonthlyAttendance> monthlyAttendances = addMonthlyAttendanceinfo(monthlyAttendance, startDate, endDate, page.getList());
		// The list and every paging field of this page are overwritten below with the employee
		// page's values, so the client sees employee paging.
		Page<MonthlyAttendance> monthlyAttendancePage = monthlyAttendaceService.findPage(new Page<MonthlyAttendance>(request, response), new MonthlyAttendance());
		monthlyAttendancePage.setList(monthlyAttendances);
		monthlyAttendancePage.setPageNo(page.getPageNo());
		monthlyAttendancePage.setPageSize(page.getPageSize());
		monthlyAttendancePage.setOrderBy(page.getOrderBy());
		monthlyAttendancePage.setCount(page.getCount());
		return monthlyAttendancePage;
	}

	/**
	 * Reuses the emp criteria bound from the request, or an empty Emp. A secondary admin is
	 * limited to the offices in their data scope, and an empty scope adds no office limit. The
	 * search word matches name OR department inside one bracket, so it is ANDed with the status
	 * "0" condition.
	 */
	private Emp setEmpInfo(MonthlyAttendance monthlyAttendance) {

		Emp emp = monthlyAttendance.getEmp();
		if (null == emp) {
			emp = new Emp();
		}
		String userCode = UserUtils.getUser().getUserCode();
		if (BusinessUtils.isSecAdmin(userCode)) {
			List<String> officeCodes = this.userDataScopeService.getOfficeCodeByUserCode(userCode);
			if (officeCodes != null && officeCodes.size() > 0) {
				emp.setOfficeCode_in(officeCodes.toArray(new String[officeCodes.size()]));
			}
		}
		if (!StringUtils.isEmpty(monthlyAttendance.getSearchWord())) {
			emp.getSqlMap().getWhere().andBracket("real_name", QueryType.LIKE, monthlyAttendance.getSearchWord()).or("department", QueryType.LIKE, monthlyAttendance.getSearchWord()).endBracket();
		}
		emp.getSqlMap().getWhere().and("status", QueryType.EQ, "0");
		return emp;
	}

	/**
	 * Returns an empty list when empList is null or empty. Otherwise it makes one daily-info query
	 * per employee.
	 */
	private List<MonthlyAttendance> addMonthlyAttendanceinfo(MonthlyAttendance monthlyAttendance, String startDate, String endDate, List<Emp> empList) {

		List<MonthlyAttendance> monthlyAttendancesList = new ArrayList<>();
		if (null != empList && empList.size() > 0) {
			for (Emp resultEmp : empList) {
				int punchClockDays = 0;
				int workLateDays = 0;
				int workLeaveEarlyDays = 0;
				int missingPunchClockDays = 0;
				int unpunchClockDays = 0;
				BigDecimal workTime = new BigDecimal(0);
				String empId = resultEmp.getId();
				List<Map<String, Object>> resultData = dailyAttendaceService.findEmpDailyInfo(startDate, endDate, empId);
				for (Map<String, Object> map : resultData) {
					String lastAttendanceResult = (String) map.get("attendance_result");
					Long resultCount = (Long) map.get("resultCount");
					int lastCount = resultCount.intValue();
					// Each row is one combination of results joined by " / ", with resultCount
					// days. Every recognised part adds the full count, so one day can be counted
					// twice. For example, a row holding ATTENDANCE_LATE and ATTENDANCE_LEAVE_EARLY
					// with count 2 adds 2 to workLateDays and 2 to workLeaveEarlyDays.
					String[] results = lastAttendanceResult.split(" / ");
					for (String str : results) {
						if (ATTENDANCE_NORMAL.equals(str)) {
							punchClockDays += lastCount;
						} else if (ATTENDANCE_LATE.equals(str)) {
							workLateDays += lastCount;
						} else if (ATTENDANCE_LEAVE_EARLY.equals(str)) {
							workLeaveEarlyDays += lastCount;
						} else if (ATTENDANCE_MISSING.equals(str)) {
							missingPunchClockDays += lastCount;
						} else if (ATTENDANCE_UNPUNCH.equals(str)) {
							unpunchClockDays += lastCount;
						}
					}
					// workHours must be a non-null BigDecimal, because BigDecimal.add throws
					// NullPointerException on null.
					BigDecimal workHours = (BigDecimal) map.get("workHours");
					workTime = workTime.add(workHours);
				}
				MonthlyAttendance monthlyAttendanceInfo = new MonthlyAttendance();
				monthlyAttendanceInfo.setEmp(resultEmp);
				monthlyAttendanceInfo.setPunchClockDays(punchClockDays);
				monthlyAttendanceInfo.setWorkLateDays(workLateDays);
				monthlyAttendanceInfo.setWorkLeaveEarlyDays(workLeaveEarlyDays);
				monthlyAttendanceInfo.setMissingPunchClockDays(missingPunchClockDays);
				monthlyAttendanceInfo.setUnpunchClockDays(unpunchClockDays);
				// longValue drops the fraction, so 450.75 is stored as 450.
				monthlyAttendanceInfo.setWorkTime(workTime.longValue());
				// Each summary row carries the requested range so the view can show which period
				// it covers.
				monthlyAttendanceInfo.setCreateDate_gte(monthlyAttendance.getCreateDate_gte());
				monthlyAttendanceInfo.setCreateDate_lte(monthlyAttendance.getCreateDate_lte());
				monthlyAttendancesList.add(monthlyAttendanceInfo);
			}
		}
		return monthlyAttendancesList;
	}

	@RequiresPermissions("sys:monthly-attendance:export")
	@RequestMapping(value = "exportData")
	@ResponseBody
	public String exportData(MonthlyAttendance monthlyAttendance, HttpServletResponse response) {
		String startDate = com.jeesite.common.lang.DateUtils.formatDate(monthlyAttendance.getCreateDate_gte());
		String endDate = com.jeesite.common.lang.DateUtils.formatDate(monthlyAttendance.getCreateDate_lte());

		// setEmpInfo has already applied the office limit and the active-status condition; the
		// export then loads every matching employee without paging.
		Emp emp = setEmpInfo(monthlyAttendance);
		String userCode = UserUtils.getUser().getUserCode();
		List<MonthlyAttendance> list = new ArrayList<>();
		// For a secondary admin whose data scope is empty, list stays empty and an empty sheet is
		// exported.
		if (BusinessUtils.isSecAdmin(userCode)) {
			List<String> officeCodes = this.userDataScopeService.getOfficeCodeByUserCode(userCode);
			if (officeCodes != null && officeCodes.size() > 0) {
				emp.getSqlMap().getWhere().and("office_code", QueryType.IN, officeCodes);
				List<Emp> empList = empService.findList(emp);
				list = addMonthlyAttendanceinfo(monthlyAttendance, startDate, endDate, empList);
			}
		} else {
			List<Emp> empList = empService.findList(emp);
			list = addMonthlyAttendanceinfo(monthlyAttendance, startDate, endDate, empList);
		}

		if (null != list && list.size() > 0) {
			for (MonthlyAttendance ma : list) {
				if (null != ma.getWorkTime()) {
					// The stored workTime is divided by 60 and formatted to two decimals, so 150
					// becomes "2.50".
					Double workHour = Double.valueOf(String.valueOf(ma.getWorkTime())) / 60;
					ma.setEmpWorkTime(String.format("%.2f", workHour));
				} else {
					ma.setEmpWorkTime("0.00");
				}
			}
		}

		// The handler returns straight after handing the list to exportToExcel; its message tells
		// the user to fetch the file from the message center.
		backupUtils.exportToExcel("考勤数据", list, MonthlyAttendance.class);
		return renderResult("true", "导出中，请稍候到消息中心进行下载");
	}
}
