/*
 * Keeps per-office attendance settings and maps a date to the attendance month it belongs to,
 * using the office's configured start day. CRUD comes from CrudService. getAttendanceMonth queries
 * the settings and falls back to a start day of 1.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.lang.DateUtils;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.AttendanceSettingDao;
import com.dralara.kjg.web.sys.entity.AttendanceSetting;
import com.dralara.kjg.web.sys.service.AttendanceSettingService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 考勤设置Service
 */
@Service
@Transactional(readOnly = true)
public class AttendanceSettingServiceSupport extends
		CrudService<AttendanceSettingDao, AttendanceSetting> implements
		AttendanceSettingService {

	// 默认的月度起始考勤日（默认是1，表示以 x年x月1号 开始，至 x年x月末 结束）
	private static Integer FIRST_DAY_OF_MONTH = 1;

	@Autowired
	private AttendanceSettingDao attendanceSettingDao;

	@Override
	@Transactional(readOnly = false)
	public Integer updateAttendanceDayOfMonth(Integer dayOfMonth,
			String officeCode) {
		// Returns the DAO's result for setting the start day of the given office.
		return attendanceSettingDao.updateAttendanceDayOfMonth(dayOfMonth,
				officeCode);
	}

	@Override
	public String getAttendanceMonth(String officeCode, Date date) {
		// Only the first matching setting is used; with no settings the month runs from the 1st to
		// the month's end.
		Integer dayOfMonth = FIRST_DAY_OF_MONTH;

		AttendanceSetting setting = new AttendanceSetting();
		setting.setOfficeCode(officeCode);
		List<AttendanceSetting> settings = findList(setting);

		if (null != settings && settings.size() > 0) {
			dayOfMonth = settings.get(0).getStartAttendanceDayOfMonth();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Days before the start day belong to the previous month. With start day 26, the 10th of a
		// month maps to the month before, while the 26th maps to its own month. With start day 1,
		// no date is moved.
		if (calendar.get(Calendar.DAY_OF_MONTH) < dayOfMonth) {
			calendar.add(Calendar.MONTH, -1);
		}
		return DateUtils.formatDate(calendar.getTime(), "yyyy-MM");
	}

}
