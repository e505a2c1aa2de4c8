/*
 * Serves the mobile visitor-invitation pages under the wx/visit path, using the WeChat client
 * library's error type for message failures. Nearly every handler takes an openid path segment
 * that is DES-decoded with the configured login-submit key and looked up in Redis as a user JSON
 * object; if the lookup throws, the handler returns the wx/error view. The save and edit handlers
 * write the visitor first, then the visit record, and then route approval. A submitter who is
 * their own office manager is approved at once through mgrUpdVisitRecord; otherwise that manager
 * gets a notification. The remaining handlers render invitation and audit lists, change or
 * register accounts, and page through employees.
 */
package com.dralara.kjg.web.controller;

import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.shiro.authc.FormToken;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.dao.UserRoleDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.RoleUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.config.RecordStatus;
import com.dralara.kjg.web.sys.constant.CommonConsts;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.entity.AuditRecords;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.entity.Visitors;
import com.dralara.kjg.web.sys.service.AuditRecordsService;
import com.dralara.kjg.web.sys.service.MyOfficeService;
import com.dralara.kjg.web.sys.service.UserDataScopeService;
import com.dralara.kjg.web.sys.service.VisitorsService;
import com.dralara.kjg.web.sys.service.support.EmpServiceSupport;
import com.dralara.kjg.web.sys.service.support.VisitRecordsServiceSupport;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.OfficeEmpUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;
import com.dralara.kjg.web.sys.utils.SendUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import me.chanjar.weixin.common.error.WxErrorException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authz.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.Model;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every final field below is injected through the constructor that Lombok generates from the
 * RequiredArgsConstructor annotation.
 */
@Controller
@RequestMapping(value = "${frontPath}/wx/visit")
@RequiredArgsConstructor(onConstructor_=@Autowired)
public class VisitController extends WxBaseController {
	
	private final UserService userService;
	
	private final VisitRecordsServiceSupport visitRecordsService;
	
	private final VisitorsService visitorsService;
	
	private final UserDataScopeDao userDataScopeDao;
	
	private final AuditRecordsService auditRecordsService;
	
	private final UserRoleDao userRoleDao;
	
	private final EmpDao empDao;
	
	private final SendUtil sendUtil;
	
	private final MyOfficeService myOfficeService;
	
	private final EmpServiceSupport empService;
	
	private final UserDataScopeService userDataScopeService;
	
	private final OfficeService officeService;

	private final RedisUtils redisUtils;
	
