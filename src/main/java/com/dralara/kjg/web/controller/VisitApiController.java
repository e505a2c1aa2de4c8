/*
 * Serves the JSON and page endpoints under /api/visit: ticket gate checks, the two-stage review of
 * visit invitations, record listings, QR code pages and images, and account, role and office
 * maintenance. The check-code endpoint verifies a header signature and decodes the QR access code.
 * It then checks the date and session time against the museum settings, updates the ticket's
 * checked count and status, and inserts a pass record. In the review flow, secAdminUpdStatus sets
 * the first-stage status, which depends on whether the visit has a car, and notifies the employee,
 * the visitor by SMS, or the estate managers; estateUpdStatus then sets the estate-stage status.
 * Both review endpoints save an audit record after the status change.
 */
package com.dralara.kjg.web.controller;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.dysmsapi20170525.models.SendSmsResponse;
import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.entity.Extend;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.entity.UserRole;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.config.RecordStatus;
import com.dralara.kjg.web.config.WxMpProperties;
import com.dralara.kjg.web.sys.constant.ResponseCode;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.dao.EmpUserRoleDao;
import com.dralara.kjg.web.sys.dao.TouristPassRecordDao;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.dao.VisitRecordsDao;
import com.dralara.kjg.web.sys.entity.AuditRecords;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Museum;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketsRecord;
import com.dralara.kjg.web.sys.entity.Tourist;
import com.dralara.kjg.web.sys.entity.TouristPassRecord;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.service.AuditRecordsService;
import com.dralara.kjg.web.sys.service.CheckRecordsService;
import com.dralara.kjg.web.sys.service.MuseumService;
import com.dralara.kjg.web.sys.service.TicketSessionService;
import com.dralara.kjg.web.sys.service.TicketsRecordService;
import com.dralara.kjg.web.sys.service.UserDataScopeService;
import com.dralara.kjg.web.sys.service.VisitorsService;
import com.dralara.kjg.web.sys.service.support.VisitRecordsServiceSupport;
import com.dralara.kjg.web.sys.utils.ApiSignUtil;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.QRCodeUtil;
import com.dralara.kjg.web.sys.utils.SendUtil;
import com.lenovo.nowgo.common.http.response.MyResponse;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 支持前后端分离的API
 */
@Controller
@RequestMapping("/api/visit")
public class VisitApiController extends WxBaseController
{

    /**
     * 用户service
     */
    @Autowired
    private UserService userService;

    /**
     * 查询记录service
     */
    @Autowired
    private CheckRecordsService checkRecordsService;

    /**
     * 访客service
     */
    @Autowired
    private VisitorsService visitorsService;

    /**
     * 记录dao
     */
    @Autowired
    private VisitRecordsDao visitRecordsDao;

    /**
     * 记录service
     */
    @Autowired
    private VisitRecordsServiceSupport visitRecordsServiceSupport;

    /**
     * 审核记录service
     */
    @Autowired
    private AuditRecordsService auditRecordsService;

    /**
     * 微信对象
     */
    private final WxMpService wxService;
    @Autowired
    private WxMpProperties wxMpProperties;

    /**
     * Sends the WeChat template messages, user notifications and visitor SMS used by the review
     * and car-plate endpoints.
     */
    @Autowired
    private SendUtil sendUtil;

    /**
     * 用户角色dao
     */
    @Autowired
    private EmpUserRoleDao empUserRoleDao;

    /**
     * 部门service
     */
    @Autowired
    private OfficeService officeService;

    /**
     * 用户dao
     */
    @Autowired
    private UserExtraDao userExtraDao;

    /**
     * userDataScopeService
     */
    @Autowired
    private UserDataScopeService userDataScopeService;

    /**
     * Decodes QR access codes, and loads and updates the ticket records that gate checks count
     * against.
     */
    @Autowired
    private TicketsRecordService ticketsRecordService;

    /**
     * Resolves the gate's deviceCode to the Device stored on each pass record.
     */
    @Autowired
    private DeviceDao deviceDao;

