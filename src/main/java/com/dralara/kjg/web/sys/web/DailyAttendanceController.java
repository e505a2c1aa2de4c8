/*
 * Serves daily attendance records and is registered only when attendance.enable is "true". index
 * prepares the detail view: it parses optional date bounds given as epoch milliseconds, loads the
 * employee with a trimmed face image name, and passes the result labels to the view as JSON.
 * listData and exportData both copy createDate_gte/lte into a bracketed attendance_date range and
 * clear them before querying. Both then add device name and address to each row.
 * updateDailyAttendanceInfo edits one record's extra time, result and notes.
 */
package com.dralara.kjg.web.sys.web;

import com.alibaba.fastjson.JSON;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.utils.excel.ExcelExport;
import com.dralara.kjg.web.sys.entity.DailyAttendance;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.service.DailyAttendaceService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 考勤日记录 Controller
 *
 */
@Controller
@RequestMapping(value = "${adminPath}/sys/daily-attendance")
@ConditionalOnProperty(name = "attendance.enable",havingValue = "true")
public class DailyAttendanceController extends BaseController {

	@Autowired
	private DailyAttendaceService dailyAttendaceService;

	@Autowired
	private EmpService empService;
	@Autowired
	private DeviceService deviceService;


	/**
	 * The six result labels come from configuration. index sends them to the view in this order:
	 * normal, late, leave-early, missing, unpunch, late-early-and-late.
	 */
	@Value("${attendance.unpunch}")
	public String ATTENDANCE_UNPUNCH;
	@Value("${attendance.missing}")
	public String ATTENDANCE_MISSING;
	@Value("${attendance.leave-early}")
	public String ATTENDANCE_LEAVE_EARLY;
	@Value("${attendance.late}")
	public String ATTENDANCE_LATE;
	@Value("${attendance.normal}")
	public String ATTENDANCE_NORMAL;
	@Value("${attendance.late-early-and-late}")
	public String ATTENDANCE_LATE_EARLY_AND_LATE;

	/**
	 * 获取考勤日记录
	 */
	@ModelAttribute
	public DailyAttendance get(String id, boolean isNewRecord) {
		// Spring calls this before each handler, and request parameters are bound onto the
		// returned entity.
		return dailyAttendaceService.get(id, isNewRecord);
	}

	/**
	 * 考勤日记录
	 */
	@RequiresPermissions("sys:daily-attendance:view")
	@GetMapping({ "/list" })
	public String index(DailyAttendance dailyAttendance,Model model, @RequestParam(value = "startDate",required=false) String startDate, @RequestParam(value = "endDate",required = false) String endDate) {
		// 未给出的起止日期不限定查询范围
		Date lastdate = StringUtils.isBlank(endDate) ? null : new Date(Long.valueOf(endDate));
		//得到结束时间
		Date attendanceTime = null == lastdate ? null : DateUtils.getAttendanceTime(lastdate);


		// startDate and endDate are epoch millisecond strings. The end bound is the value
		// DateUtils.getAttendanceTime derives from endDate.
		dailyAttendance.setCreateDate_gte(StringUtils.isBlank(startDate) ? null : new Date(Long.valueOf(startDate)));
		dailyAttendance.setCreateDate_lte(attendanceTime);
		model.addAttribute("dailyAttendance", dailyAttendance);
		// The employee is loaded by the id in the bound entity's emp.
		Emp emp = empService.get(dailyAttendance.getEmp().getId());
		// A face image name may hold several names joined by '&'. Only the first is kept, so
		// "a.jpg&b.jpg" becomes "a.jpg".
		if(StringUtils.isNotBlank(emp.getFaceImageName())) {
			String faceImageName = emp.getFaceImageName().split("&")[0];
			emp.setFaceImageName(faceImageName);
		}
		model.addAttribute("emp", emp);
		List<String> attendanceResultList = new ArrayList<String>();
		attendanceResultList.add(ATTENDANCE_NORMAL);
		attendanceResultList.add(ATTENDANCE_LATE);
		attendanceResultList.add(ATTENDANCE_LEAVE_EARLY);
		attendanceResultList.add(ATTENDANCE_MISSING);
		attendanceResultList.add(ATTENDANCE_UNPUNCH);
		attendanceResultList.add(ATTENDANCE_LATE_EARLY_AND_LATE);
		// fastjson turns the list into a JSON array string for the view.
		String attendanceResultJson = JSON.toJSONString(attendanceResultList);
		model.addAttribute("attendanceResultList",attendanceResultJson);
		return "modules/sys/attendance/daily-list";
	}