	/**
	 * 负责人修改访客信息
	 * @param vr
	 * @param emp
	 * @param loginCode
	 * @return
	 */
	public String mgrUpdVisitRecord(
			VisitRecords vr
			, Emp emp
			, String loginCode
	){
		// The login code is the fallback display name when no employee record matched.
		String uName = loginCode;
		if(ObjectUtils.anyNotNull(emp)) {
			uName = emp.getRealName();
		}
		String errorMsg = "恭喜你, "+ uName + ", 你的邀约已生效。";
		// Status defaults to estate-pass; only the car branch below changes it.
		int statusType = RecordStatus.getRecordStatusEstatePass();
		
		// The record passed in is re-read from the service, so hasCar is the stored value; any
		// value other than 1 takes the no-car path.
		if(1 != vr.getHasCar()) {
			try {
				// Without a car no estate review is needed, so the visitor is texted straight away
				// and the approval is logged.
				sendUtil.sendTempMms(vr.getVisitors().getPhone(),BusinessUtils.getMmsJsonString(vr),false);
				AuditRecords ar = new AuditRecords();
				ar.setVisitId(vr.getId());
				ar.setEmpCode(loginCode);
				ar.setResult(RecordStatus.getResultAgree());
				ar.setAuditTime(new Date());
				// The audit row is saved only if the SMS call returned without throwing, since
				// both share one try block.
				auditRecordsService.save(ar);
				errorMsg += "已向访客发送短信通知。";
			} catch (Exception e) {
				// Any failure text is appended to the user-facing message rather than stopping the
				// flow.
				errorMsg += e.getMessage();
			}
		} else {
			// With a car the record waits at admin-pass for the estate managers.
			statusType = RecordStatus.getRecordStatusAdminPass();
			errorMsg += "即将进入物业审核流程。";
			List<User> list = super.getEstateMgr();
			try {
				// Every estate manager returned by the base class receives the same
				// pending-approval notice.
				sendUtil.sendToList(
					list
					, "您有待审批的访客邀约申请"
					, vr
				);
			} catch (WxErrorException e) {
				errorMsg += e.getMessage();
				e.printStackTrace();
			}
		}
		// The status is written whether or not the notification succeeded, so a send failure never
		// blocks approval.
		vr.setRecordStatus(statusType);
		visitRecordsService.update(vr);
		return errorMsg;
	}
	
	
	/**
	 * Creates a visitor and its visit record inside one transaction, then either approves it
	 * directly or notifies the office manager; the user always lands on wx/success unless the
	 * Redis lookup fails.
	 */
	@RequestMapping("/saveVisitRecord/{openid}")
	@Transactional
	public String saveVisitRecord(VisitRecords visitRecords, Visitors visitors
			, @PathVariable(required = true) Object openid
			,Model model
			,HttpServletRequest httpServletRequest) {
		
		// Time, date and duration parts are read raw from the request and combined by hand below.
		String vt = httpServletRequest.getParameter("visitTime");
		String vd= httpServletRequest.getParameter("visitDate");
		String d= httpServletRequest.getParameter("duration");
		String dm= httpServletRequest.getParameter("durationMinute");
		visitorsService.insert(visitors);
		// The visitor is re-read after insert to obtain its generated id for the foreign key.
		Visitors v = visitorsService.get(visitors);
		visitRecords.setVisitorId(v.getId());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// visitTime keeps only the clock time, while visitTimeCommon is the full timestamp; for
		// example, date 2024-05-01 and time 09:30 parse as "2024-05-01 09:30". On a ParseException
		// both fields stay unset and saving continues.
		try {
			visitRecords.setVisitTime(sdf.parse(vt));
			visitRecords.setVisitTimeCommon(sdf2.parse(vd+" "+vt));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
		// The openid path segment is DES-encoded; it is decoded with the configured key before
		// being used as the Redis key.
		String decodeOpenid = DesUtils.decode((String)openid, secretKey);
		JSONObject userJson = null;
		try {
			userJson = redisUtils.getUserObject(decodeOpenid);
		} catch (Exception e) {
			//撤回上面插入的访客信息
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			model.addAttribute("msg",e.getMessage());
			return "wx/error";
		}
		
		String loginCode = userJson.getString("loginCode");
		visitRecords.setEmpCode(loginCode);
		// When the minute part is not "0", duration becomes the integer sum of both parts; for
		// example, duration "2" and durationMinute "30" give 32. A non-numeric value throws
		// NumberFormatException, which rolls back the transaction.
		if(!"0".equals(dm)) {
			visitRecords.setDuration(Integer.valueOf(dm)+Integer.valueOf(d));
		}
		Emp emp = empDao.findByJobNum(loginCode);
		String officeCode = "";
		// The company code comes from the employee's office when one is linked, and otherwise from
		// OfficeEmpUtils.
		if(ObjectUtils.anyNotNull(emp) && ObjectUtils.anyNotNull(emp.getOffice())) {
			officeCode = emp.getOffice().getOfficeCode();
		} else {
			officeCode = OfficeEmpUtils.getOfficeByUserCode().getOfficeCode();
		}
		visitRecords.setCompanyCode(officeCode);
		
		String str = loginCode + visitRecords.getVisitTimeCommon() + visitRecords.getCompanyCode() + String.valueOf(System.currentTimeMillis());
		// The access code is a 32-character hex MD5 of login code, visit time, company code and
		// the current millisecond, so two submissions of the same data still produce different
		// codes.
		String accessCode = DigestUtils.md5DigestAsHex(str.getBytes());
		visitRecords.setAccessCode(accessCode);
		
		//车牌号不为空，则有车
		if(StringUtils.isNotEmpty(visitRecords.getCarPlate())) {
			visitRecords.setHasCar(1);
		}
		
		//无车则不收费
		if(visitRecords.getHasCar()!=1) {
			// This applies only when neither a plate nor a hasCar of 1 came with the form.
			visitRecords.setFeeType(0);
		}
		visitRecordsService.insert(visitRecords);
		
		
		// The saved record is re-read so that mgrUpdVisitRecord and the notification see stored
		// values.
		VisitRecords vr = visitRecordsService.get(visitRecords);
		//判断提交人是否本部门负责人
		//封装该部门负责人信息
		String errorMsg = "";
		
		User mgr = OfficeEmpUtils.getOfficeMgrUser(emp);
		// The direct path applies only when the office manager's login code equals the
		// submitter's.
		if(ObjectUtils.anyNotNull(mgr) && mgr.getLoginCode().equals(loginCode)) { //直接邀约
			errorMsg = mgrUpdVisitRecord(vr,emp,loginCode);
		} else { // 进入邀约流程
			errorMsg = "恭喜你, "+ (ObjectUtils.anyNotNull(emp) ? emp.getRealName() : loginCode) + ", 你的邀约申请将进入审批流程。";
			try {
				// A missing manager is raised as a WxErrorException so it ends up in the same
				// catch, and its text is appended to the success message.
				if(!ObjectUtils.anyNotNull(mgr)) {
					throw new WxErrorException("未找到部门负责人，发送审核消息失败");
				}
				sendUtil.sendToUser(
						mgr
						, "您有待审批的访客邀约申请"
						, vr
						,SendUtil.TYPE_COMPANY_MGR
				);
			} catch (Exception e) {
				errorMsg += e.getMessage();
				e.printStackTrace();
			}
		}
		
		// Notification errors appear inside a success page; the record stays saved.
		model.addAttribute("msg",errorMsg);
		return "wx/success";
	}
	
	
	/**
	 * 修改访客登记
	 * @param visitRecords
	 * @param visitors
	 * @param openid
	 * @param model
	 * @param httpServletRequest
	 * @return
	 */
	@RequestMapping("/editVisitRecord/{openid}")
	@Transactional
	public String editVisitRecord(VisitRecords visitRecords, Visitors visitors
			, @PathVariable(required = true) Object openid
			,Model model
			,HttpServletRequest httpServletRequest) {
		// Record and visitor ids come from plain request parameters and override whatever the form
		// binding set.
		String visitId = httpServletRequest.getParameter("visitId");
		String visitorId = httpServletRequest.getParameter("visitorId");
		visitors.setId(visitorId);
		visitRecords.setId(visitId);
		
		String vt = httpServletRequest.getParameter("visitTime");
		String vd= httpServletRequest.getParameter("visitDate");
		String d= httpServletRequest.getParameter("duration");
		String dm= httpServletRequest.getParameter("durationMinute");
		// The visitor is updated before the ownership check below; rollback-only reverts it if
		// that check fails.
		visitorsService.update(visitors);
		Visitors v = visitorsService.get(visitors);
		visitRecords.setVisitorId(v.getId());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			visitRecords.setVisitTime(sdf.parse(vt));
			visitRecords.setVisitTimeCommon(sdf2.parse(vd+" "+vt));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
		String decodeOpenid = DesUtils.decode((String)openid, secretKey);
		JSONObject userJson = null;
		try {
			userJson = redisUtils.getUserObject(decodeOpenid);
		} catch (Exception e) {
			//撤回上面对访客信息的修改
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			model.addAttribute("msg",e.getMessage());
			return "wx/error";
		}
		
		String loginCode = userJson.getString("loginCode");
		System.err.println(loginCode);
		//只能修改本人的邀约及其访客
		VisitRecords old = visitRecordsService.get(visitId);
		// Editing is refused unless the record exists, belongs to the current login code, and
		// still points at the submitted visitor id.
		if(!ObjectUtils.anyNotNull(old) || !loginCode.equals(old.getEmpCode()) || !StringUtils.equals(old.getVisitorId(), visitorId)) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			model.addAttribute("msg","无权修改该邀约");
			return "wx/error";
		}
		visitRecords.setEmpCode(loginCode);
		if(!"0".equals(dm)) {
			visitRecords.setDuration(Integer.valueOf(dm)+Integer.valueOf(d));
		}
		Emp emp = empDao.findByJobNum(loginCode);
		// Office resolution matches saveVisitRecord: the employee's office, or OfficeEmpUtils as a
		// fallback.
		visitRecords.setCompanyCode(ObjectUtils.anyNotNull(emp) && ObjectUtils.anyNotNull(emp.getOffice())
				? emp.getOffice().getOfficeCode() : OfficeEmpUtils.getOfficeByUserCode().getOfficeCode());
		
		// A fresh access code is generated on every edit because the current time is part of the
		// hash input.
		String str = loginCode + visitRecords.getVisitTimeCommon() + visitRecords.getCompanyCode() 
		+ String.valueOf(System.currentTimeMillis());
		String accessCode = DigestUtils.md5DigestAsHex(str.getBytes());
		visitRecords.setAccessCode(accessCode);
		
		//修改后重新进入审批
		visitRecords.setRecordStatus(RecordStatus.getRecordStatusStart());
		if(StringUtils.isNotEmpty(visitRecords.getCarPlate())) {
			visitRecords.setHasCar(1);
		}
				
		visitRecordsService.update(visitRecords);
		
		// The record is re-read after the update so approval works on stored values.
		VisitRecords vr = visitRecordsService.get(visitRecords);
		//判断提交人是否本部门负责人
		//封装该部门负责人信息
		String errorMsg = "";
		User mgr = OfficeEmpUtils.getOfficeMgrUser(emp);
		if(ObjectUtils.anyNotNull(mgr) && mgr.getLoginCode().equals(loginCode)) { //直接邀约
			// For a manager editing their own record, mgrUpdVisitRecord immediately overwrites the
			// start status set above.
			errorMsg = mgrUpdVisitRecord(vr,emp,loginCode);
			model.addAttribute("msg",errorMsg);
		} else { // 进入邀约流程
			try {
				if(!ObjectUtils.anyNotNull(mgr)) {
					throw new WxErrorException("未找到部门负责人，发送审核消息失败");
				}
				sendUtil.sendToUser(
						mgr
						, "您有待审批的访客邀约申请"
						, vr
						,SendUtil.TYPE_COMPANY_MGR
				);
			} catch (Exception e) {
				errorMsg += e.getMessage();
				e.printStackTrace();
			}
			
			// errorMsg is empty unless the notification failed, in which case its text is
			// appended.
			model.addAttribute("msg","恭喜你, "+ (ObjectUtils.anyNotNull(emp) ? emp.getRealName() : loginCode) + ",申请修改成功，你的申请将重新进入审批流程。"+errorMsg);
		}
		
		return "wx/success";
	}
	
	
	/**
	 * Changes the mobile number of the user whose login code was bound from the request, but only
	 * if it is the logged-in user.
	 */
	@PostMapping(value = "/updCompany")
	@ResponseBody
	public String updCompany(User user,Model model) {
		User u = userService.getByLoginCode(user);
		//只能修改登录用户本人的账号
		if(!u.getUserCode().equals(UserUtils.getUser().getUserCode())) {
			// The "msg:" prefix matches the convention secLogin uses to mark messages meant for
			// the user.
			throw new UnauthorizedException("msg:只能修改本人的账号");
		}
		//消除主键影响，避免抛出异常
		u.setIsNewRecord(false);
		// Only the mobile number is copied from the submitted object; all other fields keep their
		// stored values.
		u.setMobile(user.getMobile());
		userService.update(u);
		model.addAttribute("msg","恭喜你，您的账号 "+u.getUserName()+" 公司信息修改成功！");
		return "wx/sysMsg";
	}
	
