/*
 * Computes one day of attendance for every employee and keeps a running monthly total per
 * employee. startCountAttendance loads all employees, resolves each one's shift, and picks the
 * shift day: yesterday, or the day before when yesterday's punch window is still open at curDate.
 * It checks that this weekday is an attendance day, then queries face punches inside the window
 * from the employee's attendance-enabled devices. With no punches, one punch, or two or more, it
 * calls addUnpunchAttendance, missingAttendance or normalAttendance; each saves a daily record
 * through addAttendance and then adds its counts to the month row through
 * updateOrSaveMonthLyAttendance. The dayOfWeek field is shared state: getAllowAttendanceTime sets
 * it and addAttendance reads it, so a window must be computed before each record is saved.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.lang.DateUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.dralara.kjg.web.sys.entity.DailyAttendance;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.FaceHistory;
import com.dralara.kjg.web.sys.entity.MonthlyAttendance;
import com.dralara.kjg.web.sys.entity.Shift;
import com.dralara.kjg.web.sys.service.AttendanceService;
import com.dralara.kjg.web.sys.service.AttendanceSettingService;
import com.dralara.kjg.web.sys.service.DailyAttendaceService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.FaceHistoryService;
import com.dralara.kjg.web.sys.service.MonthlyAttendaceService;
import com.dralara.kjg.web.sys.service.ShiftService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 考勤数据计算Service
 */
@Service
@Transactional(readOnly = true)
public class AttendanceServiceSupport implements AttendanceService {

	private static final Logger log = LoggerFactory
			.getLogger(AttendanceService.class);

	/**
	 * Result labels written into the daily record's attendance result; normalAttendance can join
	 * the late and leave-early labels with a slash.
	 */
	private static final String ATTENDANCE_UNPUNCH = "未打卡";
	private static final String ATTENDANCE_MISSING = "漏打卡";
	private static final String ATTENDANCE_LEAVE_EARLY = "早退";
	private static final String ATTENDANCE_LATE = "迟到";
	private static final String ATTENDANCE_NORMAL = "正常";