	/**
	 * 查询数据
	 */
	@RequiresPermissions("sys:daily-attendance:view")
	@RequestMapping(value = "/listData")
	@ResponseBody
	public Page<DailyAttendance> listData(DailyAttendance dailyAttendance, HttpServletRequest request, HttpServletResponse response) {
		// 查询所有列表
		Page<DailyAttendance> pageRule = new Page<>(request, response);
		// The most recent attendance dates come first.
		pageRule.setOrderBy("a.attendance_date DESC");

		// The bound create-date bounds are formatted as strings and then cleared. The range is
		// applied to attendance_date instead, with both ends inclusive in one bracket.
		String startDate = com.jeesite.common.lang.DateUtils.formatDate(dailyAttendance.getCreateDate_gte());
		String endDate = com.jeesite.common.lang.DateUtils.formatDate(dailyAttendance.getCreateDate_lte());

		dailyAttendance.setCreateDate_gte(null);
		dailyAttendance.setCreateDate_lte(null);

		dailyAttendance.getSqlMap().getWhere().andBracket("attendance_date", QueryType.GTE, startDate)
				.and("attendance_date", QueryType.LTE, endDate).endBracket();

		Page<DailyAttendance> page = dailyAttendaceService.findPage(pageRule, dailyAttendance);
		// 获取所有信息
		List<DailyAttendance> list = page.getList();
		// The rows of the current page are changed in place, so the returned page holds the
		// enriched objects.
		getDailyAttendanceInfo(list);
		return page;
	}

	/**
	 * 补充考勤记录的头像和打卡设备信息
	 */
	public List<DailyAttendance> getDailyAttendanceInfo(List<DailyAttendance> dailyAttendanceList) {
		// A null or empty list is returned unchanged.
		if (null != dailyAttendanceList && dailyAttendanceList.size() > 0) {
			for (DailyAttendance attendance : dailyAttendanceList) {
				String startDeviceId = attendance.getStartDeviceId();
				String endDeviceId = attendance.getEndDeviceId();
				if(StringUtils.isNotBlank(attendance.getEmp().getFaceImageName())) {
					String faceImageName = attendance.getEmp().getFaceImageName().split("&")[0];
					attendance.getEmp().setFaceImageName(faceImageName);
				}
				//根据上班打卡id查询设备地址等信息
				if (null != startDeviceId) {
					// The device name and address are set only when a device with this id exists.
					// Otherwise the fields stay unset.
					Device startDevice = deviceService.findByDeviceId(startDeviceId);
					if(null != startDevice) {
						attendance.setDeviceAddress(startDevice.getAddress());
						attendance.setDeviceName(startDevice.getDeviceName());
					}
				}
				//根据结束打卡id查询设备地址等信息
				if(null != endDeviceId) {
					// This does the same for the end-of-work device and fills the separate endWork
					// fields.
					Device endDevice = deviceService.findByDeviceId(endDeviceId);
					if(null !=endDevice) {
						attendance.setEndWorkDeviceAddress(endDevice.getAddress());
						attendance.setEndWorkDeviceName(endDevice.getDeviceName());
					}
				}
			}
		}
		return dailyAttendanceList;
	}

	/**
	 * 更新数据
	 */
	@RequiresPermissions("sys:daily-attendance:edit")
	@RequestMapping(value = "/updateDailyAttendanceInfo")
	@ResponseBody
	public String  updateDailyAttendanceInfo(@RequestParam(value = "id",required=true) String id,
									  String additionalTime, String notes, String attendanceResult) {
		//按记录id查询
		DailyAttendance dailyAttendance = new DailyAttendance();
		// findList is used with only the id set, and the first row found is the one edited.
		dailyAttendance.setId(id);
		//小时换算为分钟，未填补充时长时为0
		Double changeAdditionalTime = StringUtils.isBlank(additionalTime) ? 0d : stringToDouble(additionalTime)*60;
		// additionalTime is in hours. It is rounded to two decimals, multiplied by 60 and
		// truncated to whole minutes: "1.5" gives 90, "0.333" gives 0.33 and then 19.8, which
		// becomes 19. A blank value gives 0.
		int additionalMinutes = changeAdditionalTime.intValue();
		List<DailyAttendance> dailyAttendaceList = dailyAttendaceService.findList(dailyAttendance);
		// 判空处理
		if (null != dailyAttendaceList && dailyAttendaceList.size() > 0) {
			DailyAttendance getDailyAttendance = dailyAttendaceList.get(0);
			getDailyAttendance.setAdditionalTime(additionalMinutes);
			getDailyAttendance.setAttendanceResult(attendanceResult);
			getDailyAttendance.setNotes(notes);
			// The row is saved with the new values. When no row matches the id, a "false" result
			// is returned instead.
			dailyAttendaceService.save(getDailyAttendance);
			return renderResult("true", "修改成功");
		}
		return renderResult("false", "修改失败");
	}