	/**
	 * Registers a user from the loginCode and confirmPassword request parameters; the login code
	 * also becomes the user name.
	 */
	@RequestMapping(value = "/reg")
	public String reg(HttpServletRequest request,Model model){
		String loginCode = request.getParameter("loginCode");
		String password = request.getParameter("confirmPassword");
		
		User u = new User();
		//消除主键影响，避免抛出异常
		u.setIsNewRecord(true);
		// The corp code, corp name, user type and manager type are fixed values, not taken from
		// the request.
		u.setCorpCode("0");
		u.setCorpName("JeeSite");
		u.setUserType("persion");
		
		u.setLoginCode(loginCode);
		u.setUserName(loginCode);
		u.setPassword(password);
		u.setMgrType("0");
			
		// isNewRecord set to true makes save perform an insert.
		userService.save(u);
		model.addAttribute("msg","恭喜你，您的账号 "+u.getUserName()+" 注册成功！");
		return "wx/sysMsg";
	}
	
	/**
	 * 我的邀约
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/my-visit/{openid}")
	public String myVisit(Model model
			,@PathVariable(required = true) Object openid
	) {
		//查询所有该用户的邀约信息
		String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
		// The decode-then-Redis-lookup sequence is repeated in each openid handler that follows.
		String decodeOpenid = DesUtils.decode((String)openid, secretKey);
		JSONObject userJson = null;
		try {
			userJson = redisUtils.getUserObject(decodeOpenid);
		} catch (Exception e) {
			model.addAttribute("msg",e.getMessage());
			return "wx/error";
		}
	
		
		String userType = userJson.getString("userType");
		// Records are looked up by the user's userCode, which is passed to findByEmp as the
		// employee code.
		String empCode = userJson.getString("userCode");
		Date d = new Date();
		//查询前后各15天
		Date startDate = DateUtils.getPushForwardDate(d, 15);
		// The window is built from offsets of 15 and -15 days around the current time.
		Date endDate = DateUtils.getPushForwardDate(d, -15);
		Boolean isSecAdmin =  false;
		// isSecAdmin is always false on this page, while myAuditVisit always sets it to true.
		List<VisitRecords> list = visitRecordsService.findByEmp(startDate, endDate, empCode);
		
		model.addAttribute("userJson",userJson);
		model.addAttribute("visitList",list);
		model.addAttribute("isSecAdmin",isSecAdmin);
		model.addAttribute("status",RecordStatus.all());
		model.addAttribute("statusCn",RecordStatus.getCnStatusTxt());
		return "wx/myVisit";
	}
	
	/**
	 * Builds the approval list; the type path segment is passed through to the view unchanged as
	 * auditType.
	 */
	@RequestMapping(value = "/my-audit/{type}/{openid}")
	public String myAuditVisit(Model model
			,@PathVariable(required = true) Object type
			,@PathVariable(required = true) Object openid
	) {
		String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
		String decodeOpenid = DesUtils.decode((String)openid, secretKey);
		JSONObject userJson = null;
		try {
			userJson = redisUtils.getUserObject(decodeOpenid);
		} catch (Exception e) {
			model.addAttribute("msg",e.getMessage());
			return "wx/error";
		}
		
		String userType = userJson.getString("userType");
		// Office codes come from the base class and limit the non-estate branch below.
		List<String> officeCodes = super.getOffices(userJson.getString("userCode"));
		Date d = new Date();
		// The audit window uses offsets of 1 and -15 days from now.
		Date startDate = DateUtils.getPushForwardDate(d, 1);
		Date endDate = DateUtils.getPushForwardDate(d, -15);
		Boolean isSecAdmin =  true;
		List<VisitRecords> list;
		List<Emp> emps = new ArrayList<>();
		//校验是否是本公司所有员工的邀约登记，还是本部门所有邀约登记
		if("estate".equals(userType)) {//物业权限查看全部通过的邀约申请
			// For estate users the office filter is null, so records awaiting estate review from
			// every office are listed.
			list = visitRecordsService.findAuditList(startDate, endDate,null,RecordStatus.getRecordStatusAdminPass());
		} else { //公司负责人权限看全部待审核/待修改的邀约登记和公司所有员工登记动态
			// For other users the list combines start-status records with records the estate
			// rejected, both limited to their offices.
			list = visitRecordsService.findAuditList(startDate, endDate,officeCodes,RecordStatus.getRecordStatusStart());
			list.addAll(visitRecordsService.findAuditList(startDate, endDate,officeCodes,RecordStatus.getRecordStatusEstateNotPass()));
			Emp emp = new Emp();
			// Employees awaiting avatar audit or in status "4" in those offices are listed as
			// pending registrations; estate users get an empty list.
			emp.setStatus_in(new String[] {Emp.STATUS_AVATAR_AUDIT,"4"});
			emp.setOfficeCode_in(officeCodes.toArray(new String[officeCodes.size()]));
			emps = empDao.findList(emp);
		}
		
		model.addAttribute("regList",emps);
		model.addAttribute("visitList",list);
		model.addAttribute("isSecAdmin",isSecAdmin);
		model.addAttribute("userType",userType);
		model.addAttribute("status",RecordStatus.all());
		model.addAttribute("statusCn",RecordStatus.getCnStatusTxt());
		// The model also carries the full status list and its Chinese labels so the page can show
		// status text.
		model.addAttribute("auditType",type);
		
		model.addAttribute("userJson",userJson);
		return "wx/myAudit";
	}
	
