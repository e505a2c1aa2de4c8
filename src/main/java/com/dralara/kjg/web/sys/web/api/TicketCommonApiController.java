/*
 * Exposes the ticket-booking HTTP API under /api/ticket: booking, refund, group-booking
 * confirmation, gate pass logging, blacklist release and a visitor-statistics summary. Before each
 * handler, Spring runs the two @ModelAttribute methods, which put the first museum row and the
 * sessions whose am_pm is not zero into the model. Booking reserves capacity through
 * ticketCountService before it upserts the tourist and saves the record. Refund marks the record
 * refunded and then adjusts the sold count for its date and session. Group bookings start as
 * confirming and become normal through confirm, and confirming or normal records become refunded
 * through refund. Each of these transitions notifies the tourist through sendUtil, and a WeChat
 * error only adds its message to the reply text.
 */
package com.dralara.kjg.web.sys.web.api;

import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.dralara.kjg.http.MyResponse;
import com.dralara.kjg.web.sys.bean.req.SavePassReq;
import com.dralara.kjg.web.sys.constant.ResponseCode;
import com.dralara.kjg.web.sys.dao.MuseumDao;
import com.dralara.kjg.web.sys.dao.TicketSessionDao;
import com.dralara.kjg.web.sys.dao.TicketsRecordDao;
import com.dralara.kjg.web.sys.dao.TouristDao;
import com.dralara.kjg.web.sys.dao.TouristPassRecordDao;
import com.dralara.kjg.web.sys.entity.BlackRole;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Museum;
import com.dralara.kjg.web.sys.entity.TicketCount;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketsRecord;
import com.dralara.kjg.web.sys.entity.Tourist;
import com.dralara.kjg.web.sys.entity.TouristPassRecord;
import com.dralara.kjg.web.sys.service.BlackRoleService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.TicketCountService;
import com.dralara.kjg.web.sys.service.TicketSessionService;
import com.dralara.kjg.web.sys.service.TicketsRecordService;
import com.dralara.kjg.web.sys.service.TouristService;
import com.dralara.kjg.web.sys.utils.ApiSignUtil;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;
import com.dralara.kjg.web.sys.utils.SendUtil;
import com.dralara.kjg.web.sys.web.BaseController;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import me.chanjar.weixin.common.error.WxErrorException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/ticket", produces = "application/json;charset=UTF-8")
public class TicketCommonApiController extends BaseController {

	@Autowired
	StringRedisTemplate stringRedisTemplate;
	@Autowired
	RedisUtils redisUtils;
	@Autowired
	private MuseumDao museumDao;
	@Autowired
	private TicketSessionDao ticketSessionDao;
	@Autowired
	private TouristDao touristDao;
	@Autowired
	private TouristService touristService;
	@Autowired
	private TicketSessionService ticketSessionService;
	@Autowired
	private TicketsRecordService ticketsRecordService;
	@Autowired
	private DeviceService deviceService;
	@Autowired
	private TouristPassRecordDao touristPassRecordDao;
	@Autowired
	private TicketCountService ticketCountService;
	@Autowired
	private BlackRoleService blackRoleService;
	@Autowired
	private TicketsRecordDao ticketsRecordDao;
	@Autowired
	private SendUtil sendUtil;
	
	/**
	 * Runs before every handler in this controller and takes the first row of an unfiltered museum
	 * query, so at least one museum must exist or get(0) throws. The attribute takes its name from
	 * the Museum type, so getTickets' Museum parameter starts from this row.
	 */
	@ModelAttribute
	public Museum getMuseum() {
		Museum m = new Museum();
		List<Museum> lists = museumDao.findList(m);
		return lists.get(0);
	}
	
	/**
	 * Also runs before every handler, adding the filtered session list to the model.
	 */
	@ModelAttribute
	public List<TicketSession> getTicketSessions() {
		TicketSession ts = new TicketSession();
		// 只查询 am_pm 非0 的场次
		ts.getSqlMap().getWhere().or("am_pm", QueryType.NE, 0);
		return ticketSessionDao.findList(ts);
	}
	