    /**
     * Supplies the closed-day test and the museum settings, including how many minutes before a
     * session starts its tickets may be checked.
     */
    @Autowired
    private MuseumService museumService;

    /**
     * Lists the ticket sessions whose start times set the earliest check time.
     */
    @Autowired
    private TicketSessionService ticketSessionService;

    /**
     * Each accepted gate pass, including a test-code pass, inserts one row through this DAO.
     */
    @Autowired
    TouristPassRecordDao touristPassRecordDao;



    /**
     * Passes every query parameter unchanged to sendWxTemplateAudit and returns true when that
     * call does not throw; a WxErrorException reaches the caller.
     */
    @RequestMapping(value = "/sendTemplate",method = RequestMethod.GET)
    @ResponseBody
    public boolean sendTemplateText(@RequestParam Map<String,Object> map) throws WxErrorException{
        sendUtil.sendWxTemplateAudit(map);
        return true;
    }

    public VisitApiController(UserService userService, CheckRecordsService checkRecordsService, VisitorsService visitorsService, VisitRecordsDao visitRecordsDao, VisitRecordsServiceSupport visitRecordsServiceSupport, AuditRecordsService auditRecordsService, WxMpService wxService, WxMpProperties wxMpProperties, SendUtil sendUtil, EmpUserRoleDao empUserRoleDao, OfficeService officeService, UserExtraDao userExtraDao, UserDataScopeService userDataScopeService, TicketsRecordService ticketsRecordService, DeviceDao deviceDao, MuseumService museumService, TicketSessionService ticketSessionService, TouristPassRecordDao touristPassRecordDao) {
        this.userService = userService;
        this.checkRecordsService = checkRecordsService;
        this.visitorsService = visitorsService;
        this.visitRecordsDao = visitRecordsDao;
        this.visitRecordsServiceSupport = visitRecordsServiceSupport;
        this.auditRecordsService = auditRecordsService;
        this.wxService = wxService;
        this.wxMpProperties = wxMpProperties;
        this.sendUtil = sendUtil;
        this.empUserRoleDao = empUserRoleDao;
        this.officeService = officeService;
        this.userExtraDao = userExtraDao;
        this.userDataScopeService = userDataScopeService;
        this.ticketsRecordService = ticketsRecordService;
        this.deviceDao = deviceDao;
        this.museumService = museumService;
        this.ticketSessionService = ticketSessionService;
        this.touristPassRecordDao = touristPassRecordDao;
    }