	/**
	 * Weekday name of the shift day now being processed; each getAllowAttendanceTime call
	 * overwrites it, and addAttendance copies it into every daily record.
	 */
	private String dayOfWeek;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to the first entry.
	 */
	private static final String[] WEEKDAYS = { "星期天", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * Hours added to the shift start to get the earliest accepted punch; a negative value moves
	 * the window earlier.
	 */
	@Value("${attendance.shift.allowAdvanceHours}")
	private Integer allowAdvanceHours;
	/**
	 * Hours added to the shift end to get the latest accepted punch, which is also the time before
	 * which a shift day is not yet counted.
	 */
	@Value("${attendance.shift.allowDelayHours}")
	private Integer allowDelayHours;
	/**
	 * With a zero or negative advance, middleWorkTime falls exactly this many hours after the
	 * shift start.
	 */
	@Value("${attendance.shift.delayHoursOnStartWork}")
	private Integer delayHoursOnStartWork;
	// 合法打卡数据两条记录中的最短间隔时间，单位：分钟
	@Value("${attendance.minMinuteLength}")
	private Integer attendanceMinMinuteLength;

	@Autowired
	private EmpService empService;
	@Autowired
	private ShiftService shiftService;
	@Autowired
	private FaceHistoryService faceHistoryService;
	@Autowired
	private DailyAttendaceService dailyAttendaceService;
	@Autowired
	private MonthlyAttendaceService monthlyAttendaceService;
	@Autowired
	private DeviceService deviceService;
	@Autowired
	private AttendanceSettingService attendanceSettingService;

	/**
	 * Formats the shift day as the yyyy-MM-dd key stored in daily records and parsed back later to
	 * find the attendance month.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	@Override
	@Transactional(readOnly = false)
	public void startCountAttendance(Date curDate) {
		// Queries employees with an empty Emp filter; a null or empty result ends the run with
		// nothing written.
		Emp emp = new Emp();
		List<Emp> empList = empService.findList(emp);
		if (null == empList || empList.size() == 0) {
			return;
		}

		String shiftType = "";
		Shift shift = null;
		FaceHistory faceHistory = null;
		List<FaceHistory> faceHistoryList = null;
		Map<String, Date> dateMap = null;
		for (Emp e : empList) {
			// The shift choice depends on the current wall-clock time through getShiftId, not on
			// curDate.
			shiftType = getShiftId(e);

			shift = shiftService.get(shiftType);

			// Employees without a shift, or whose shift lists no attendance weekdays, get no daily
			// record.
			if (null == shift || StringUtils.isEmpty(shift.getAttendanceDate())) {
				continue;
			}

			// Example with a 22:00–06:00 shift and allowDelayHours 3, run at 01:00: yesterday's
			// window ends today at 09:00, which is still ahead, so the day before yesterday is
			// used instead, whose window closed yesterday at 09:00.
			Date attendanceDate = DateUtils.addDays(curDate, -1);
			dateMap = getAllowAttendanceTime(attendanceDate,
					shift.getStartWorkTime(), shift.getEndWorkTime());
			if (curDate.getTime() < dateMap.get("maxEndWorkTime").getTime()) {
				attendanceDate = DateUtils.addDays(curDate, -2);
				dateMap = getAllowAttendanceTime(attendanceDate,
						shift.getStartWorkTime(), shift.getEndWorkTime());
			}
			// The weekday number must appear as a character in the shift's attendanceDate string;
			// otherwise the day is skipped and no record is written.
			Integer dayOfWeekValue = com.dralara.kjg.web.sys.utils.DateUtils
					.getDayOfWeek(attendanceDate);
			if (!shift.getAttendanceDate().contains(
					String.valueOf(dayOfWeekValue))) {
				log.info("考勤发生日不在指定考勤星期内， 班次ID {}", shift.getId());
				continue;
			}
			// 允许最迟的上班时间
			Date workLateTime = getWorkLateTime(attendanceDate,
					shift.getStartWorkTime(), shift.getWorkLateMinute());
			// 允许最早下班时间
			Date workLeaveEarlyTime = getWorkLeaveEarlyTime(attendanceDate,
					shift.getStartWorkTime(), shift.getEndWorkTime(),
					shift.getWorkLeaveEarlyMinute());

			// Punches before this time count as start punches; punches at or after it count as end
			// punches.
			Date middleWorkTime = dateMap.get("middleWorkTime");

			faceHistory = new FaceHistory();
			// Adds an id condition to the employee object itself so the punch query matches only
			// this employee; the same Emp gets another id condition in
			// updateOrSaveMonthLyAttendance.
			e.getSqlMap().getWhere().and("id", QueryType.EQ, e.getId());
			faceHistory.setEmp(e);
			// Limits punches to the window from minStartWorkTime to maxEndWorkTime, both ends
			// inclusive.
			faceHistory.getSqlMap().getWhere()
					.and("create_date", QueryType.GTE,
							dateMap.get("minStartWorkTime"));
			faceHistory.getSqlMap().getWhere()
					.and("create_date", QueryType.LTE,
							dateMap.get("maxEndWorkTime"));

			// 根据员工获取绑定的所有设备ID
			List<String> deviceIds = deviceService
					.findAttendanceEnableDeviceIdByEmpId(e.getId());

			// Stays null when the employee has no attendance-enabled device; the branch below then
			// records an unpunched day whatever the query returned.
			String[] deviceList = null;
			if (null != deviceIds && deviceIds.size() > 0) {
				deviceList = deviceIds.toArray(new String[deviceIds.size()]);
			}
			faceHistory.setLocationId_in(deviceList);

			String attendanceDateStr = DATE_FORMAT.format(attendanceDate);
			log.info("attendanceDateStr {}", attendanceDateStr);

			faceHistoryList = faceHistoryService.findList(faceHistory);
			if (null == faceHistoryList || faceHistoryList.size() == 0
					|| null == deviceList) {
				// 未给员工绑定任何设备或没有采集到打卡数据，均认定为未打卡
				FaceHistory unpunchFaceHistory = new FaceHistory();

				addUnpunchAttendance(e, shift, attendanceDateStr,
						unpunchFaceHistory);
			} else {
				// 会有两条或以上的打卡数据，以第一次和最后一次为准
				// 也可能存在只有一条打卡数据的情况
				if (faceHistoryList.size() == 1) {
					// A single punch is classed as a start or end punch by comparing it with
					// middleWorkTime.
					FaceHistory faceHistoryInfo = faceHistoryList.get(0);
					missingAttendance(e, shift, attendanceDateStr,
							faceHistoryList.get(0).getCreateDate(),
							middleWorkTime, faceHistoryInfo);
				} else {
					// The last element is taken as the start punch and the first as the end punch,
					// so the query result is expected newest first; any punches in between are
					// ignored.
					FaceHistory empStartFaceHistory = faceHistoryList
							.get(faceHistoryList.size() - 1);
					FaceHistory empEndFaceHistory = faceHistoryList.get(0);
					// 员工的上班时间记录
					Date startWorkTime = empStartFaceHistory.getCreateDate();
					// 员工的下班时间记录
					Date endWorkTime = empEndFaceHistory.getCreateDate();

					// 两条打卡数据时间间隔至少要达到配置的最短间隔时间
					if (endWorkTime.getTime() - startWorkTime.getTime() < attendanceMinMinuteLength
							* 60 * 1000) {

						// Two punches closer than attendanceMinMinuteLength minutes count as one.
						// Example with 30 minutes and middleWorkTime 12:30: 08:50 and 09:05 are 15
						// minutes apart and both before 12:30, so 08:50 is kept as a missing start
						// punch; 17:40 and 17:55 would keep 17:55 as a missing end punch.
						if (endWorkTime.getTime() < middleWorkTime.getTime()) {
							missingAttendance(e, shift, attendanceDateStr,
									startWorkTime, middleWorkTime,
									empEndFaceHistory);
						} else {
							// Here the earlier punch's face history is passed, so its device is
							// saved as the end device.
							missingAttendance(e, shift, attendanceDateStr,
									endWorkTime, middleWorkTime,
									empStartFaceHistory);
						}
					} else {
						// The punches are far enough apart, so the pair is checked against the
						// late and leave-early limits.
						normalAttendance(e, shift, attendanceDateStr,
								startWorkTime, endWorkTime, workLateTime,
								workLeaveEarlyTime, empStartFaceHistory,
								empEndFaceHistory);
					}
				}
			}
		}

	}

	/**
	 * Saves a day with no times, zero worked minutes and the unpunched label.
	 */
	@Transactional(readOnly = false)
	public void addUnpunchAttendance(Emp emp, Shift shift, String dateStr,
			FaceHistory unpunchFaceHistory) {
		addAttendance(emp, shift, dateStr, null, null, 0, ATTENDANCE_UNPUNCH,
				unpunchFaceHistory, null);
		// 更新月考勤数据表 本月打卡天数为0，漏打卡天数为0，未打卡天数为1，迟到天数为0，早退天数为0
		updateOrSaveMonthLyAttendance(emp, dateStr, 0, 0, 0, 0, 1, 0l);
	}

	/**
	 * The face history goes on the same side as the stored time, so only that device id is saved;
	 * worked minutes stay zero.
	 */
	@Transactional(readOnly = false)
	public void missingAttendance(Emp emp, Shift shift, String dateStr,
			Date workTime, Date middleDate, FaceHistory empFaceHistory) {
		// 如果小于工作时间内的打卡时间，则数据保存为startWorktime
		if (workTime.getTime() < middleDate.getTime()) {
			addAttendance(emp, shift, dateStr, workTime, null, 0,
					ATTENDANCE_MISSING, empFaceHistory, null);
		} else {
			// 如果大于工作时间内的打卡时间，则数据保存为endWorktime
			addAttendance(emp, shift, dateStr, null, workTime, 0,
					ATTENDANCE_MISSING, null, empFaceHistory);
		}
		// 更新月考勤数据表 本月打卡天数为0，漏打卡天数为1，未打卡天数为0，迟到天数为0，早退天数为0
		updateOrSaveMonthLyAttendance(emp, dateStr, 0, 0, 0, 1, 0, 0l);
	}

	/**
	 * allowStartWorkTime is the latest on-time start and allowEndWorkTime the earliest on-time
	 * end. Both tests are strict, so a punch exactly on a limit counts as on time. Late and early
	 * together give the label late / early, set both counters to 1 and leave workNormal at 0.
	 */
	@Transactional(readOnly = false)
	public void normalAttendance(Emp emp, Shift shift, String dateStr,
			Date startWorkTime, Date endWorkTime, Date allowStartWorkTime,
			Date allowEndWorkTime, FaceHistory normalEmpStartFaceHistory,
			FaceHistory normalEmpEndFaceHistory) {
		String attendanceResult = "";
		// 判断员工是否迟到
		int workLate = 0;
		if (startWorkTime.getTime() > allowStartWorkTime.getTime()) {
			workLate = 1;
			attendanceResult += ATTENDANCE_LATE;
		}
		// 判断员工是否早退
		int workLeaveEarly = 0;
		if (endWorkTime.getTime() < allowEndWorkTime.getTime()) {
			workLeaveEarly = 1;
			if (!StringUtils.isEmpty(attendanceResult)) {
				attendanceResult += " / ";
			}
			attendanceResult += ATTENDANCE_LEAVE_EARLY;
		}

		int workNormal = 0;
		if (StringUtils.isEmpty(attendanceResult)) {
			workNormal = 1;
			attendanceResult = ATTENDANCE_NORMAL;
		}

		// Minutes are truncated; for example 08:20 to 17:45 gives 565, saved as the daily
		// workHours value and added to the monthly workTime.
		Long workMinuteTimes = diffMinutes(startWorkTime, endWorkTime);
		formatMinuteToMmhh(workMinuteTimes);

		// 新增每日考勤数据
		addAttendance(emp, shift, dateStr, startWorkTime, endWorkTime,
				workMinuteTimes.intValue(), attendanceResult,
				normalEmpStartFaceHistory, normalEmpEndFaceHistory);
		// 更新月考勤数据表 本月打卡天数为workNormal，漏打卡天数为0，未打卡天数为0，迟到天数为workLate，早退天数为workLeaveEarly，增加工时总数为workMinuteTimes
		updateOrSaveMonthLyAttendance(emp, dateStr, workNormal, workLate,
				workLeaveEarly, 0, 0, workMinuteTimes);
	}

	/**
	 * Builds and saves one DailyAttendance. dayOfWeek comes from the field set by the latest
	 * getAllowAttendanceTime call, and additional time is always zero. Device ids are copied only
	 * when the face history and its device are both non-null.
	 */
	@Transactional(readOnly = false)
	public void addAttendance(Emp emp, Shift shift, String dateStr,
			Date startWorkTime, Date endWorkTime, Integer workHours,
			String attendaceResult, FaceHistory empStartFaceHistory,
			FaceHistory empEndFaceHistory) {
		DailyAttendance attendance = new DailyAttendance();
		attendance.setAttendanceDate(dateStr);
		attendance.setStartWorkTime(startWorkTime);
		attendance.setEndWorkTime(endWorkTime);
		attendance.setDayOfWeek(this.dayOfWeek);
		attendance.setAttendanceResult(attendaceResult);
		attendance.setEmp(emp);
		attendance.setShift(shift);
		attendance.setWorkHours(workHours);
		attendance.setAdditionalTime(0);
		if (null != empStartFaceHistory) {
			Device device = empStartFaceHistory.getDevice();
			if (null != device) {
				attendance.setStartDeviceId(device.getDeviceId());
			}
		}
		if (null != empEndFaceHistory) {
			Device device = empEndFaceHistory.getDevice();
			if (null != device) {
				attendance.setEndDeviceId(device.getDeviceId());
			}
		}
		dailyAttendaceService.save(attendance);
	}

	/**
	 * Without a month row it inserts one holding the given counts; otherwise it adds them to the
	 * first row found. Stored counters and workTime must be non-null, because they are unboxed
	 * before adding. Example: a row with 3 late days and 1,200 minutes plus a late day of 520
	 * minutes becomes 4 late days and 1,720 minutes.
	 */
	@Transactional(readOnly = false)
	public void updateOrSaveMonthLyAttendance(Emp emp, String dateStr,
			Integer punchClockDays, Integer workLateDays,
			Integer workLeaveEarlyDays, Integer missingPunchClockDays,
			Integer unpunchClockDays, Long increWorkTime) {
		// 根据emp和dateStr查询出月表考勤实体，如果存在则修改(原数据加新增的数据)，否则新增
		// 考勤月份按员工所在机构的月度起始考勤日计算
		String month = attendanceSettingService.getAttendanceMonth(null == emp.getOffice() ? null : emp.getOffice().getOfficeCode(),
				com.dralara.kjg.web.sys.utils.DateUtils.parseStrToDate(dateStr, "yyyy-MM-dd"));
		MonthlyAttendance monthlyAttendance = new MonthlyAttendance();
		// The id condition on the employee limits the lookup to this employee and month key.
		emp.getSqlMap().getWhere().and("id", QueryType.EQ, emp.getId());
		monthlyAttendance.setEmp(emp);
		monthlyAttendance.setMonth(month);
		List<MonthlyAttendance> monthlyAttendanceList = monthlyAttendaceService
				.findList(monthlyAttendance);
		if (null == monthlyAttendanceList || monthlyAttendanceList.size() == 0) {
			monthlyAttendance.setPunchClockDays(punchClockDays);
			monthlyAttendance.setMissingPunchClockDays(missingPunchClockDays);
			monthlyAttendance.setUnpunchClockDays(unpunchClockDays);
			monthlyAttendance.setWorkLateDays(workLateDays);
			monthlyAttendance.setWorkLeaveEarlyDays(workLeaveEarlyDays);
			monthlyAttendance.setWorkTime(increWorkTime);
			monthlyAttendance.setUpdateDate(new Date());
			monthlyAttendaceService.insert(monthlyAttendance);
		} else {
			monthlyAttendance = monthlyAttendanceList.get(0);
			monthlyAttendance.setPunchClockDays(monthlyAttendance
					.getPunchClockDays().intValue()
					+ punchClockDays.intValue());

			monthlyAttendance
					.setMissingPunchClockDays(monthlyAttendance
							.getMissingPunchClockDays().intValue()
							+ missingPunchClockDays.intValue());

			monthlyAttendance.setUnpunchClockDays(monthlyAttendance
					.getUnpunchClockDays().intValue()
					+ unpunchClockDays.intValue());

			monthlyAttendance.setWorkLateDays(monthlyAttendance
					.getWorkLateDays().intValue()
					+ workLateDays.intValue());

			monthlyAttendance.setWorkLeaveEarlyDays(monthlyAttendance
					.getWorkLeaveEarlyDays().intValue()
					+ workLeaveEarlyDays.intValue());

			monthlyAttendance.setWorkTime(monthlyAttendance.getWorkTime()
					+ increWorkTime.longValue());

			monthlyAttendance.setUpdateDate(new Date());

			monthlyAttendaceService.update(monthlyAttendance);
		}
	}

	/**
	 * Turns a minute count into zero-padded hours and minutes; for example 565 becomes 09:25.
	 * Hours are not capped, so 1,500 becomes 25:00.
	 */
	private String formatMinuteToMmhh(Long minutesCount) {
		Integer hours = minutesCount.intValue() / 60;
		Integer minutes = minutesCount.intValue() % 60;

		String hoursStr = hours.intValue() < 10 ? "0" + hours : String
				.valueOf(hours);
		String minutesStr = minutes.intValue() < 10 ? "0" + minutes : String
				.valueOf(minutes);

		return hoursStr + ":" + minutesStr;
	}

	/**
	 * Returns 0 when either date is null. Otherwise the difference is truncated toward zero, so 59
	 * seconds gives 0 and an end before the start gives a negative count.
	 */
	private Long diffMinutes(Date startDate, Date endDate) {
		if (null == startDate || null == endDate) {
			return Long.valueOf(0);
		}
		long mills = endDate.getTime() - startDate.getTime();
		return mills / (1000 * 60);
	}

	/**
	 * No next shift gives the current one, and a next shift with no valid-from time is used at
	 * once. Otherwise the next shift applies once the current time reaches shiftValidTime.
	 */
	private String getShiftId(Emp emp) {
		if (null == emp.getNextShiftType()) {
			return emp.getShiftType();
		}

		if (null == emp.getShiftValidTime()) {
			return emp.getNextShiftType();
		}

		Date curDate = new Date();

		if (curDate.getTime() < emp.getShiftValidTime().getTime()) {
			return emp.getShiftType();
		}

		return emp.getNextShiftType();
	}

	/**
	 * Adds the grace minutes to the HH:mm start and sets that time on date, carrying extra minutes
	 * into hours; for 08:30 with 45 minutes this gives 09:15. Returns null when the string has no
	 * colon.
	 */
	private Date getWorkLateTime(Date date, String startWorkTime,
			Integer allowMinutes) {
		if (startWorkTime.contains(":")) {
			String[] times = startWorkTime.split(":");
			if (times.length >= 2) {
				int hours = Integer.valueOf(times[0]);
				Integer minutes = Integer.valueOf(times[1]);

				minutes += allowMinutes;
				hours += minutes / 60;
				minutes = minutes % 60;

				Calendar calendar = Calendar.getInstance();

				calendar.setTime(date);

				calendar.set(Calendar.HOUR_OF_DAY, hours);
				calendar.set(Calendar.MINUTE, minutes);
				return calendar.getTime();
			}
		}
		return null;
	}

	/**
	 * Subtracts the grace minutes from the HH:mm end, borrowing hours when minutes go negative;
	 * for 17:10 with 30 minutes, minutes become -20, so hours become 16 and minutes 40. When the
	 * start sorts after the end, the shift crosses midnight and the result falls on the next day.
	 */
	private Date getWorkLeaveEarlyTime(Date date, String startWorkTime,
			String endWorkTime, Integer allowMinutes) {
		if (endWorkTime.contains(":")) {
			String[] times = endWorkTime.split(":");
			if (times.length >= 2) {
				int hours = Integer.valueOf(times[0]);
				Integer minutes = Integer.valueOf(times[1]);

				minutes -= allowMinutes;
				if (minutes < 0) {
					hours = hours - Math.abs(minutes) / 60 - 1;
					minutes = 60 - (Math.abs(minutes) % 60);
				}

				Calendar calendar = Calendar.getInstance();

				calendar.setTime(date);
				// Plain string comparison, so both times need zero-padded hours for the overnight
				// test to hold.
				if (startWorkTime.compareTo(endWorkTime) > 0) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
				calendar.set(Calendar.HOUR_OF_DAY, hours);
				calendar.set(Calendar.MINUTE, minutes);
				return calendar.getTime();
			}
		}
		return null;
	}

	/**
	 * Builds the punch window for one shift day and, as a side effect, sets dayOfWeek, which
	 * addAttendance reads later.
	 */
	private Map<String, Date> getAllowAttendanceTime(Date date,
			String startWorkTime, String endWorkTime) {
		// Expects HH:mm; a value without a colon fails on index 1.
		String[] startWorkTimes = startWorkTime.split(":");

		// 昨天最小的上班打卡时间（即前天晚上的打卡时间也需要在这个范围内）
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		this.dayOfWeek = WEEKDAYS[(calendar.get(Calendar.DAY_OF_WEEK) - 1)];
		// With start 08:30 and allowAdvanceHours -2, the hour is set to 8, moved back to 6, and
		// then the minutes are set to 30, giving 06:30.
		calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startWorkTimes[0]).intValue());
		// 允许个人的提前打卡时间，可配置
		calendar.add(Calendar.HOUR_OF_DAY, this.allowAdvanceHours.intValue());
		calendar.set(Calendar.MINUTE, Integer.valueOf(startWorkTimes[1]).intValue());
		calendar.set(Calendar.SECOND, 0);