	/**
	 * 公共基础签名验证
	 * @param timestamp 时间戳，一般为Unix时间戳
	 * @param sign 签名，应为时间戳加接口密钥(sys.api.KeySecrect)的MD5值
	 * @return
	 */
	public MyResponse commonCheck(String timestamp, String sign) {
		
		// Only letters, digits, underscore and hyphen pass, so a sign with any other character is
		// rejected before the expected value is computed.
		String regexZS = "[0-9A-Za-z_-]+";

		// 验证签名格式是否合法
		if(StringUtils.isEmpty(sign) || !sign.matches(regexZS)){
			return output(ResponseCode.ILLEGAL_PARAMETER, "sign");
		}
		// The sign format is checked before the timestamp, so a request missing both gets the sign
		// error.
		if(StringUtils.isEmpty(timestamp)){
			return output(ResponseCode.ILLEGAL_PARAMETER, "timestamp");
		}
		System.err.println("----------sign check start----------");
		System.err.println(timestamp);
		String signStr = ApiSignUtil.apiSign(timestamp);
		System.err.println(signStr);
		System.err.println("----------sign check end----------");
		// The caller's sign is compared with the value ApiSignUtil derives from the timestamp
		// alone; equals is case-sensitive, so a digest in another letter case fails with
		// AUTH_NOT_PASS.
		if(!sign.equals(signStr)){
			return output(ResponseCode.AUTH_NOT_PASS);
		}
		
		return outputSuccess();
	}