	/**
	 * Renders the success view with a fixed placeholder message.
	 */
	@RequestMapping(value = "/success")
	public String success(Model model) {
		model.addAttribute("msg","testtttttt");
		return "wx/success";
	}
	
	/**
	 * Renders the error view with a generic message.
	 */
	@RequestMapping(value = "/error")
	public String error(Model model) {
		model.addAttribute("msg","出现错误");
		return "wx/error";
	}
	
	/**
	 * Opens the new-invitation form for the decoded user.
	 */
	@RequestMapping(value = "/new/{openid}")
	public String newVisit(HttpServletRequest request
			, @PathVariable(required = true) Object openid
			, Model model) {
		StringBuffer sb = new StringBuffer();
		sb.append(new Date().getTime()).append(UUID.randomUUID());
		// The token is an MD5 of the current time plus a random UUID, stored in the session under
		// "token".
		String token = DigestUtils.md5DigestAsHex(sb.toString().getBytes());
		// The token is stored before the openid check, so it is set even when the user lookup
		// fails.
		request.getSession().setAttribute("token", token);
		
		
		String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
		// As in the other handlers, a failed lookup returns the error view.
		String decodeOpenid = DesUtils.decode((String)openid, secretKey);
		JSONObject userJson = null;
		try {
			userJson = redisUtils.getUserObject(decodeOpenid);
		} catch (Exception e) {
			model.addAttribute("msg",e.getMessage());
			return "wx/error";
		}
		
		
		model.addAttribute("userJson",userJson);
		return "wx/visit";
	}
	