		Date yestodayStartWorkTime = calendar.getTime();

		// 某个时间过后（如12点后），不可能再打卡到“昨天”的上班打卡下，所以这里减掉，粗略地认为“某个时间”就是中间下班时间
		calendar.add(Calendar.HOUR_OF_DAY, Math.abs(this.allowAdvanceHours.intValue())
				+ this.delayHoursOnStartWork.intValue());

		// Continuing the example with delayHoursOnStartWork 4, 06:30 plus 2 plus 4 hours gives
		// middleWorkTime 12:30.
		Date middleWorkTime = calendar.getTime();
		// 下班最大时间
		String[] endWorkTimes = endWorkTime.split(":");

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(date);
		// An overnight shift ends on the next calendar day. For a day shift ending 17:30 with
		// allowDelayHours 3, the latest punch is 20:30 on date.
		if (startWorkTime.compareTo(endWorkTime) > 0) {
			endCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		endCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(endWorkTimes[0]).intValue());
		// 允许个人的延迟打卡时间，可配置
		endCalendar.add(Calendar.HOUR_OF_DAY, this.allowDelayHours.intValue());
		endCalendar.set(Calendar.MINUTE, Integer.valueOf(endWorkTimes[1]).intValue());
		endCalendar.set(Calendar.SECOND, 0);

		Date yestodayEndWorkTime = endCalendar.getTime();

		// startCountAttendance reads these three keys by name.
		Map<String, Date> dateMap = new HashMap<>();
		dateMap.put("minStartWorkTime", yestodayStartWorkTime);
		dateMap.put("maxEndWorkTime", yestodayEndWorkTime);
		dateMap.put("middleWorkTime", middleWorkTime);

		return dateMap;
	}

	public void setDayOfWeek(final String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getDayOfWeek() {
		return this.dayOfWeek;
	}
}