	/**
	 * 签到认证 与 设备注册，当前直接返回 null
	 * 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = { "/dev_authcheck", "/dev_regcheck" }, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public Object regCheck(@RequestBody JSONObject map,
			HttpServletRequest request) {
		return null;
	}

	/**
	 * 返回博物馆信息及请求的日期
	 * 
	 * @param museum
	 * @param dates
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/tickets")
	public Object getTickets(Museum museum, String dates) {
		// The museum comes from the getMuseum model attribute, with any matching request
		// parameters bound over it; dates is echoed back unchanged.
		JSONObject json = new JSONObject();
		json.put("museum", museum);
		json.put("dates", dates);
		return outputData(ResponseCode.SUCCESS, json);
	}

	/**
	 * 购票接口，根据关键数据产生预约数据。
	 * 
	 * @param tourist
	 * @param beanPropertyBindingResult
	 * @param bindingResult
	 * @param ticketsRecord
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/buy", method = RequestMethod.POST)
	@Transactional(readOnly = false)
	public Object buy(@Valid Tourist tourist,
			BeanPropertyBindingResult beanPropertyBindingResult,
			BindingResult bindingResult, @Valid TicketsRecord ticketsRecord) {
		System.err.println(beanPropertyBindingResult);
		// Validation errors from either @Valid argument end the request before any lookup or
		// write.
		if (null != bindingResult && bindingResult.hasErrors()) {
			return outPutBindResultErrors(bindingResult);
		}
		
		// 参数检测 -- 开始
		// sessionId不能为空
		if (StringUtils.isEmpty(ticketsRecord.getSessionId())) {
			// The session id is checked before the phone, so a request missing both gets the
			// session message.
			return renderResult("false", "\u6e38\u89c8\u573a\u6b21\u4e0d\u53ef\u4e3a\u7a7a");
		}
		if (StringUtils.isEmpty(tourist.getTouristPhone())) {
			return renderResult("false", "\u53c2\u6570\u4e0d\u5168\u6216\u53c2\u6570\u4e0d\u5408\u89c4\u8303");
		}
		if (StringUtils.isEmpty(tourist.getTouristOpenid())) {
		}

		// 参数检测 -- 结束
		
		BlackRole blackRole = blackRoleService.findByOpenid(tourist.getTouristOpenid());
		// Any entry findByOpenid returns blocks booking; the reply includes its work end time
		// formatted to the second.
		if(null != blackRole){
			return renderResult("false", "\u60a8\u591a\u6b21\u8fdd\u53cd\u9884\u7ea6\u89c4\u5b9a\uff0c\u5df2\u88ab\u5217\u4e3a\u9ed1\u540d\u5355\u3002\u9ed1\u540d\u5355\u5c06\u4e8e" + DateUtils.formatDate(blackRole.getWorkEndTime(), "yyyy-MM-dd HH:mm:ss") + "\u81ea\u52a8\u89e3\u5c01\uff01");
		}
		// 判断是否之前预约过门票，必须退票后才能修改
		TicketsRecord tr = ticketsRecordService.findByTourist(tourist);
		// The reply carries the existing booking's visit date as yyyy-MM-dd.
		if (null != tr) {

			return renderResult("false", "\u60a8\u5df2\u9884\u5b9a"
					+ DateUtils.formatDate(tr.getVisitDate(), "yyyy-MM-dd")
					+ "\u7684\u95e8\u7968\uff0c\u82e5\u60a8\u60f3\u8c03\u6574\u65e5\u671f\uff0c\u8bf7\u5148\u9000\u7968\u540e\u518d\u64cd\u4f5c");
		}

		ticketsRecord.setSessionId(ticketsRecord.getSessionId());
		// The yyyy-MM-dd date and the numeric session id form the key for the count row, so the
		// session id must parse as an integer or Integer.valueOf throws.
		String dateStr = DateUtils.formatDate(ticketsRecord.getVisitDate(),
				"yyyy-MM-dd");
		TicketSession ts = ticketSessionService.get(ticketsRecord
				.getSessionId());
		String sessionName = ts.getSessionName();

		// Capacity is reserved before the tourist or the record is written; a null result is
		// treated as no tickets left, and nothing else is saved.
		TicketCount tc = ticketCountService.saveOrUpdate(dateStr,
				Integer.valueOf(ticketsRecord.getSessionId()),
				ticketsRecord.getTouristCount());
		System.err.println(dateStr);
		// 已无可售余票时不可购买
		if (null == tc) {
			return renderResult("false", "\u65e5\u671f" + dateStr + sessionName
					+ "\u5df2\u65e0\u53ef\u552e\u4f59\u7968\uff0c\u8bf7\u66f4\u6362\u573a\u6b21\u6216\u65e5\u671f");
		}

		// 先插入游客，再保存关联的门票信息
		Tourist t = touristService.addOrUpdate(tourist);
		// 要以数据库中的为主，而不是已有的为主
		ticketsRecord.setTouristId(t.getId());
		ticketsRecord.setTourist(t);

		TicketSession ticketSession = ticketSessionService.get(ticketsRecord
				.getSessionId());
		ticketsRecord.setTicketSession(ticketSession);
		
		// Status defaults to normal; only group tourists start as confirming and wait for the
		// confirm endpoint.
		ticketsRecord.setRecordStatus(TicketsRecord.TICKET_STATUS_NORMAL);
		// 判断是否是团体票，需要单独确认后再预约，否则预约状态为正常
		if(Tourist.TYPE_TOURIST_GROUP == tourist.getTouristType()){
			ticketsRecord.setRecordStatus(TicketsRecord.TICKET_STATUS_CONFIRMING);
		}
		
		// No visitor has passed a gate yet, so the checked count starts at zero.
		ticketsRecord.setCheckedCount(0);
		ticketsRecord.setTourist(tourist);
		ticketsRecordService.save(ticketsRecord);
		String msg = "";
		// The notification runs after the save, so a WeChat failure does not undo the booking; its
		// message is appended to the success reply after a comma.
		try {
			sendUtil.sendToTourist(ticketsRecord, SendUtil.TYPE_ADD);
		} catch (WxErrorException e) {
			msg += "," + e.getMessage();
			e.printStackTrace();
		}

		return renderResult("true", "\u9884\u5b9a\u6210\u529f" + msg);
	}
	
	/**
	 * 保存游客通行记录，并返回对应的购票记录
	 * 
	 * @param savePassReq
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/save-pass", method = RequestMethod.POST, produces = "application/json;charset=UTF-8;")
	@Transactional(readOnly = false)
	public Object savePassRecords(@Valid @RequestBody SavePassReq savePassReq) {
		String recordId = savePassReq.getRecordId();
		// The record is loaded before the pass is inserted and returned as loaded; the insert does
		// not change it.
		TicketsRecord ticketsRecord = ticketsRecordService.get(recordId);

		// 根据设备ID来向上查找gate
		Device pad = deviceService.get(savePassReq.getDeviceId());
		// The request names the pad device, but the pass is stored against the gate found from
		// that pad.
		Device gate = deviceService.findGateByPad(pad);

		TouristPassRecord tpr = new TouristPassRecord();
		// checkType arrives as a string and must parse as an integer, otherwise Integer.valueOf
		// throws NumberFormatException.
		tpr.setCheckType(Integer.valueOf(savePassReq.getCheckType()));
		tpr.setRecordId(savePassReq.getRecordId());
		// visitTime must follow the yyyy-MM-dd HH:mm:ss pattern to be parsed.
		tpr.setVisitTime(DateUtils.parseStrToDate(savePassReq.getVisitTime(),
				"yyyy-MM-dd HH:mm:ss"));
		tpr.setDevice(gate);
		tpr.setVisitNum(savePassReq.getVisitNum());

		touristPassRecordDao.insert(tpr);

		return outputSuccess(ticketsRecord);
	}
	
	
	/**
	 * 售票客户端 退票接口
	 *
	 * @param ticketsRecord
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/refund", method = RequestMethod.POST)
	@Transactional(readOnly = false)
	public String refund(TicketsRecord ticketsRecord) {
		String ticketRecordId = ticketsRecord.getId();

		// 参数检测 -- 开始
		// 购票记录ID不能为空
		if (StringUtils.isEmpty(ticketRecordId)) {
			return renderResult("false", "\u53c2\u6570\u4e0d\u5168\u6216\u53c2\u6570\u4e0d\u5408\u89c4\u8303");
		}
		// 参数检测 -- 结束

		// 判断是否之前预约过门票，状态是否正常
		TicketsRecord tr = ticketsRecordService.get(ticketRecordId);
		if (null == tr) {
			return renderResult("false", "\u65e0\u5bf9\u5e94\u6570\u636e\uff0c\u8bf7\u67e5\u9a8c\u540e\u518d\u64cd\u4f5c");
		}
		// Only confirming or normal records can be refunded; any other status is refused with its
		// display name.
		if(tr.getRecordStatus() != TicketsRecord.TICKET_STATUS_CONFIRMING && tr.getRecordStatus() != TicketsRecord.TICKET_STATUS_NORMAL){
			return renderResult("false", "\u7968\u7684\u72b6\u6001\u5f53\u524d\u4e3a\uff1a" + tr.getStatusCn() + "\uff0c\u4e0d\u53ef\u8fdb\u884c\u9000\u7968\u64cd\u4f5c");
		}
		
		
		// dateStr is reused below as the count key when the sold count is adjusted.
		String dateStr = DateUtils.formatDate(tr.getVisitDate(), "yyyy-MM-dd");
		String current = DateUtils.formatDate(new Date(), "yyyy-MM-dd");

		// The cutoff applies only when the visit date is today; a booking for a later date can be
		// refunded at any hour.
		if (dateStr != null && dateStr.equals(current)) {
			String currentHour = DateUtils.formatDate(new Date(), "HH:mm");
			// The clock time becomes an HHmm integer, e.g. 08:30 gives 830.
			int intHourMin = Integer.valueOf(currentHour.replaceAll(":", ""));
			List<TicketSession> sessions = ticketSessionService.getSessions();
			int intAm = 0;
			// The record's session is looked up among all sessions, and the first five characters
			// of its start time are turned into an integer, e.g. 14:00:00 gives 1400; if no
			// session matches, intAm stays 0 and the check below always refuses.
			for (int i = 0; i < sessions.size(); i++) {
				TicketSession ts = sessions.get(i);
				if (tr.getSessionId().equals(ts.getId())) {
					String am = ts.getStartTime().substring(0, 5).replaceAll(":", "");
					intAm = Integer.valueOf(am);
					break;
				}
			}

			// 时间按 HHmm 整数比较，100=1小时
			if ((intHourMin + 600) > intAm) {
				return renderResult("false", "\u8d85\u8fc7\u6700\u665a\u9000\u7968\u671f\u9650\uff0c\u8be5\u7968\u4e0d\u53ef\u8fdb\u884c\u9000\u7968\u64cd\u4f5c");
			}
		}

		// 发送退票通知
		String msg = "";
		try {
			// The tourist is notified before the status changes; a WeChat error is appended to the
			// reply and does not stop the refund.
			sendUtil.sendToTourist(tr, SendUtil.TYPE_REFUND);
		} catch (WxErrorException e) {
			msg += "," + e.getMessage();
			e.printStackTrace();
		}
		
		// Status and updatedAt are saved first, then the date's session count is adjusted by the
		// record's touristCount.
		tr.setRecordStatus(TicketsRecord.TICKET_STATUS_REFUND);
		tr.setUpdatedAt(new Date());
		ticketsRecordService.update(tr);

		// 更新该日期场次的已售数量
		ticketCountService.updateSoldCount(dateStr,
				Integer.valueOf(tr.getSessionId()), tr.getTouristCount());

		return renderResult("true", "\u9000\u7968\u6210\u529f" + msg);
	}
	
	/**
	 * 售票客户端 团队票确认接口
	 *
	 * @param ticketsRecord
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/confirm", method = RequestMethod.POST)
	@Transactional(readOnly = false)
	public String confirm(TicketsRecord ticketsRecord) {
		String ticketRecordId = ticketsRecord.getId();

		// 参数检测 -- 开始
		// 购票记录ID不能为空
		if (StringUtils.isEmpty(ticketRecordId)) {
			return renderResult("false", "\u53c2\u6570\u4e0d\u5168\u6216\u53c2\u6570\u4e0d\u5408\u89c4\u8303");
		}
		// 参数检测 -- 结束

		// 判断是否之前预约过门票，状态是否为待确认
		TicketsRecord tr = ticketsRecordService.get(ticketRecordId);
		if (null == tr) {
			return renderResult("false", "\u65e0\u5bf9\u5e94\u6570\u636e\uff0c\u8bf7\u67e5\u9a8c\u540e\u518d\u64cd\u4f5c");
		}
		// Only a confirming record can be confirmed; normal or refunded records are refused with
		// their status name.
		if(tr.getRecordStatus() != TicketsRecord.TICKET_STATUS_CONFIRMING){
			return renderResult("false", "\u7968\u7684\u72b6\u6001\u5f53\u524d\u4e3a\uff1a" + tr.getStatusCn() + "\uff0c\u4e0d\u53ef\u8fdb\u884c\u786e\u8ba4\u64cd\u4f5c");
		}
		
		// 发送通知消息
		String msg = "";
		try {
			// The notification goes out before the status update, and its failure only adds text
			// to the reply.
			sendUtil.sendToTourist(tr, SendUtil.TYPE_CONFIRMED);
		} catch (WxErrorException e) {
			msg += "," + e.getMessage();
			e.printStackTrace();
		}
		
		// Confirmation moves the record to normal, the status a single booking already gets at
		// purchase.
		tr.setRecordStatus(TicketsRecord.TICKET_STATUS_NORMAL);
		tr.setUpdatedAt(new Date());
		ticketsRecordService.update(tr);
		return renderResult("true", "\u56e2\u4f53\u7968\u786e\u8ba4\u6210\u529f\uff0c\u53d1\u9001\u6d88\u606f\u901a\u77e5\uff0c" + msg);
	}
	
	
	@ResponseBody
	@RequestMapping("/count")
	@Transactional(readOnly = false)
	public Object count() {
		// Every dashboard figure is collected into this one map and returned as data.
		Map<String, Object> map = new HashMap<>();
		// 当日游客流量
		Integer todayCount = touristPassRecordDao.findTodayCount();
		// 本月游客流量
		Date firstDay = DateUtils.getFirstDayOfMonth(new Date());
		Date lastDay =  DateUtils.getLastDayOfMonth(new Date());
		// The month range runs from the first day at 00:00:00 to the last day at 23:59:59, passed
		// as formatted strings.
		Integer currentMonthCount = touristPassRecordDao.findCurrentMonthCount(
				DateUtils.formatDate(firstDay, "yyyy-MM-dd 00:00:00"), DateUtils.formatDate(lastDay, "yyyy-MM-dd 23:59:59"));

		map.put("todayCount", todayCount);
		map.put("currentMonthCount", currentMonthCount);

		// 当日缺席人数
		Integer todayOutCount = touristPassRecordDao.findTodayAbsentCount();

		// Null DAO results become 0 before any arithmetic, so unboxing cannot fail. The absent
		// figure is todayCount minus todayOutCount, clamped at 0: 10 and 12 give 0.
		todayCount = null == todayCount ? 0 : todayCount;
		todayOutCount = null == todayOutCount ? 0 : todayOutCount;
		map.put("todayAbsentCount", todayCount - todayOutCount >= 0 ? todayCount
				- todayOutCount : 0);

		// 当日到场率
		Integer orderedCount = ticketsRecordDao.findTodayOrdered();
		orderedCount = null == orderedCount ? 0 : orderedCount;
		// Arrival rate is today's passes over today's bookings: 45 and 60 give 0.75, reported as
		// the string 75.00. When both are zero the division is NaN and is reported as 0.00.
		float num = ((float) todayCount / orderedCount);
		if (Float.isNaN(num)) {
			num = 0;
		}
		num *= 100;
		DecimalFormat df = new DecimalFormat("0.00");
	    String  s = df.format(num);

		map.put("arrivedPercent", s);

		// 单人占比，团体占比，百分比
		Date lastWeekDay = DateUtils.addDays(new Date(), -8);
		String startTimeStr = DateUtils.formatDate(lastWeekDay,
				"yyyy-MM-dd 00:00:00");
		String endTimeStr = DateUtils.formatDate(new Date(),
				"yyyy-MM-dd HH:mm:ss");
		Integer singleCount = touristPassRecordDao.findCountByDatePart(
				startTimeStr, endTimeStr, String.valueOf(Tourist.TYPE_TOURIST_SINGLE));
		singleCount = null == singleCount ? 0 : singleCount;
		Integer groupCount = touristPassRecordDao.findCountByDatePart(
				startTimeStr, endTimeStr, String.valueOf(Tourist.TYPE_TOURIST_GROUP));
		groupCount = null == groupCount ? 0 : groupCount;

		// 计算单人占比
		float singPer = ((float) singleCount / (singleCount + groupCount));
		if (Float.isNaN(singPer)) {
			singPer = 0;
		}
		singPer = 100 * singPer;

		// 计算团体占比
		float groupPer = ((float) groupCount / (singleCount + groupCount));
		if (Float.isNaN(groupPer)) {
			groupPer = 0;
		}

		
		groupPer = 100 * groupPer;
		map.put("singleCountPer", singPer);
		map.put("groupCountPer", groupPer);

		// The seven date strings are sorted in string order; each gets its pass count, with null
		// as 0, so counts holds the figure for the date at the same index in days.
		List<String> days = DateUtils.generateNearlyDateString(new Date(), 7);
		days.sort((a,b) -> {
			return a.compareTo(b);
		});
		List<Integer> counts = Lists.newArrayList();
		for (String dStr : days) {
			Integer temp = touristPassRecordDao.findCountByDate(dStr);
			temp = null == temp ? 0 : temp;
			counts.add(temp);
		}

		map.put("days", days);
		map.put("counts", counts);

		return outputData(ResponseCode.SUCCESS, map);
	}
	
	@ResponseBody
	@RequestMapping(value = "/blackRoleRelease", method = RequestMethod.POST)
	@Transactional(readOnly = false)
	public String release(BlackRole blackRole) {
		String blackRoleId = blackRole.getId();

		// 参数检测 -- 开始
		// ID不能为空
		if (StringUtils.isEmpty(blackRoleId)) {
			return renderResult("false", "\u53c2\u6570\u4e0d\u5168\u6216\u53c2\u6570\u4e0d\u5408\u89c4\u8303");
		}
		// 参数检测 -- 结束

		// 黑名单状态
		BlackRole br = blackRoleService.get(blackRoleId);
		if (null == br) {
			return renderResult("false", "\u65e0\u5bf9\u5e94\u6570\u636e\uff0c\u8bf7\u67e5\u9a8c\u540e\u518d\u64cd\u4f5c");
		}
		br.setWorkStatus(BlackRole.STATUS_DISABLE);
		br.setUpdatedAt(new Date());
		blackRoleService.update(br);
		return renderResult("true", "\u89e3\u5c01\u6210\u529f");
	}
	
	
}
