/*
 * Saves, per office, the day of the month on which the attendance statistics month begins, through
 * AttendanceSettingService.
 */
package com.dralara.kjg.web.sys.web;

import com.dralara.kjg.web.sys.service.AttendanceSettingService;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 
 * 考勤功能上，可增加对考勤统计的设置，比如：
 * 1.统计月份的起始日，例每月3日为考勤统计的开始。考勤统计即为统计本月3日到4月2日的考勤数据。
 * 更方便缺岗人员统计
 *
 */
@RestController
@RequestMapping("${adminPath}/sys/attendance-setting")
public class AttendanceSettingController extends BaseController{
	@Autowired
	private AttendanceSettingService attendanceSettingService;
	
	@RequiresPermissions("sys:shift:save")
	@RequestMapping("/save")
	public String save(@RequestParam(value = "officeCode",required = true) String officeCode,
			@RequestParam(value = "dayOfMonth",required = false,defaultValue = "1") Integer dayOfMonth) {
		// dayOfMonth falls back to 1 when absent, while officeCode is required, so Spring rejects
		// a request without it before this runs.
		Integer rows = attendanceSettingService.updateAttendanceDayOfMonth(dayOfMonth, officeCode);
		// Only a positive affected-row count gives the success reply; zero rows give the failure
		// message.
		if (rows>0) {
			return renderResult("true", "保存成功");
		}else {
			return renderResult("false", "保存失败");
		}
	}
}
