/*
 * Serves the dashboard statistics as JSON, plus an about page and a password change. The
 * statistics endpoints choose a device set and turn it into an array of device IDs. For a
 * secondary admin (per BusinessUtils.isSecAdmin) this is the devices tied to their user code;
 * otherwise it is PAD devices, usually filtered to IDs ending in _PAD1. That array goes to DAO
 * queries over today's window, from DateUtils.getOfDayFirst to getOfDayLast. Per-day series start
 * as a zero-filled date list from initializeCountGuestMap, which finalCountGuest then overlays
 * with database rows, so dates without rows still appear with count 0. Averages span a
 * NEAR_MAX_DAYS look-back and divide by the number of days that returned rows.
 */
package com.dralara.kjg.web.sys.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.msg.service.MsgPushService;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.PwdUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.dao.CheckRecordsDao;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.dao.DeviceExtGateEventDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.FaceHistory;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.FaceHistoryService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.lenovo.nowgo.common.http.response.MyResponse;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 首页统计相关Controller
 */
@Controller
@RequestMapping(value = "${adminPath}/sys/index")
public class IndexController extends BaseController {

	@Autowired
	private FaceHistoryService faceHistoryService;

	@Autowired
	private UserService userService;
	
	@Autowired
	private DeviceService deviceService;
	
	@Autowired
	private EmpDao empDao;
	
	@Autowired
	private EmpService empService;
	
	@Autowired
	private DeviceDao deviceDao;
	
	@Autowired
	private MsgPushService msgPushService;
	
	@Autowired
	private CheckRecordsDao checkRecordsDao;
	
	/**
	 * Upper bound for the requested nearlyDays window: values below 0 or above it are replaced by
	 * it in countGuestByDay and getFaceHistoryStatic2. It is public, static and not final, so a
	 * reassignment would apply to every request.
	 */
	public static Integer MAX_DAYS = 31;
	
	/**
	 * Fixed look-back in days, independent of nearlyDays, used by the average calculations and by
	 * getEmployeeFaceHistoryByDatePeriod2. It is also the divisor the averages fall back to when
	 * no per-day rows come back.
	 */
	public static Integer NEAR_MAX_DAYS = 30;

	/**
	 * Status value set on the Emp filter when counting the employee total in both
	 * getEmployeeFaceHistoryByDatePeriod methods.
	 */
	public static String EMP_AVTIVE_SATTUS = "0";

	@Autowired
	private DeviceExtGateEventDao deviceExtGateEventDao;
	/**
	 * 计算领用端员工数量及访客数量
	 * @param nearlyDays 统计天数
	 * @return
	 */
	@RequestMapping("/face-history-static")
	@ResponseBody
	public MyResponse getFaceHistoryStatic(@RequestParam(value = "nearlyDays", required = false, defaultValue = "14") Integer nearlyDays) {
		String userCode = UserUtils.getUser().getUserCode();
		// The window is the current calendar day only; the per-device counts and the guest series
		// are anchored to it.
		Date startDate = DateUtils.getOfDayFirst(new Date());
		Date endDate = DateUtils.getOfDayLast(new Date());
		List<Device> devices = null;

		Device d = new Device();
		d.setDeviceType("PAD");
		// The LIKE pattern keeps device_id values ending in _PAD1; in SQL LIKE the underscore also
		// matches any single character.
		d.getSqlMap().getWhere().and("device_id", QueryType.LIKE, "%_PAD1");
		devices = deviceDao.findList(d);

		String[] deviceIds = null;
		List<Map<String,Object>> deviceList = Lists.newArrayList();
		// deviceIds stays null when no device matches; the methods it is passed to check for null
		// or empty and then report zero counts.
		if(null != devices && devices.size() > 0) {
			deviceIds = new String[devices.size()];
			for(int i = 0; i < devices.size(); i++) {
				// Each device adds one map with its name, address, id, today's check-record count
				// and its daily average over the look-back.
				deviceList.add(getCheckRecordsByDeviceAndDatePeriod(devices.get(i), startDate, endDate));
				deviceIds[i] = devices.get(i).getDeviceId();
			}
		}

		
		Map<String, Object> resMap = Maps.newHashMap();
		resMap.put("deviceList", deviceList);
		// Employee figures get the PAD IDs only, because the visitor machines are appended to the
		// list after this call.
		resMap.put("employee", getEmployeeFaceHistoryByDatePeriod2(startDate, endDate, deviceIds));

		// A new Device is used so the PAD type and LIKE condition from the first query do not
		// carry into the visitor-machine query.
		d = new Device();
		d.getSqlMap().getWhere().and("device_type", QueryType.EQ, "visitorMachine");
		List<Device> visitorDevs = deviceDao.findList(d);
		// After this, the guest series covers both the PAD devices and the visitor machines, so
		// deviceIds is rebuilt from the combined list.
		devices.addAll(visitorDevs);
		System.err.println(d.getSqlMap().getWhere().toSql());
		if(null != devices && devices.size() > 0) {
			deviceIds = new String[devices.size()];
			for(int i = 0; i < devices.size(); i++) {
				deviceIds[i] = devices.get(i).getDeviceId();
			}
		}


		// The raw nearlyDays is passed on; countGuestByDay applies the MAX_DAYS clamp itself.
		resMap.put("guest", countGuestByDay(startDate, endDate, deviceIds, nearlyDays));
		return outputSuccess(resMap);
	}