    /**
     * 检票
     * @param map            参数
     * @param request        请求对象
     * @return
     */
    @RequestMapping(value = "/check-code",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    @ResponseBody
    public MyResponse checkCode(@RequestBody JSONObject map, HttpServletRequest request){
        // Rejects a missing body before any field is read.
        if(null == map){
            return output(ResponseCode.ILLEGAL_PARAMETER);
        }
        // The expected signature covers this re-serialised body followed by the timeMs and apiKey
        // headers, so the device must sign that same concatenation.
        String jsonStr = map.toJSONString();
        String accessCode = map.getString("accessCode");
        String deviceCode = map.getString("deviceCode");
        int direction = map.getInteger("direction");
        if(null != accessCode&&null!=deviceCode){
            String timeMs = request.getHeader("timeMs");
            System.err.println(timeMs);
            String apiKey = request.getHeader("apiKey");
            System.err.println(apiKey);
            // Compared case-insensitively with the sign header at the check below.
            String sign = ApiSignUtil.apiSign(jsonStr + timeMs + apiKey);
            String reqSign = request.getHeader("sign");
            // timeMs must be present; it is parsed later as epoch milliseconds for the pass
            // record's visit time.
            if (!StringUtils.isNotEmpty(timeMs)) {
                return output(ResponseCode.ILLEGAL_PARAMETER);
            }
            System.err.println("sign=========");
            System.err.println(jsonStr + timeMs + apiKey);
            System.err.println(sign);
            System.err.println(reqSign);
            System.err.println(accessCode);
            System.err.println("sign=========");
            JSONObject jsonObject = new JSONObject();
            if (sign.equalsIgnoreCase(reqSign)) {
                // Checked before the code is decoded, so on a closed day every code is refused,
                // valid or not.
                if(museumService.isCloseDay(new Date())){//博物馆的闭馆日
                    return output(ResponseCode.MUSEUM_CLOSE_DAY);
                }
                Museum museum = museumService.getMuseum();
                // Minutes before a session's start time at which checking opens.
                int aheadMin = museum.getCheckAheadMin();
                // The decoded map carries visitDate, sessionId and recordId; an empty map means
                // the code could not be decoded.
                Map<String,Object> mapQr = ticketsRecordService.decodeQrCode(accessCode);
                if(mapQr.size() <= 0){
                    return output(ResponseCode.QRCODE_INVALID);
                }
                String visitDate = (String)mapQr.get("visitDate");
                String currentDateStr = DateUtils.formatDate(new Date(),"yyyy-MM-dd");
                String currentTimeStr = DateUtils.formatDate(new Date(),"HH:mm:ss");
                // Compares strings in yyyy-MM-dd form, so a code for another day is refused even
                // when its session matches the current time.
                if(!visitDate.equals(currentDateStr)){
                    return output(ResponseCode.QRCODE_NOT_TODAY_USED,"",jsonObject);
                }
                Integer sessionId = (Integer)mapQr.get("sessionId");
                jsonObject.put("visitDate",visitDate);
                jsonObject.put("sessionId",sessionId);
                Integer recordId = (Integer)mapQr.get("recordId");
                String hour = DateUtils.formatDate(new Date(),"HH");
                System.err.println("hour==" + hour);
                // The current hour modulo 10; for example at 14:05 it is 4. It is used only to
                // gate the test code below, which passes only when its sessionId equals this
                // digit.
                int intSession = Integer.valueOf(hour)%10;
                System.err.println("intSession==" + intSession);
                // Test code: a fixed recordId with ticket.testCode.enable set to true. It returns
                // canned user data and inserts a pass with record id "0" and one visitor, and it
                // skips the ticket record and the session time window.
                if(sessionId==intSession && 71011108 == recordId && Global.TRUE.equals(Global.getConfig("ticket.testCode.enable"))){//如果为测试权限码（且设置允许），则不进行相应的用户及场次判断
                    jsonObject.put("userName","demo_user");
                    jsonObject.put("maxCount",1);
                    jsonObject.put("type",1);
                    jsonObject.put("count",0);
                    TouristPassRecord tpr = new TouristPassRecord();
                    Device d = deviceDao.findByDeviceId(deviceCode);
                    tpr.setDevice(d);
                    tpr.setRecordId("0");
                    tpr.setCheckType(direction);
                    tpr.setVisitNum(1);
                    try {
                        tpr.setVisitTime(DateUtils.praseLongToDate(Long.parseLong(timeMs)));
                    } catch (ParseException e) {
                        return output(ResponseCode.CHECK_PARAMS_ERROR,"Header中timeMs非法");
                    }
                    touristPassRecordDao.insert(tpr);
                    return outputSuccess(jsonObject);
                }else{
                    //根据当前时间，场次，设置提前分钟，判断用户是否在可检票时间范围内
                    List<TicketSession> sessions = ticketSessionService.getSessions();
                    for (TicketSession ts:sessions) {
                        if(Integer.parseInt(ts.getId()) != sessionId)
                            continue;
                        Date amCheckTime = DateUtils.addMinutes(DateUtils.parseStrToDate(ts.getStartTime(),"HH:mm:ss"),-aheadMin);// 上午检票开票时间
                        String checkTimeStr = DateUtils.formatDate(amCheckTime,"HH:mm:ss");
                        jsonObject.put("amStartTime",ts.getStartTime());
                        jsonObject.put("amEndTime",ts.getEndTime());
                        jsonObject.put("pmStartTime",ts.getStartTime());
                        jsonObject.put("pmEndTime",ts.getEndTime());
                        jsonObject.put("aheadMin",aheadMin);
                        // Replaces the sessionId sent back with the matched session's parent id.
                        jsonObject.put("sessionId",ts.getParentId());
                        if(StringUtils.compare(checkTimeStr,currentTimeStr)>0){
                            return output(ResponseCode.QRCODE_USED_NOT_READY,"",jsonObject);
                        }
                        break;
                    }
                    TicketsRecord tr = ticketsRecordService.get(String.valueOf(recordId));
                    if(ObjectUtils.anyNotNull(tr)){
                        // Only the normal, checking and complete statuses may pass; any other
                        // status returns its text from getStatusCn.
                        if(TicketsRecord.TICKET_STATUS_NORMAL != tr.getRecordStatus()
                                && TicketsRecord.TICKET_STATUS_CHECKING != tr.getRecordStatus()
                                && TicketsRecord.TICKET_STATUS_COMPLETE != tr.getRecordStatus()){
                            return output(ResponseCode.QRCODE_STATUS_INVALID,tr.getStatusCn(),jsonObject);
                        }else {
                            // Entry is refused once the checked count reaches the tourist count,
                            // but exits are still recorded after that, so a visitor can leave on a
                            // fully used code.
                            if(tr.getCheckedCount()>=tr.getTouristCount() && direction ==TouristPassRecord.DIRECTION_IN){
                                return output(ResponseCode.QRCODE_USED_TIMES_LIMITED);
                            }else{
                                TouristPassRecord tpr = new TouristPassRecord();
                                Device d = deviceDao.findByDeviceId(deviceCode);
                                tpr.setDevice(d);
                                tpr.setRecordId(tr.getId());
                                tpr.setCheckType(direction);
                                // Single tourists count one visitor per entry and leave the count
                                // unchanged on exit. Any other type admits the whole party in one
                                // pass: visitNum is the tourist count and the checked count jumps
                                // to it whatever the direction. For example, a party of 5 reaches
                                // 5 and COMPLETE on its first scan, so the next entry scan is
                                // refused.
                                if(Tourist.TYPE_TOURIST_SINGLE == tr.getTourist().getTouristType()){
                                    tpr.setVisitNum(1);
                                    if(TouristPassRecord.DIRECTION_IN == tpr.getCheckType()){
                                        tr.setCheckedCount(tr.getCheckedCount()+1);
                                    }
                                }else{
                                    tpr.setVisitNum(tr.getTouristCount());
                                    tr.setCheckedCount(tr.getTouristCount());
                                }
                                // For example, a single ticket for 3 visitors with 2 entries so
                                // far is CHECKING, and after the third entry it is COMPLETE.
                                if(tr.getCheckedCount()>=tr.getTouristCount()){
                                    tr.setRecordStatus(TicketsRecord.TICKET_STATUS_COMPLETE);
                                }else{
                                    tr.setRecordStatus(TicketsRecord.TICKET_STATUS_CHECKING);
                                }
                                ticketsRecordService.update(tr);
                                try {
                                    tpr.setVisitTime(DateUtils.praseLongToDate(Long.parseLong(timeMs)));
                                } catch (ParseException e) {
                                    return output(ResponseCode.CHECK_PARAMS_ERROR,"Header中timeMs非法");
                                }
                                touristPassRecordDao.insert(tpr);
                                jsonObject.put("userName",tr.getTourist().getTouristName());
                                jsonObject.put("maxCount",tr.getTouristCount());
                                jsonObject.put("type",tr.getTouristType());
                                // The count is returned only for single tickets; responses for
                                // other types leave it out.
                                if(Tourist.TYPE_TOURIST_SINGLE == tr.getTouristType()){
                                    jsonObject.put("count",tr.getCheckedCount());
                                }
                                return outputSuccess(jsonObject);
                            }
                        }
                    }else{
                        // The decoded recordId has no ticket record.
                        return output(ResponseCode.QRCODE_INVALID);
                    }
                }


            } else {
                // Signature mismatch; a missing accessCode or deviceCode falls to
                // ILLEGAL_PARAMETER below.
                return output(ResponseCode.CHECK_PARAMS_ERROR);
            }
        } else {
            return output(ResponseCode.ILLEGAL_PARAMETER);
        }
    }


    /**
     * 获取审核状态的记录列表
     *
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param status 状态
     * @return
     */
    @RequestMapping("/getVisitRecords")
    @ResponseBody
    public MyResponse getVisitRecords(Date startDate, Date endDate, int status){
        // Missing dates default to the current month: a call on any day of a 30-day month covers
        // the 1st through the 30th.
        Date cuurentDate = new Date();
        if(null == startDate){
            startDate = DateUtils.getFirstDayOfMonth(cuurentDate);
        }
        if(null == endDate){
            endDate = DateUtils.getLastDayOfMonth(cuurentDate);
        }
        List list = visitRecordsServiceSupport.findByDateAndStatus(startDate,endDate,status);
        return outputSuccess(list);
    }


    /**
     * 获取某员工的申请记录
     *
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param empCode 申请人
     * @return
     */
    @RequestMapping("/getVisitRecordsByEmp")
    @ResponseBody
    public MyResponse getVisitRecords(Date startDate, Date endDate, String empCode){
        // Overloads the name of the status listing on a different path; the month default is the
        // same, and the filter is the applicant's employee code.
        Date cuurentDate = new Date();
        if(null == startDate){
            startDate = DateUtils.getFirstDayOfMonth(cuurentDate);
        }
        if(null == endDate){
            endDate = DateUtils.getLastDayOfMonth(cuurentDate);
        }
        List list = visitRecordsServiceSupport.findByEmp(startDate,endDate,empCode);
        return outputSuccess(list);
    }

    /**
     * 彩信通知
     * @return
     * @throws Exception
     */
    @RequestMapping("/sendMms")
    @ResponseBody
    public MyResponse sendMms() throws Exception {
        // Sends the literal phone number and code shown, logs the provider's response body and
        // returns the whole response.
        SendSmsResponse res = sendUtil.sendTempMmsCode("13000000000","889989");
        logger.info(res.body.toString());
        return outputSuccess(res);
    }

    /**
     * 扫码后的网页
     */
    @RequestMapping(value="/qrcode/{codeContent}",method = RequestMethod.GET)
    public String qrcode(@PathVariable String codeContent, Model model){
        JSONObject json = new JSONObject();
        // Accepts only 32 hexadecimal characters; anything else gets code -1 and a message without
        // a lookup.
        if(!codeContent.matches("[a-fA-F0-9]{32}")){
            json.put("code",-1);
            json.put("message","非法的参数请求");
        }else{
            VisitRecords vr = visitRecordsDao.findByAccessCode(codeContent);
            if(null == vr){
                json.put("code",-1);
                json.put("message","请求的码不存在或已失效");
            }else{
                json.put("visit",vr);
            }
        }
        // Written last, so "code" always holds the path value and replaces the -1 set above; the
        // template can tell a failure by the presence of "message".
        json.put("code",codeContent);
        model.addAttribute("json",json);
        return "wx/qrcode";
    }


    @RequestMapping(value = "/gate/{codeContent}",method=RequestMethod.GET)
    @ResponseBody
    public void qrcodeGate(@PathVariable String codeContent,HttpServletResponse response){
        try {
            // The "invalid qr code" placeholder is encoded only when the content is neither 32 nor
            // 64 hex characters and is under 80 characters long. For example, "abc" gives the
            // placeholder, 64 hex characters are encoded as given, and any string of 80 or more
            // characters is also encoded as given.
            if(!codeContent.matches("[a-fA-F0-9]{32}|[a-fA-F0-9]{64}") && codeContent.length()<80){
                QRCodeUtil.createCodeToOutputStream("invalid qr code",response.getOutputStream());
            }else{
                QRCodeUtil.createCodeToOutputStream(codeContent,response.getOutputStream());
            }
            logger.info("成功生成二维码!");
        } catch (IOException e) {
            // An IOException is only logged, and part of the image may already have been written
            // to the response.
            logger.error("发生错误， 错误信息是：{}！",e.getMessage());

        }
    }

    /**
     * 修改记录状态,通过保卫处处理
     * @param result 审核结果
     * @return
     */
    @RequestMapping("/sec-admin-upd-status/{loginCode}")
    @ResponseBody
    @Transactional(rollbackFor=IOException.class,readOnly = false)
    public MyResponse secAdminUpdStatus(@PathVariable(required = true)Object loginCode,String visitId, int result, Date auditTime){
        VisitRecords visitRecords = new VisitRecords();
        visitRecords.setId(visitId);
        VisitRecords vr = visitRecordsServiceSupport.get(visitRecords);
        // AdminPass sends a car visit on to estate review; a visit without a car (hasCar not 1)
        // goes straight to EstatePass and skips the estate stage.
        int statusType = RecordStatus.getRecordStatusAdminPass();
        if(1 != vr.getHasCar())
            statusType = RecordStatus.getRecordStatusEstatePass();
        String message = "";
        if(RecordStatus.getResultAgree()==result){
            try {
                // Without a car, approval is final: the employee is told, and the visitor gets the
                // normal SMS.
                if(1 != vr.getHasCar()){
                    User user = userService.get(vr.getEmpCode());
                    sendUtil.sendToUser(user, "您的访客邀约申请审核通过", vr, SendUtil.TYPE_USER);
                    sendUtil.sendTempMms(vr.getVisitors().getPhone(),BusinessUtils.getMmsJsonString(vr),false);
                }else if(RecordStatus.getRecordStatusEstateNotPass() == vr.getRecordStatus()){
                    User user = userService.get(vr.getEmpCode());
                    sendUtil.sendToUser(user, "您的访客邀约申请审核通过，但需自行处理访客到访后的停车问题！", vr, SendUtil.TYPE_USER);
                    statusType = RecordStatus.getRecordStatusAdminFixedPass();
                    sendUtil.sendTempMmsFixed(vr.getVisitors().getPhone(),BusinessUtils.getMmsJsonString(vr));
                }else{
                    User user = userService.get(vr.getEmpCode());
                    sendUtil.sendToUser(user, "您的访客邀约申请公司审核通过，即将进入物业审核流程！", vr, SendUtil.TYPE_USER);
                    List<User> list = super.getEstateMgr();
                    sendUtil.sendToList(list, "您有待审批的访客邀约申请", vr);
                }
                visitRecordsServiceSupport.statusUpd(visitId,statusType);
            } catch (WxErrorException e) {
                e.printStackTrace();
                message += e.getMessage();
                visitRecordsServiceSupport.statusUpd(visitId,statusType);
            }catch (Exception e) {
                return outputError(-2000, e.getMessage());
            }

        }else{
            // A rejection at this stage is final for the visit; only the employee is notified.
            statusType=RecordStatus.getRecordStatusAdminNotPass();
            try {
                User user = userService.get(vr.getEmpCode());
                sendUtil.sendToUser(user, "您的访客邀约申请公司审核未通过！", vr, SendUtil.TYPE_USER);
                visitRecordsServiceSupport.statusUpd(visitId,statusType);
            } catch (WxErrorException e) {
                e.printStackTrace();
                visitRecordsServiceSupport.statusUpd(visitId,statusType);
                message+=e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return outputError(-2000, e.getMessage());
            }
        }
        // Saved only when the status path above finishes without a non-WeChat exception; the
        // loginCode path value is cast to String as the auditor's code.
        AuditRecords ar = new AuditRecords();
        ar.setVisitId(visitId);
        ar.setEmpCode((String)loginCode);
        ar.setResult(result);
        ar.setAuditTime(auditTime);
        auditRecordsService.save(ar);
        MyResponse myResponse = new MyResponse();
        myResponse.setStatus(ResponseCode.SUCCESS);
        myResponse.setErrMsg(message);
        return myResponse;
    }



    /**
     * 修改记录状态,通过物业处理
     * @param result 审核结果
     * @param auditTime 审核时间
     * @return
     */
    @RequestMapping("/estate-upd-status/{loginCode}")
    @ResponseBody
    @Transactional(rollbackFor=IOException.class,readOnly = false)
    public MyResponse estateUpdStatus(@PathVariable(required = true)Object loginCode,String visitId, int result, Date auditTime){
        // The estate stage either confirms EstatePass, with the employee notified and an SMS sent
        // with the flag true, or sets EstateNotPass. The first-stage review then treats
        // EstateNotPass as its override case.
        int statusType = RecordStatus.getRecordStatusEstatePass();
        AuditRecords ar = new AuditRecords();
        ar.setVisitId(visitId);
        ar.setEmpCode((String)loginCode);
        ar.setResult(result);
        ar.setAuditTime(auditTime);
        // The audit record is built before the outcome is known but is saved only at the end, and
        // only when no non-WeChat exception returned early.
        VisitRecords vr = visitRecordsServiceSupport.get(visitId);
        String msg = "";
        if(RecordStatus.getResultAgree()==result){
            try {
                User user = userService.get(vr.getEmpCode());
                sendUtil.sendToUser(user, "您的访客邀约申请审核通过！", vr, SendUtil.TYPE_USER);
                sendUtil.sendTempMms(vr.getVisitors().getPhone(),BusinessUtils.getMmsJsonString(vr),true);
                visitRecordsServiceSupport.statusUpd(visitId,statusType);
            } catch (WxErrorException e) {
                e.printStackTrace();
                msg += e.getMessage();
                visitRecordsServiceSupport.statusUpd(visitId,statusType);
            }catch (Exception e) {
                e.printStackTrace();
                return outputError(-2000, e.getMessage());
            }
        }else{
            statusType=RecordStatus.getRecordStatusEstateNotPass();
            try {
                User user = userService.get(vr.getEmpCode());
                sendUtil.sendToUser(user, "您的访客邀约申请物业审核未通过，您可以联系您公司管理员处理!", vr, SendUtil.TYPE_USER);
                visitRecordsServiceSupport.statusUpd(visitId,statusType);
            } catch (WxErrorException e) {
                e.printStackTrace();
                visitRecordsServiceSupport.statusUpd(visitId,statusType);
                msg += e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return outputError(-2000, e.getMessage());
            }
        }
        auditRecordsService.save(ar);
        MyResponse myResponse = new MyResponse();
        myResponse.setStatus(ResponseCode.SUCCESS);
        myResponse.setErrMsg(msg);
        return myResponse;
    }

    /**
     * 修改角色权限
     * @param hasAuth 有权限的用户
     * @param noAuth 没权限的用户
     * @return
     */
    @RequestMapping("/upd-role-auth")
    @ResponseBody
    public MyResponse updRoleAuth(@RequestParam(value="hasAuth[]",required=false) String[] hasAuth, @RequestParam(value="noAuth[]",required=false)String[] noAuth){
        // Every listed user's role rows are deleted first. Then role code "001" is inserted for
        // each hasAuth user, so users listed only in noAuth end up without it.
        String[] all =  ArrayUtils.addAll(hasAuth, noAuth);
        empUserRoleDao.delUserRoleByIds(all);
        if(null != hasAuth){
            for(String name:hasAuth){
                UserRole userRole = new UserRole();
                userRole.setRoleCode("001");
                userRole.setUserCode(name);
                empUserRoleDao.insert(userRole);
            }
        }
        // Each listed user's cache is cleared so the new roles apply at once; codes with no user
        // are skipped.
        for(String name:all){
            User u = userService.get(name);
            if(ObjectUtils.anyNotNull(u)){
                UserUtils.clearCache(userService.get(name));
            }
        }
        return outputSuccess();
    }


    /**
     * 绑定openid
     * @param userCode 用户号
     * @param openid 微信openid
     * @return
     */
    @RequestMapping("/bind-wechat")
    @ResponseBody
    @Transactional
    public MyResponse bind(@RequestParam("userCode") String userCode,
                           @RequestParam("openid") String openid) throws Exception {

        // Both userCode and openid arrive DES-encoded with the login secret key and are decoded
        // before use.
        String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
        userCode = DesUtils.decode(userCode, secretKey);
        User user = UserUtils.get(userCode);
        // An account that already has an openid cannot be bound again until it is unbound.
        if(StringUtils.isNotEmpty(user.getWxOpenid())){
            return outputError(1,"绑定失败，该账号已绑定别的微信号！");
        }
        System.err.println(openid);
        openid = DesUtils.decode(openid,secretKey);
        // The openid lookup is scoped by user type: "1" for estate users and "0" for all others.
        // If the openid is already bound to another user of that type, it moves: with openid X on
        // employee A, binding X to employee B clears A's openid first.
        String userType = "0";
        if("estate".equals(user.getUserType()))
            userType = "1";
        User u = userExtraDao.findByWxOpenid(openid,userType);
        if(ObjectUtils.anyNotNull(u)){
            u.setWxOpenid(null);
            userService.update(u);
        }
        System.err.println("openid====start");
        System.err.println(openid);
        System.err.println("openid====end");
        user.setWxOpenid(openid);
        userService.update(user);

        return outputSuccess(user);
    }

    /**
     * 解除绑定微信openid
     * @param loginCode 登陆用户名
     * @return
     */
    @RequestMapping("/unbind-wechat")
    @ResponseBody
    public MyResponse unbind(@RequestParam("loginCode")String loginCode){
        // An empty loginCode is ignored, and success is returned either way.
        if(StringUtils.isNotEmpty(loginCode)){
            userExtraDao.clearWxOpenidByLoginCode(loginCode);
        }
        return outputSuccess();
    }

    /**
     * 部门列表
     * @return
     */
    @RequestMapping("/offices")
    @ResponseBody
    public MyResponse offices(){
        // Offices are filtered by extendS1 equal to "1" and by office_code in the offices of the
        // caller's data scope.
        Office office = new Office();
        Extend extend = new Extend();
        extend.setExtendS1("1");
        office.setExtend(extend);
        List<String> officeCodes = userDataScopeService.getOffices();
        office.getSqlMap().getWhere().and("office_code", QueryType.IN, officeCodes);
        List<Office> list = officeService.findList(office);
        return outputSuccess(list);
    }

    /**
     * An empty plate means the visit has no car and sets hasCar to 0. If the record was waiting on
     * estate review (AdminPass), it moves straight to EstatePass and the visitor is sent the SMS;
     * an SMS failure is only printed and the update still happens. A non-empty plate sets hasCar
     * to 1 without changing the status. The result is returned as a rendered string, not a
     * MyResponse.
     */
    @RequestMapping("/upd-car")
    @ResponseBody
    public String updCar(@RequestParam(value="record_id",required=true)String recordId,
                         @RequestParam(value="car_plate",required=true)String carPlate){
        VisitRecords v = new VisitRecords();
        v.setId(recordId);
        VisitRecords visitRecords = visitRecordsDao.get(v);
        if(ObjectUtils.anyNotNull(visitRecords)){
            if("".equals(carPlate)){//修改成空牌号，无车牌
                if(RecordStatus.getRecordStatusAdminPass() == visitRecords.getRecordStatus()){//已经处于物业存在待审核的记录且变更成无车牌，则直接变成物业审核通过
                    visitRecords.setRecordStatus(RecordStatus.getRecordStatusEstatePass());
                    try {
                        sendUtil.sendTempMms(visitRecords.getVisitors().getPhone(),BusinessUtils.getMmsJsonString(visitRecords),false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                visitRecords.setHasCar(0);
            }else{
                visitRecords.setHasCar(1);
            }
            visitRecords.setCarPlate(carPlate);
            visitRecordsDao.update(visitRecords);
            return renderResult("true","恭喜你， 车牌号修改成功！");
        }else{
            return renderResult("false","抱歉， 车牌号修改失败！无指定邀约记录。");
        }
    }


}