	/**
	 * Shows one invitation for editing, but only to the employee who created it.
	 */
	@RequestMapping(value = "/edit/{visitRecordId}/{openid}")
	public String editVisit(
			@PathVariable(required = true) Object visitRecordId
			,@PathVariable(required = true) Object openid
			, Model model) {
		VisitRecords vr = new VisitRecords();
		vr.setId((String) visitRecordId);
		// The record is fetched before the user is resolved, yet the page is shown only after the
		// ownership check below.
		VisitRecords visitRecords = visitRecordsService.get(vr);
		
		String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
		String decodeOpenid = DesUtils.decode((String)openid, secretKey);
		JSONObject userJson = null;
		try {
			userJson = redisUtils.getUserObject(decodeOpenid);
		} catch (Exception e) {
			model.addAttribute("msg",e.getMessage());
			return "wx/error";
		}
		//只能查看本人的邀约
		if(!ObjectUtils.anyNotNull(visitRecords) || !userJson.getString("loginCode").equals(visitRecords.getEmpCode())) {
			// Missing records and records owned by someone else get the same refusal message.
			model.addAttribute("msg","无权查看该邀约");
			return "wx/error";
		}
		
		model.addAttribute("userJson",userJson);
		model.addAttribute("visitRecords",visitRecords);
		return "wx/visitEdit";
	}
	
	
	
	
	/**
	 * Splits the current office's employees into those holding role "001" and those without it.
	 */
	@RequestMapping(value = "/auth-setting")
	@Cacheable(cacheNames = "role")
	public String role(Model model) 
	{
		String officeCode = super.getOffice();
		
		// The office code comes from the base class rather than from an openid.
		List<Emp> list = empDao.findByOfficeCode(officeCode);
		List hasAuthList = new ArrayList<>();
		List noAuthList = new ArrayList<>();
		for(int i=0;i<list.size();i++) {
			// A null entry, an employee whose job number matches no user, or a user without the
			// role goes into noAuthList.
			if(ObjectUtils.anyNotNull(list.get(i))
					&& ObjectUtils.anyNotNull(userService.get(list.get(i).getJobNumber()))
					&& RoleUtils.hasUserRole(userService.get(list.get(i).getJobNumber()).getUserCode(), "001")) {
				// The list holds Emp objects, not the matched User objects.
				hasAuthList.add(list.get(i));
			} else {
				noAuthList.add(list.get(i));
			}
		}
		
		
		model.addAttribute("emps",list);
		model.addAttribute("hasAuthList",hasAuthList);
		model.addAttribute("noAuthList",noAuthList);
		
		return "wx/userRole";
	}
	