	/**
	 * 导出每日考勤数据
	 */
	@RequiresPermissions("sys:daily-attendance:export")
	@RequestMapping(value = "exportData")
	public void exportData(DailyAttendance dailyAttendance, HttpServletRequest request,HttpServletResponse response) {
		// 根据时间查询数据
		String startDate = com.jeesite.common.lang.DateUtils.formatDate(dailyAttendance.getCreateDate_gte());
		// The dates are handled exactly as in listData.
		String endDate = com.jeesite.common.lang.DateUtils.formatDate(dailyAttendance.getCreateDate_lte());

		dailyAttendance.setCreateDate_gte(null);
		dailyAttendance.setCreateDate_lte(null);

		dailyAttendance.getSqlMap().getWhere().andBracket("attendance_date", QueryType.GTE, startDate)
				.and("attendance_date", QueryType.LTE, endDate).endBracket();

		// 导出文件名字
		String rangeDateStr = startDate +"至"+ endDate + "日考勤数据";
		// The employee's real name is added in parentheses to the title only when an emp is bound
		// and found.
		if (null != dailyAttendance.getEmp()) {
			Emp emp = empService.get(dailyAttendance.getEmp().getId());
			if(null != emp) {
				rangeDateStr += "(" + emp.getRealName() + ")";
			}
		}
		// Every matching row is exported, with no paging.
		List<DailyAttendance> DailyAttendanceList = dailyAttendaceService.findList(dailyAttendance);
		for(DailyAttendance attendance : DailyAttendanceList) {
			Integer additionalTime    =  attendance.getAdditionalTime();
			if(null != additionalTime) {
				// Stored minutes become hours with one decimal: 90 gives "1.5" and 100 gives
				// "1.7".
				Double doAdditionalTime = Double.valueOf(String.valueOf(additionalTime))/60;
				attendance.setAdditionalTimeVo(String.format("%.1f", doAdditionalTime));
			}
			// workHours is divided by 60 in the same way, so 480 gives "8.0".
			Integer workHours = attendance.getWorkHours();
			if(null != workHours) {
				Double workHour = Double.valueOf(String.valueOf(workHours))/60;
				attendance.setWorkHoursTime(String.format("%.1f", workHour));
			}
			// This device lookup repeats getDailyAttendanceInfo, but face image names are not
			// trimmed here.
			String startDeviceId = attendance.getStartDeviceId();
			String endDeviceId = attendance.getEndDeviceId();
			if(null != startDeviceId) {
				Device startDevice = deviceService.findByDeviceId(startDeviceId);
				if(null != startDevice) {
					attendance.setDeviceAddress(startDevice.getAddress());
					attendance.setDeviceName(startDevice.getDeviceName());
				}
			}
			if(null != endDeviceId) {
				Device endDevice = deviceService.findByDeviceId(endDeviceId);
				if(null !=endDevice) {
					attendance.setEndWorkDeviceAddress(endDevice.getAddress());
					attendance.setEndWorkDeviceName(endDevice.getDeviceName());
				}
			}

		}
		//定义excel名字
		String fileName =   rangeDateStr  + ".xlsx";
		// The sheet title is the range text, and the workbook is written to the response as an
		// .xlsx attachment and then closed.
		new ExcelExport(rangeDateStr,DailyAttendance.class).
				setDataList(DailyAttendanceList).
				write(response, fileName).close();
	}

	/**
	 * Rounds to two decimals by formatting and parsing again. "#.00" gives ".33" for 0.333, which
	 * parses back as 0.33. DecimalFormat rounds half-even by default. Non-numeric input throws
	 * NumberFormatException.
	 */
	public static double stringToDouble(String value) {
		double number = Double.valueOf(value);
		DecimalFormat df = new DecimalFormat("#.00");
		String temp = df.format(number);
		number = Double.valueOf(temp);

		return number;
	}

}
