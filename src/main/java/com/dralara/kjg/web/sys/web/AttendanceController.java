/*
 * Serves the attendance list page, a paged attendance query and a spreadsheet export, and both
 * queries build their filters the same way. Employee type and a free-text keyword first select
 * matching employees through EmpDao, and their ids then restrict attendance rows by record_id. An
 * optional date range bounds date_str. listData returns one page from the service, while
 * exportData fetches every match and hands the list to BackupUtils.
 */
package com.dralara.kjg.web.sys.web;

import com.beust.jcommander.internal.Lists;
import com.google.common.collect.Maps;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAttendance;
import com.dralara.kjg.web.sys.service.EmpAttendanceService;
import com.dralara.kjg.web.sys.utils.BackupUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * 考勤数据
 *
 */
@Controller
@RequestMapping("${adminPath}/sys/attendance")
public class AttendanceController extends BaseController{
	@Value("${office.topOffice}")
	private String topOffice;

	@Autowired
	private EmpDao empDao;
	@Autowired
	private EmpAttendanceService empAttendanceService;
	@Autowired
	private BackupUtils backupUtils;

	@RequiresPermissions("sys:attendance:view")
	@GetMapping(value = "/list")
	public String list(Model model) {
		return "modules/sys/empAttendance/list";
	}

	/**
	 * 考勤记录
	 * 
	 * @param empAttendance
	 * @param request
	 * @param response
	 * @return
	 */
	@RequiresPermissions("user")
	@RequestMapping(value = "/listData")
	@ResponseBody
	public Page<EmpAttendance> listData(EmpAttendance empAttendance, HttpServletRequest request,
			HttpServletResponse response) {

		String timePart = empAttendance.getTimePart();
		String empName = empAttendance.getEmpName();
		Integer empType = empAttendance.getEmpType();
		// Holds ids of employees matching the type and keyword filters; it stays empty when
		// neither filter is given, and then no record_id condition is added.
		List<String> empIds = Lists.newArrayList();
		Emp empCondition = new Emp();
		// 有人员查询条件时标志为true，再查询人员数据
		boolean flag = false;
		// 按照类型查询
		if (null!=empType&&empType>-1) {
			// A null type or any value below zero means all types, so no emp_type condition is
			// added; 0 and above match exactly.
			empCondition.getSqlMap().getWhere()
					.and(
							"emp_type", QueryType.EQ, empType);
			flag = true;
		}
		// 按照姓名模糊查询
		if (StringUtils.isNotEmpty(empName)) {
			// One keyword is matched as a substring against name, phone number and job number
			// inside one bracket, so an employee passes if any of the three contains it, ANDed
			// with any type condition.
			empCondition.getSqlMap().getWhere().andBracket("real_name", QueryType.LIKE, "%" + empName + "%")
					.or("phone_number",QueryType.LIKE,"%" + empName + "%")
					.or("job_number",QueryType.LIKE,"%" + empName + "%").endBracket();
			flag = true;
		}
		if (flag) {
			// The employee query runs only when flag is set, so requests without employee filters
			// skip it.
			List<Emp> lists = empDao.findList(empCondition);
			lists.forEach(emp -> {
				empIds.add(emp.getId());
			});
			// 没有匹配的人员时以空id占位，结果为空：空的IN条件不过滤
			if (empIds.isEmpty()) {
				empIds.add("");
			}
		}
		// 查询指定日期范围
		if (StringUtils.isNotEmpty(timePart)) {
			// timePart is expected as start, space-tilde-space, end: times[0] is the lower bound,
			// and times[1] gets 23:59:59 appended so rows anywhere on the end day pass the LTE
			// test. A value without the separator has no times[1], and reading it throws.
			String[] times = timePart.split(" ~ ");
			empAttendance.getSqlMap().getWhere()
					.andBracket("date_str",QueryType.LTE,times[1]+" 23:59:59",Integer.valueOf(1))
					.and("date_str",QueryType.GTE,times[0],Integer.valueOf(2))
			.endBracket(Integer.valueOf(1));
		}
		// Because a flag-triggered lookup always leaves at least one id, this holds exactly when
		// an employee filter was given.
		if (empIds.size()>0) {
			empAttendance.getSqlMap().getWhere()
					.and("record_id", QueryType.IN, empIds);
		}
		System.err.println(empAttendance.getSqlMap().getWhere().toSql());
		// Page reads its paging parameters from the request, and the service fills it with one
		// page of matching rows.
		return empAttendanceService.findPage(new Page<>(request, response), empAttendance);
	}
	
	@RequestMapping(value = "exportData")
	@ResponseBody
	public String exportData(EmpAttendance empAttendance, HttpServletRequest request, HttpServletResponse response) {
		// Builds the filters step for step as listData does, so the same inputs select the same
		// rows, here unpaged.
		String timePart = empAttendance.getTimePart();
		String empName = empAttendance.getEmpName();
		Integer empType = empAttendance.getEmpType();
		List<String> empIds = Lists.newArrayList();
		Emp empCondition = new Emp();
		// 有人员查询条件时标志为true，再查询人员数据
		boolean flag = false;
		// 按照类型查询
		if (null!=empType&&empType>-1) {
			empCondition.getSqlMap().getWhere()
					.and(
							"emp_type", QueryType.EQ, empType);
			flag = true;
		}
		// 按照姓名模糊查询
		if (StringUtils.isNotEmpty(empName)) {
			empCondition.getSqlMap().getWhere().andBracket("real_name", QueryType.LIKE, "%" + empName + "%")
					.or("phone_number",QueryType.LIKE,"%" + empName + "%")
					.or("job_number",QueryType.LIKE,"%" + empName + "%").endBracket();
			flag = true;
		}
		if (flag) {
			List<Emp> lists = empDao.findList(empCondition);
			lists.forEach(emp -> {
				empIds.add(emp.getId());
			});
			// 没有匹配的人员时以空id占位，结果为空：空的IN条件不过滤
			if (empIds.isEmpty()) {
				empIds.add("");
			}
		}
		// 查询指定日期范围
		if (StringUtils.isNotEmpty(timePart)) {
			String[] times = timePart.split(" ~ ");
			empAttendance.getSqlMap().getWhere()
					.andBracket("date_str",QueryType.LTE,times[1]+" 23:59:59",Integer.valueOf(1))
					.and("date_str",QueryType.GTE,times[0],Integer.valueOf(2))
			.endBracket(Integer.valueOf(1));
		}
		if (empIds.size()>0) {
			empAttendance.getSqlMap().getWhere()
					.and("record_id", QueryType.IN, empIds);
		}
		// findList returns every matching row, not a page, so the whole filtered set goes to the
		// export.
		List<EmpAttendance> empAttendanceList = empAttendanceService.findList(empAttendance);
		Map<String,String> filePathMap = Maps.newHashMap();
		// A given keyword is added in parentheses to the export title, e.g. keyword li gives
		// 考勤数据(li).
		String padStr = StringUtils.isNotEmpty(empName)?"("+empName+")":"";
		backupUtils.exportToExcel("考勤数据"+padStr, filePathMap,empAttendanceList,EmpAttendance.class);
		// The reply carries no file; it tells the user the export is in progress and can be
		// downloaded from the message center.
		return renderResult("true", "导出中，请稍候到消息中心进行下载");
	}
}