	/**
	 * Same response shape as getFaceHistoryStatic, but the deviceList entries carry gate-event
	 * counts (eventCount, eventAvgCount), and an "events" per-day series replaces the guest
	 * series.
	 */
	@RequestMapping("/face-history-static2")
	@ResponseBody
	public MyResponse getFaceHistoryStatic2(@RequestParam(value = "nearlyDays", required = false, defaultValue = "14") Integer nearlyDays) {
		String userCode = UserUtils.getUser().getUserCode();
		Date startDate = DateUtils.getOfDayFirst(new Date());
		Date endDate = DateUtils.getOfDayLast(new Date());
		// Negative or over-31 values become MAX_DAYS, e.g. 45 becomes 31, while 0 and 1 to 31 pass
		// through. A null is not possible here because of the default value 14.
		if(0 > nearlyDays || MAX_DAYS < nearlyDays)
			nearlyDays = MAX_DAYS;
		List<String> dateStringList = DateUtils.generateNearlyDateString(endDate, nearlyDays);
		// The zero-filled list is built before querying, so the result keeps one entry per
		// generated date even where no events exist.
		List<Map<String, Object>> initMapList = initializeCountGuestMap(dateStringList);
		List<Device> devices = null;
		// Secondary admins see only the devices tied to their user code; everyone else sees the
		// PAD devices whose IDs end in _PAD1.
		if(BusinessUtils.isSecAdmin(userCode)) {
			devices = deviceDao.findByUserCode(userCode);
		}
		else {
			Device d = new Device();
			d.setDeviceType("PAD");
			d.getSqlMap().getWhere().and("device_id", QueryType.LIKE, "%_PAD1");
			devices = deviceDao.findList(d);
		}

		String[] deviceIds = null;
		List<Map<String,Object>> deviceList = Lists.newArrayList();
		if(null != devices && devices.size() > 0) {
			deviceIds = new String[devices.size()];
			for(int i = 0; i < devices.size(); i++) {
				deviceList.add(getEventsByDeviceAndDatePeriod(devices.get(i), startDate, endDate));
				deviceIds[i] = devices.get(i).getDeviceId();
			}
		}
		// Grouped event rows are fetched from DateUtils.getPushForwardDate(startDate, nearlyDays)
		// up to the end of today, so this window follows the request parameter, not NEAR_MAX_DAYS.
		List<Map<String, Object>> lMap = deviceExtGateEventDao.findEventListGroupByDate(DateUtils.formatDate(DateUtils.getPushForwardDate(startDate, nearlyDays), "yyyy-MM-dd HH:mm:ss"), DateUtils.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"), deviceIds);
		// Overlays the grouped rows onto the zero-filled dates; rows whose date is not among the
		// generated dates are left out.
		lMap = finalCountGuest(initMapList,lMap);
		Map<String, Object> resMap = Maps.newHashMap();
		resMap.put("deviceList", deviceList);
		resMap.put("employee", getEmployeeFaceHistoryByDatePeriod2(startDate, endDate, deviceIds));
		resMap.put("events", lMap);
		return outputSuccess(resMap);
	}
	
	/**
	 * Builds one deviceList entry from check records: today's count for this device plus its daily
	 * average over the NEAR_MAX_DAYS look-back.
	 */
	private Map<String, Object> getCheckRecordsByDeviceAndDatePeriod(Device device, Date startDate, Date endDate) {
		Map<String, Object> countMap = Maps.newHashMap();
		countMap.put("deviceName", device.getDeviceName());
		countMap.put("address", device.getAddress());
		countMap.put("id", device.getId());
		
		long employeeCount = checkRecordsDao.findEmpCount(DateUtils.formatDate(startDate, "yyyy-MM-dd HH:mm:ss"), DateUtils.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"), device.getDeviceId());
		countMap.put("employeeCount", employeeCount);
		
		long employeeAvgCount = calculateEmployeeAvgCountByDevice2(device, startDate, endDate);
		countMap.put("employeeAvgCount", employeeAvgCount);
		
		return countMap;
	}
	/**
	 * 根据设备以及时间段计算该设备上有多少员工刷卡
	 * 计数规则：按员工分组计算
	 * @param device
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	private Map<String, Object> getFaceHistoryByDeviceAndDatePeriod(Device device, Date startDate, Date endDate) {
		FaceHistory faceHistory = new FaceHistory();
		faceHistory.setCreateDate_gte(startDate);
		faceHistory.setCreateDate_lte(endDate);
		faceHistory.setFaceId_ne();
		faceHistory.setDevice(device);

		Map<String, Object> countMap = Maps.newHashMap();
		countMap.put("deviceName", device.getDeviceName());
		countMap.put("address", device.getAddress());
		countMap.put("id", device.getId());

		long employeeCount = faceHistoryService.findDistinctEmployeeCount(faceHistory);
		countMap.put("employeeCount", employeeCount);

		// The average here is computed from face history, matching this entry's count, whereas
		// getCheckRecordsByDeviceAndDatePeriod takes both figures from check records.
		long employeeAvgCount = calculateEmployeeAvgCountByDevice(device, startDate, endDate);
		countMap.put("employeeAvgCount", employeeAvgCount);
		return countMap;
	}

	/**
	 * 获取员工面部识别记录以及员工人数
	 * @param startDate
	 * @param endDate
	 * @param deviceIds
	 * @return
	 */
	public Map<String, Object> getEmployeeFaceHistoryByDatePeriod(Date startDate, Date endDate, String[] deviceIds) {
		// With no device IDs both counts stay 0, but the active-employee total is still queried.
		Long peopleCount = 0L, employeeCount = 0L;
		FaceHistory faceHistory = new FaceHistory();
		faceHistory.setCreateDate_gte(startDate);
		faceHistory.setCreateDate_lte(endDate);

		if(null != deviceIds && deviceIds.length > 0) {
			// Both counts use the same date and device filter and differ only in the service query
			// that runs it.
			faceHistory.setLocationId_in(deviceIds);
			peopleCount = faceHistoryService.findEmployeeCount(faceHistory);
			employeeCount = faceHistoryService.findDistinctEmployeeCount(faceHistory);
		}

		Emp emp = new Emp();
		emp.setStatus(EMP_AVTIVE_SATTUS);
		long employeeTotalCount = empService.findCount(emp);

		faceHistory.setEmpId_in(null);


		Map<String, Object> countMap = Maps.newHashMap();
		countMap.put("employeeCount", employeeCount);
		countMap.put("peopleCount", peopleCount);
		countMap.put("employeeTotalCount", employeeTotalCount);
		return countMap;
	}

	/**
	 * Check-records variant of getEmployeeFaceHistoryByDatePeriod with the same result keys and
	 * the same zero counts when deviceIds is null or empty.
	 */
	public Map<String, Object> getEmployeeFaceHistoryByDatePeriod2(Date startDate, Date endDate, String[] deviceIds) {
		Long peopleCount = 0L, employeeCount = 0L;
		if(null != deviceIds && deviceIds.length > 0) {
			// Both queries open their window at getPushForwardDate(startDate, NEAR_MAX_DAYS)
			// rather than at startDate, so they span the look-back period and not only today. The
			// array is wrapped as a list for the DAO.
			peopleCount = checkRecordsDao.findEmpCountByDevs(DateUtils.formatDate(DateUtils.getPushForwardDate(startDate, NEAR_MAX_DAYS), "yyyy-MM-dd HH:mm:ss"), DateUtils.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"), Arrays.asList(deviceIds));
			employeeCount = checkRecordsDao.findDistinctEmpCountByDevs(DateUtils.formatDate(DateUtils.getPushForwardDate(startDate, NEAR_MAX_DAYS), "yyyy-MM-dd HH:mm:ss"), DateUtils.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"), Arrays.asList(deviceIds));
		}

		Emp emp = new Emp();
		emp.setStatus(EMP_AVTIVE_SATTUS);
		long employeeTotalCount = empService.findCount(emp);

		Map<String, Object> countMap = Maps.newHashMap();
		countMap.put("employeeCount", employeeCount);
		countMap.put("peopleCount", peopleCount);
		countMap.put("employeeTotalCount", employeeTotalCount);
		return countMap;
	}

	/**
	 * 根据指定的日期以及天数范围统计访客人数
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @param deviceIds 访客机设备id
	 * @param nearlyDays 天数范围
	 * @return
	 */
	public List<Map<String, Object>> countGuestByDay(Date startDate, Date endDate, String[] deviceIds, Integer nearlyDays) {
		// Same clamp as in getFaceHistoryStatic2; it is needed here because getFaceHistoryStatic
		// passes the unclamped request value.
		if(0 > nearlyDays || MAX_DAYS < nearlyDays)
			nearlyDays = MAX_DAYS;

		List<String> dateStringList = DateUtils.generateNearlyDateString(endDate, nearlyDays);

		List<Map<String, Object>> initialCountGuestList = initializeCountGuestMap(dateStringList);
		// Without device IDs the zero-filled list is returned as is, so callers always get one
		// entry per generated date.
		if(null != deviceIds && deviceIds.length >= 1) {
			Date pushForwardDate = DateUtils.getPushForwardDate(startDate, nearlyDays);
			List<Map<String, Object>> countGuestList = Lists.newLinkedList();
			if(null != deviceIds && deviceIds.length > 0) {
				countGuestList = checkRecordsDao.findPushForwardGuestCount(DateUtils.formatDate(pushForwardDate, "yyyy-MM-dd HH:mm:ss"), DateUtils.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"), Arrays.asList(deviceIds));
			}

			return finalCountGuest(initialCountGuestList, countGuestList);
		}

		return initialCountGuestList;
	}

	/**
	 * Walks the zero-filled list in order and, for each date, takes the first database row whose
	 * "date" equals it, otherwise keeps the zero entry. Output order and length follow
	 * initialCountGuestList, and later rows with the same date are ignored. Example: dates [d1,
	 * d2] with rows [{date:d2, count:5}] give [{date:d1, count:0}, {date:d2, count:5}]. Matching
	 * uses Objects.equals, so row dates must have the same type and format as the generated
	 * strings.
	 */
	private List<Map<String, Object>> finalCountGuest(List<Map<String, Object>> initialCountGuestList, List<Map<String, Object>> countGuestList) {
		List<Map<String, Object>> finalCountGuestList = Lists.newLinkedList();
		for(Map<String, Object> map1: initialCountGuestList) {
			Boolean flag = false;
			for(Map<String, Object> map2: countGuestList) {
				if(Objects.equals(map1.get("date"), map2.get("date"))) {
					finalCountGuestList.add(map2);
					flag = true;
					break;
				}
			}

			if(!flag)
				finalCountGuestList.add(map1);
		}

		return finalCountGuestList;
	}

	/**
	 * Each date gets a new HashMap holding the date string and an Integer 0 count, in the order
	 * generateNearlyDateString returns.
	 */
	private List<Map<String, Object>> initializeCountGuestMap(List<String> dateStringList) {
		List<Map<String, Object>> finalCountGuestList = Lists.newLinkedList();
		for(String dateString: dateStringList) {
			Map<String, Object> tmpMap = Maps.newHashMap();
			tmpMap.put("date", dateString);
			tmpMap.put("count", 0);
			finalCountGuestList.add(tmpMap);
		}

		return finalCountGuestList;
	}

	/**
	 * 关于我们
	 * @return
	 */
	@RequiresPermissions("user")
	@RequestMapping("/aboutus")
	public String aboutUs() {
		// Returns only a view name for Spring to resolve; no model data is added.
		return "modules/sys/aboutUs";
	}
	
	/**
	 * 修改密码
	 * @return
	 */
	@RequiresPermissions("user")
	@RequestMapping("/edit-password")
	@ResponseBody
	public String editPwd(String oldPwd, String newPwd) {
		//用户验证
        boolean verifySuccess = PwdUtils.validatePassword(oldPwd, UserUtils.getUser().getPassword());
        // The old password is checked against the signed-in user's stored password first, so a
        // mismatch returns the failure result without comparing or saving anything.
        if(verifySuccess) {
        	// Rejects a new password equal to the submitted old one; the comparison is on the raw
        	// input strings.
        	if(newPwd.equals(oldPwd)) {
        		return renderResult("false", "新密码不能与原密码相同");
        	}
        	else {
        		// Reached only when the old password verifies and the new one differs from it.
        		userService.updatePassword(UserUtils.getUser().getUserCode(), newPwd);
        		return renderResult("true", "密码修改成功");
        	}
        }
        else {
        	return renderResult("false", "原密码校验失败");
		}
	}

	/**
	 * Unlike the other endpoints, the non-admin branch here takes every PAD device, without the
	 * _PAD1 suffix filter.
	 */
	@RequiresPermissions("user")
	@GetMapping(value = "/count-face-by-device")
	@ResponseBody
	public MyResponse countFaceByDevice(@DateTimeFormat(pattern = "yyyy-MM-dd") @RequestParam(value = "date",required = false) Date selectDate) {
		String userCode = UserUtils.getUser().getUserCode();
		Long empCount = 0L;
		List<Device> devices = null;
		if(BusinessUtils.isSecAdmin(userCode)) {
			devices = deviceDao.findByUserCode(userCode);
		}
		else{
			Device d = new Device();
			d.setDeviceType("PAD");
			devices = deviceDao.findList(d);
		}

		// Starts as an empty array rather than null, so Arrays.asList below always receives an
		// array.
		String[] deviceIds = {};
		if(null != devices && devices.size() > 0) {
			deviceIds = new String[devices.size()];
			for(int i = 0; i < devices.size(); i++) {
				deviceIds[i] = devices.get(i).getDeviceId();
			}
		}
		// The patterns append fixed 00:00:00 and 23:59:59 times to the selected day, giving a
		// whole-day window.
		empCount = checkRecordsDao.findEmpCountByDate(Arrays.asList(deviceIds), DateUtils.formatDate(selectDate, "yyyy-MM-dd 00:00:00"), DateUtils.formatDate(selectDate, "yyyy-MM-dd 23:59:59"));

		Map<String, Object> map = Maps.newHashMap();
		map.put("employeeCount", empCount);

		return outputSuccess(map);
	}

	/**
	 * Daily average equals the sum of the per-day distinct counts divided by the number of days
	 * that returned rows, not by the calendar span.
	 */
	private Long calculateEmployeeAvgCountByDevice(Device device, Date startDate, Date endDate) {
		FaceHistory avgFaceHistory = new FaceHistory();
		avgFaceHistory.setCreateDate_gte(DateUtils.getPushForwardDate(startDate, NEAR_MAX_DAYS));
		avgFaceHistory.setCreateDate_lte(endDate);
		avgFaceHistory.setFaceId_ne();
		avgFaceHistory.setDevice(device);
		List<Map<String, Long>> allEmployeeCount = faceHistoryService.findDistinctEmployeeCountByDay(avgFaceHistory);

		Integer days = NEAR_MAX_DAYS;
		Long employeeTotalCount = 0L;
		if(null != allEmployeeCount && allEmployeeCount.size() > 0) {
			// days becomes the number of returned rows, so days with no records do not lower the
			// average. It is never 0, because an empty result keeps NEAR_MAX_DAYS.
			days = allEmployeeCount.size();
			for(Map<String, Long> map: allEmployeeCount) {
				employeeTotalCount += map.get("count");
			}
		}

		// Long division truncates: rows with counts 10, 20 and 31 give 61/3 = 20. With no rows the
		// result is 0/30 = 0.
		return employeeTotalCount/days;
	}

	private Long calculateEmployeeAvgCountByDevice2(Device device, Date startDate, Date endDate) {
		Map<String, Object> countMap = Maps.newHashMap();
		countMap.put("deviceName", device.getDeviceName());
		countMap.put("address", device.getAddress());
		countMap.put("id", device.getId());
		// Per-day rows for this device ID come from check records over the look-back window opened
		// at getPushForwardDate(startDate, NEAR_MAX_DAYS).
		List<Map<String, Long>> allEmployeeCount = checkRecordsDao.findDistinctEmployeeCountByDay(DateUtils.formatDate(DateUtils.getPushForwardDate(startDate, NEAR_MAX_DAYS), "yyyy-MM-dd HH:mm:ss"), DateUtils.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"), device.getDeviceId());

		Integer days = NEAR_MAX_DAYS;
		Long employeeTotalCount = 0L;
		if(null != allEmployeeCount && allEmployeeCount.size() > 0) {
			days = allEmployeeCount.size();
			for(Map<String, Long> map: allEmployeeCount) {
				employeeTotalCount += map.get("count");
			}
		}

		// Example: counts 4 and 5 give 9/2 = 4, because the remainder is dropped.
		return employeeTotalCount/days;
	}

	//按设备统计时间段内的闸机事件数
	private Map<String, Object> getEventsByDeviceAndDatePeriod(Device device, Date startDate, Date endDate) {
		Map<String, Object> countMap = Maps.newHashMap();
		countMap.put("deviceName", device.getDeviceName());
		countMap.put("address", device.getAddress());
		countMap.put("id", device.getId());

		// eventCount covers today only, while eventAvgCount comes from per-day counts over the
		// NEAR_MAX_DAYS look-back.
		long eventCount = deviceExtGateEventDao.findEventCount(DateUtils.formatDate(startDate, "yyyy-MM-dd HH:mm:ss"), DateUtils.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"), device.getDeviceId());
		countMap.put("eventCount", eventCount);
		long eventAvgCount = calculateEventAvgCountByDevice(device, startDate, endDate);
		countMap.put("eventAvgCount", eventAvgCount);
		return countMap;
	}

	//按设备计算闸机事件的日均值
	private Long calculateEventAvgCountByDevice(Device device, Date startDate, Date endDate) {
		Map<String, Object> countMap = Maps.newHashMap();
		countMap.put("deviceName", device.getDeviceName());
		countMap.put("address", device.getAddress());
		countMap.put("id", device.getId());
		List<Map<String, Long>> alleventCount = deviceExtGateEventDao.findDistinctEventCountByDay(DateUtils.formatDate(DateUtils.getPushForwardDate(startDate, NEAR_MAX_DAYS), "yyyy-MM-dd HH:mm:ss"), DateUtils.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"), device.getDeviceId());

		Integer days = NEAR_MAX_DAYS;
		Long eventTotalCount = 0L;
		if(null != alleventCount && alleventCount.size() > 0) {
			// As in the employee averages, only days that returned rows are counted; an empty
			// result divides 0 by NEAR_MAX_DAYS and gives 0.
			days = alleventCount.size();
			for(Map<String, Long> map: alleventCount) {
				eventTotalCount += map.get("count");
			}
		}

		return eventTotalCount/days;
	}

	/**
	 * Total gate events on the selected day across the user's devices, which are chosen the same
	 * way as in getFaceHistoryStatic2.
	 */
	@RequiresPermissions("user")
	@GetMapping(value = "/count-event-by-date")
	@ResponseBody
	public MyResponse countEventByDevice(@DateTimeFormat(pattern = "yyyy-MM-dd") @RequestParam(value = "date",required = false)Date selectDate) {

		String userCode = UserUtils.getUser().getUserCode();
		Long count = 0L;
		List<Device> devices = null;
		if(BusinessUtils.isSecAdmin(userCode)) {
			devices = deviceDao.findByUserCode(userCode);
		}
		else{
			Device d = new Device();
			d.setDeviceType("PAD");
			d.getSqlMap().getWhere().and("device_id", QueryType.LIKE, "%_PAD1");
			devices = deviceDao.findList(d);
		}

		// Unlike countFaceByDevice, deviceIds stays null when no device matches and is passed to
		// the DAO as an array.
		String[] deviceIds = null;
		if(null != devices && devices.size() > 0) {
			deviceIds = new String[devices.size()];
			for(int i = 0; i < devices.size(); i++) {
				deviceIds[i] = devices.get(i).getDeviceId();
			}
		}
		count = deviceExtGateEventDao.findEventCountByDevIds(DateUtils.formatDate(selectDate, "yyyy-MM-dd 00:00:00"),DateUtils.formatDate(selectDate, "yyyy-MM-dd 23:59:59"),deviceIds);

		Map<String, Object> map = Maps.newHashMap();
		map.put("eventCount", count);

		return outputSuccess(map);
	}
}