	/**
	 * Renders the employee-management page; the bound Emp filter and the user JSON go to the view
	 * unchanged.
	 */
	@RequestMapping(value = "/user-management/{openid}")
	@Cacheable(cacheNames = "emps")
	public String emps(Emp emp, Model model,@PathVariable(required = true) Object openid) 
	{
		String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
		String decodeOpenid = DesUtils.decode((String)openid, secretKey);
		JSONObject userJson = null;
		try {
			userJson = redisUtils.getUserObject(decodeOpenid);
		} catch (Exception e) {
			model.addAttribute("msg",e.getMessage());
			return "wx/error";
		}
		
		model.addAttribute("emp",emp);
		model.addAttribute("userJson",userJson);
		return "wx/userManagement";
	}
	
	/**
	 * 物业进行邀约审批
	 * @param auditRecords
	 * @param request
	 * @param model
	 * @return
	 */
	@PostMapping(value = "/secAdminAudit")
	@ResponseBody
	public String secAdminAudit(AuditRecords auditRecords,HttpServletRequest request,Model model) 
	{
		
		return "wx/sysMsg";
	}
	
	/**
	 * Logs the current Shiro subject in with a fixed username and the submitted password.
	 */
	@RequestMapping(value = "/login")
	@ResponseBody
	public String secLogin(String password) {
		try {
			String username = "test22";
			FormToken formToken = new FormToken();
			formToken.setUsername(username);
			// A null password becomes an empty char array instead of failing.
			formToken.setPassword(StringUtils.defaultString(password).toCharArray());
			UserUtils.getSubject().login(formToken);
			System.out.println("登录成功");
			return "wx/sysMsg";
		} catch (AuthenticationException e) {
			// Exceptions whose message lacks the "msg:" prefix are wrapped in a generic
			// login-failed message; prefixed messages are rethrown unchanged.
			if(!e.getMessage().startsWith("msg:")){
				throw new AuthenticationException("msg:登录失败，请联系管理员。", e);
			}
			throw e;
		}
	}


	
	/**
     * 查询数据
     */
    @RequestMapping(value = {"listEmpData"})
	@ResponseBody
    public Page<Emp> listData(Emp emp, @RequestParam(required=false, defaultValue="1") String btnType,
    		@RequestParam(required=false, defaultValue="") String officeCodes,
    		HttpServletRequest request, HttpServletResponse response) {
		// A separate query object is built, so only the filters set below reach the query and not
		// every field bound into emp.
		Emp findEmp = new Emp();
		
        Page<Emp> page = new Page<>(request, response);
        // Pressing the query button restarts paging at page 1.
        if (CommonConsts.BUTTON_TYPE_QUERY.getCode().equals(btnType)) {
            page.setPageNo(1);
        }
        
        //如果办公区都没选，默认查询所有办公区数据
        List<String> officeCodeList = null;
        if(StringUtils.isNotEmpty(officeCodes)) {
        	// Office codes arrive as a comma-separated string; for example, "A,B" becomes
        	// ["A","B"].
        	officeCodeList = Arrays.asList(officeCodes.split(","));
        } else {
        	Office findOffice = new Office();
        	// An empty status together with disabling the automatic status clause lists offices of
        	// every status.
        	findOffice.setStatus("");
        	findOffice.getSqlMap().getWhere().disableAutoAddStatusWhere();
        	List<Office> offices = officeService.findList(findOffice);
        	officeCodeList = offices.stream()
        		.map(Office::getOfficeCode)
        		.collect(Collectors.toList());
        }
        
		System.err.println(officeCodeList);
		System.err.println(officeCodeList.size());
        
        String loginCode = UserUtils.getUser().getLoginCode();
        if (BusinessUtils.isSecAdmin(loginCode))
        {
            // 没选办公区或选了别的办公区，都只留其所管理的办公区
            List<String> scopeCodes = userDataScopeService.getOfficeCodeByUserCode(UserUtils.getUser().getUserCode());
            // Security admins keep only codes inside their data scope; for example, selected [A,B]
            // and scope [B,C] give [B].
            officeCodeList = officeCodeList.stream().filter(scopeCodes::contains).collect(Collectors.toList());
            
            if (officeCodeList == null || officeCodeList.size() <= 0)
            {
                // When no code survives the filter, the empty page is returned without querying.
                return page;
            }
        	
             // 如果是客服管理员，限定只能查询其所管理的办公区总员工信息
            findEmp.setOfficeCode_in(officeCodeList.toArray(new String[officeCodeList.size()]));
        }
        
        //宽泛查询条件
        if(StringUtils.isNotEmpty(emp.getRealName())) {
        	// One search text matches either real name or department, grouped in brackets so the
        	// OR does not mix with other conditions.
        	findEmp.getSqlMap().getWhere().andBracket("real_name",QueryType.LIKE, emp.getRealName()).or("department",QueryType.LIKE,emp.getRealName()).endBracket();
        } 
        // A non-negative status filters exactly; an empty or negative value such as "-1" falls
        // back to the STATUS_ABLE_SHOW set. Non-numeric text throws NumberFormatException.
        if(StringUtils.isNotEmpty(emp.getStatus()) && Integer.valueOf(emp.getStatus()) >= 0) {
        	findEmp.setStatus(emp.getStatus());
        } else {
        	findEmp.setStatus("");
        	findEmp.getSqlMap().getWhere().disableAutoAddStatusWhere();
        	findEmp.setStatus_in(Emp.STATUS_ABLE_SHOW);
        }
        
        // findPage fills the page object built from the request with the matching rows.
        page = empService.findPage(page, findEmp);
        List<Emp> empList = page.getList();
        page.setList(empList);
        return page;
    }
}
