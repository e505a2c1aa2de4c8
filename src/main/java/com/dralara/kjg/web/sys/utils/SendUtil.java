/*
 * Sends visitor, registration and ticket notifications over two channels: Alibaba Cloud SMS and
 * WeChat official-account messages. Each SMS method builds a new SMS client from
 * SendMmsProperties, then picks a signature and template. Visit and registration messages go
 * through WxMpService and always use the first configured account. Ticket messages are instead
 * posted as a multipart form, through OkHttp, to a configured URL. The sendTo… methods resolve a
 * recipient's openid, build the front-end link, title and remark, and delegate to those senders; a
 * missing openid becomes a WxErrorException.
 */
package com.dralara.kjg.web.sys.utils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.dysmsapi20170525.Client;
import com.aliyun.dysmsapi20170525.models.SendSmsRequest;
import com.aliyun.dysmsapi20170525.models.SendSmsResponse;
import com.aliyun.teaopenapi.models.Config;
import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.modules.sys.entity.User;
import com.dralara.kjg.web.config.SendMmsProperties;
import com.dralara.kjg.web.config.WxMpProperties;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketsRecord;
import com.dralara.kjg.web.sys.entity.Tourist;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.service.TicketSessionService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.kefu.WxMpKefuMessage;
import me.chanjar.weixin.mp.bean.template.WxMpTemplateData;
import me.chanjar.weixin.mp.bean.template.WxMpTemplateMessage;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 短信与微信消息发送工具
 */
@Component
public class SendUtil {
    /**
     * Used for template messages in the visit and registration senders and for customer-service
     * text messages; ticket messages bypass it.
     */
    @Autowired
    private final WxMpService wxService;
    @Autowired
    private WxMpProperties wxMpProperties;
    /**
     * Source of the SMS access key, endpoint, both signature names and every template code used by
     * the three SMS methods.
     */
    @Autowired
    private SendMmsProperties sendMmsProperties;
    /**
     * Supplies the session list that sendWxTemplateMsg searches to describe a ticket's session.
     */
    @Autowired
    private TicketSessionService ticketSessionService;


    /** 用户类型：普通用户 */
    public static final int TYPE_USER = 1;
    /** 用户类型：企业管理员 */
    public static final int TYPE_COMPANY_MGR = 2;
    /** 用户类型：物业管理员 */
    public static final int TYPE_ESTATE = 3;

    /** 网络预约消息推送类型：下单 */
    public static final int TYPE_ADD = 1;
    /** 网络预约消息推送类型：退订 */
    public static final int TYPE_REFUND = 2;
    /** 网络预约消息推送类型：确认 */
    public static final int TYPE_CONFIRMED = 3;

    /**
     * 访客模板短信发送
     * @param phone
     * @param paramStr
     * @param hasCar 是否开车
     * @return
     * @throws Exception
     */
    public SendSmsResponse sendTempMms(String phone, String paramStr, boolean hasCar) throws Exception {
        // Credentials and endpoint are read on every call, so changed properties take effect on
        // the next send without rebuilding anything.
        Config config = new Config()
                // 您的AccessKey ID
                .setAccessKeyId(sendMmsProperties.getAccessKeyId())
                // 您的AccessKey Secret
                .setAccessKeySecret(sendMmsProperties.getAccessKeySecrect());
        // 访问的域名
        config.endpoint = sendMmsProperties.getEndpoint();
        Client client = new Client(config);
        // The visitor signature is used here; hasCar only switches between the car template and
        // the plain one, while paramStr is passed through unchanged as the template's JSON
        // parameters.
        SendSmsRequest sendSmsRequest = new SendSmsRequest()
                .setPhoneNumbers(phone)
                .setSignName(sendMmsProperties.getSignNameVisitor())
                .setTemplateCode(hasCar?sendMmsProperties.getCarTemplate():sendMmsProperties.getTemplate())
                .setTemplateParam(paramStr);
        // The response is returned as is, so callers must inspect it for the provider's status
        // themselves.
        return client.sendSms(sendSmsRequest);
    }

    /**
     * 固定短信发送
     * @param phone
     * @param paramStr
     * @return
     * @throws Exception
     */
    public SendSmsResponse sendTempMmsFixed(String phone, String paramStr) throws Exception {
        Config config = new Config()
                // 您的AccessKey ID
                .setAccessKeyId(sendMmsProperties.getAccessKeyId())
                // 您的AccessKey Secret
                .setAccessKeySecret(sendMmsProperties.getAccessKeySecrect());
        // 访问的域名
        config.endpoint = sendMmsProperties.getEndpoint();
        Client client = new Client(config);
        // Same credentials and visitor signature as sendTempMms, but always the fixed template,
        // with no car variant.
        SendSmsRequest sendSmsRequest = new SendSmsRequest()
                .setPhoneNumbers(phone)
                .setSignName(sendMmsProperties.getSignNameVisitor())
                .setTemplateCode(sendMmsProperties.getFixedTemplate())
                .setTemplateParam(paramStr);
        return client.sendSms(sendSmsRequest);
    }

    /**
     * sendTempMmsCode
     * @param phone
     * @param code
     * @return
     * @throws Exception
     */
    public SendSmsResponse sendTempMmsCode(String phone, String code) throws Exception {
        // Unlike the two visitor methods, this one signs with the general signature rather than
        // the visitor one.
        Config config = new Config()
                // 您的AccessKey ID
                .setAccessKeyId(sendMmsProperties.getAccessKeyId())
                // 您的AccessKey Secret
                .setAccessKeySecret(sendMmsProperties.getAccessKeySecrect());
        // 访问的域名
        config.endpoint = sendMmsProperties.getEndpoint();
        Client client = new Client(config);
        // 签名短信模板中的变量 转换为json 字符串 {"code":"1234"}
        JSONObject json = new JSONObject();
        // The template expects a single variable named code, so the caller's value is wrapped as
        // {"code": value} rather than passed as raw JSON.
        json.put("code",code);

        SendSmsRequest sendSmsRequest = new SendSmsRequest()
                .setPhoneNumbers(phone)
                .setSignName(sendMmsProperties.getSignName())
                .setTemplateCode(sendMmsProperties.getCodeTemplate()).setTemplateParam(json.toJSONString());
        return client.sendSms(sendSmsRequest);
    }

    /**
     * Reads the keys openid, title, name, num, has_car and car_plate from the map. All except num
     * are cast to String, so those must hold strings or null. num goes through String.valueOf, so
     * a number works and a missing value becomes "null".
     */
    public String sendWxTemplateAudit(Map map) throws WxErrorException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        WxMpProperties.MpConfig mpConfig = wxMpProperties.getConfigs().get(0);
        WxMpTemplateMessage templateMessage = WxMpTemplateMessage.builder()
                .toUser((String)map.get("openid"))
                .templateId(mpConfig.getAuditTemplateId())
                .url(mpConfig.getUrl()+"?type=1&redirect=")
                .build();

        templateMessage.addData(new WxMpTemplateData("first", (String)map.get("title"), "#FF00FF"))
                .addData(new WxMpTemplateData("keyword1", (String)map.get("name"), "#000"))
                .addData(new WxMpTemplateData("keyword2", String.valueOf(map.get("num")), "#000"))
                .addData(new WxMpTemplateData("keyword3",(String) map.get("has_car"), "#000"))
                .addData(new WxMpTemplateData("keyword4", (String)map.get("car_plate"), "#000"))
                .addData(new WxMpTemplateData("keyword5", dateFormat.format(new Date()), "#000"))
        ;

        return wxService.getTemplateMsgService().sendTemplateMsg(templateMessage);
    }
    public String sendWxTemplateAudit(String title, String openid, VisitRecords vr, String url, int type) throws WxErrorException {
        // Sends with an empty remark line.
        return sendWxTemplateAudit(title,openid,vr,url,"",type);
    }
    /**
     * sendWxTemplateAudit
     * @param title
     * @param openid
     * @param vr
     * @param url
     * @param remark
     * @param type
     * @return
     * @throws WxErrorException
     */
    public String sendWxTemplateAudit(String title, String openid, VisitRecords vr, String url, String remark, int type) throws WxErrorException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        WxMpProperties.MpConfig mpConfig = wxMpProperties.getConfigs().get(0);
        WxMpTemplateMessage templateMessage = WxMpTemplateMessage.builder()
                .toUser(openid)
                .templateId(mpConfig.getAuditTemplateId())
                .url(mpConfig.getUrl()+"?type="+type+"&redirect="+url)
                .build();

        templateMessage.addData(new WxMpTemplateData("first", title, "#FF00FF"))
                .addData(new WxMpTemplateData("keyword1", vr.getVisitors().getName(), "#000"))
                .addData(new WxMpTemplateData("keyword2", vr.getVisitors().getPhone(), "#000"))
                .addData(new WxMpTemplateData("keyword3", vr.getHasCarCn(), "#000"))
                .addData(new WxMpTemplateData("keyword4", vr.getReason(), "#000"))
                .addData(new WxMpTemplateData("keyword5", dateFormat.format(vr.getVisitTimeCommon()), "#000"))
                .addData(new WxMpTemplateData("remark", remark, "#000"))
        ;

        return wxService.getTemplateMsgService().sendTemplateMsg(templateMessage);
    }

    /**
     * Builds the ticket message itself and posts it as form fields to the configured
     * templateSendUrl, rather than sending it through wxService. The return value is always an
     * empty string.
     */
    public String sendWxTemplateMsg(Integer type,String title, String openid,
                                    TicketsRecord ticketsRecord, String url, String remark) throws WxErrorException {

        WxMpProperties.MpConfig mpConfig = wxMpProperties.getConfigs().get(0);

        List<TicketSession> sessions = ticketSessionService.getSessions();
        String sessionStr = "";
        for (int i = 0; i < sessions.size(); i++) {
            TicketSession ts = sessions.get(i);
            // Session ids are compared as integers, and the loop stops at the first match. If
            // nothing matches, sessionStr stays empty and the form field three is sent blank.
            if (Integer.valueOf(ts.getId()).equals(Integer.valueOf(ticketsRecord.getSessionId()))) {
                // substring(0, 5) keeps hours and minutes. For example, a start of 09:00:00 and an
                // end of 11:30:00 give name(09:00~11:30). Both times must be at least five
                // characters long.
                sessionStr= (sessionStr + ts.getSessionName() + "("
                + ts.getStartTime().substring(0, 5) + "~"
                + ts.getEndTime().substring(0, 5) + ")");
                break;
            }
        }
        String templateId = mpConfig.getPushMsgTemplateId();

        // type 3 selects the confirmation template and 2 selects the refund template. Any other
        // value, including 1 (TYPE_ADD), keeps the push template.
        if (TYPE_CONFIRMED == type) {
            templateId = mpConfig.getConfirmMsgTemplateId();
        } else if (TYPE_REFUND == type) {
            templateId = mpConfig.getRefundMsgTemplateId();
        }


        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The field names openid, url, templateId, first, second, three, four and five are what
        // the receiving endpoint reads. The link here has only a redirect parameter, with no type.
        // The visit date goes out as yyyy-MM-dd.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("openid", openid)
                .addFormDataPart("url", mpConfig.getUrl()+"?redirect="+url)
                .addFormDataPart("templateId", templateId)
                .addFormDataPart("first", title)
                .addFormDataPart("second", DateUtils.formatDate(ticketsRecord.getVisitDate(), "yyyy-MM-dd"))
                .addFormDataPart("three", sessionStr)
                .addFormDataPart("four", String.valueOf(ticketsRecord.getTouristCount()))
                .addFormDataPart("five",remark)
                .build();
        Request request = new Request.Builder()
                .url(mpConfig.getTemplateSendUrl())
                .method("POST", body)
                .build();
        // An IOException is only printed, so a failed post still returns normally. The answer is
        // not read, only closed so that its connection is given back.
        try {
            client.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Callers cannot tell from this value whether the post reached the endpoint.
        return "";
    }

    /**
     * 注册审核
     * @param title
     * @param openid
     * @param remark
     * @return
     */
    public String sendWxTemplateAudit(String title, String openid, Emp emp, String url, String remark) throws WxErrorException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        WxMpProperties.MpConfig mpConfig = wxMpProperties.getConfigs().get(0);
        WxMpTemplateMessage templateMessage = WxMpTemplateMessage.builder()
                .toUser(openid)
                .templateId(mpConfig.getRegAuditTemplateId())
                .url(mpConfig.getUrl()+"?type=1&redirect="+url)
                .build();

        templateMessage.addData(new WxMpTemplateData("first", title, "#FF00FF"))
                .addData(new WxMpTemplateData("keyword1", emp.getRealName(), "#000"))
                .addData(new WxMpTemplateData("keyword2", emp.getPhoneNumber(), "#000"))
                .addData(new WxMpTemplateData("keyword3",dateFormat.format(emp.getRegisterTime()) , "#000"))
                .addData(new WxMpTemplateData("remark", remark, "#000"))
        ;

        return wxService.getTemplateMsgService().sendTemplateMsg(templateMessage);
    }


    /**
     * 发送公众号客服消息
     * 发送公众号 客服文本消息给指定的openId的用户
     * @param openid
     * @param content
     * @return 如果发送成功  返回true
     */
    @Deprecated
    public boolean sendWxTextMsg(String openid, String content) throws WxErrorException {
        // Sends a plain customer-service text instead of a template message. The boolean comes
        // straight from the WeChat service call.
        WxMpKefuMessage wxMpKefuMessage = WxMpKefuMessage.TEXT()
                .toUser(openid).content(content)
                .build();

        return wxService.getKefuService().sendKefuMessage(wxMpKefuMessage);
    }

    /**
     * 向单个用户发送审核提醒
     * @param user
     * @param title
     * @param vr
     * @throws WxErrorException
     */
    public void sendToUser(User user,String title, VisitRecords vr,int type) throws WxErrorException {
        // The openid decides the path. Without one, nothing is sent and an exception is thrown
        // instead.
        String tmpOpenid = user.getWxOpenid();//转发用户的openid
        if (StringUtils.isNotEmpty(tmpOpenid)) {
            String url = "";
            // TYPE_USER links to the user's own visits; any other type links to the
            // pending-approval list.
            if (type == TYPE_USER) {
                url = Global.getFrontPath()+"/wx/visit/my-visit";
            }else{
                url = Global.getFrontPath()+"/wx/visit/my-audit/2";//待审批记录
            }
            // The link's type parameter is always 1 here, whatever user type the caller passed.
            sendWxTemplateAudit(title, tmpOpenid, vr, url,1);
        }else {
            String str="";
            // The error message depends on userType: estate and employee get administrator
            // wording, and everyone else is treated as the inviter.
            if ("estate".equals(user.getUserType())){
                str="物业管理员("+user.getLoginCode()+")未绑定微信号，发送审核消息失败";
            }else if ("employee".equals(user.getUserType())){
                str="公司管理员("+user.getLoginCode()+")未绑定微信号，发送审核消息失败";
            }else {
                str="邀约人("+user.getLoginCode()+")未绑定微信号，发送通知消息失败";
            }
            throw new WxErrorException(str);
        }
    }

    /**
     * Users without an openid are skipped and counted. A send failure is collected and the next
     * user is tried; the collected failures are thrown only when the send failed for every user in
     * the list.
     */
    public void sendToList(List<User> list, String title, VisitRecords vr) throws WxErrorException {
        // Each counter is compared against the list size after the loop, so every user must be
        // classified as sent, failed or unbound.
        int count=list.size();
        int failed=0;
        int unbound=0;
        String error="";
        for (User item : list) {
            String tmpOpenid = item.getWxOpenid();//转发用户的openid
            if (StringUtils.isNotEmpty(tmpOpenid)) {
                 try {
                     String url = Global.getFrontPath()+"/wx/visit/my-audit/2";//待审批列表
                     // Each bound user gets the same pending-approval link, with type=2 in the
                     // query.
                     sendWxTemplateAudit(title, tmpOpenid, vr, url,2);
                 } catch (WxErrorException e) {
                     failed++;
                     error += item.getLoginCode()+":"+e.getMessage()+";";
                 }
            } else {
                unbound++;
            }
        }
        // With three users, one unbound and two failing, neither count equals 3, so no exception
        // is thrown. With an empty list, count is 0, so the first check throws with an empty
        // message.
        if (failed == count) throw new WxErrorException(error);
        if (unbound == count) throw new WxErrorException("物业管理员均未绑定微信号，发送推送消息失败");

    }

    public void sendRegToUser(User user,String title, Emp emp,Object type) throws WxErrorException {
        String tmpOpenid = user.getWxOpenid();//转发用户的openid
        if (StringUtils.isNotEmpty(tmpOpenid)) {
            String url = "";
            // anyNotNull rules out null before the cast. A null type, or any value other than 1 or
            // 2, leaves url empty, so the link ends in redirect= with nothing after it.
            if (ObjectUtils.anyNotNull(type)&&(int)type==TYPE_USER) {
                url = Global.getFrontPath()+"/wx/visit/my-visit";
            }else if (ObjectUtils.anyNotNull(type)&&(int)type==TYPE_COMPANY_MGR) {
                url = Global.getFrontPath()+"/wx/visit/my-audit/1";
            }
            // Delegates to the registration overload with an empty remark.
            sendWxTemplateAudit(title, tmpOpenid, emp, url,"");
        }else {
            String str="";
            // Same message choice as sendToUser, except the fallback names a registered employee
            // rather than an inviter.
            if ("estate".equals(user.getUserType())){
                str="物业管理员("+user.getLoginCode()+")未绑定微信号，发送审核消息失败";
            }else if ("employee".equals(user.getUserType())){
                str="公司管理员("+user.getLoginCode()+")未绑定微信号，发送审核消息失败";
            }else {
                str="注册员工("+user.getLoginCode()+")未绑定微信号，发送通知消息失败";
            }
            throw new WxErrorException(str);
        }
    }

    /**
     * Picks the link, title and remark from the ticket type and the group flag, then hands the
     * ticket record on to sendWxTemplateMsg. A missing tourist or openid throws instead of
     * sending.
     */
    public void sendToTourist(TicketsRecord tr,Integer type) throws WxErrorException {
        Tourist tourist = tr.getTourist();
        if (null != tourist) {
            String openid = tourist.getTouristOpenid();
            // 长度超过30的openid为加密存储，需先解密
            if (openid != null && openid.length() > 30) {
                String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
                openid = DesUtils.decode(openid, secretKey);
            }

            if (StringUtils.isNotEmpty(openid)) {
                String url = Global.getFrontPath()+"/ticket/qr";
                String remark = "请按约定准时游览，如您无法到馆，请于开馆6小时前取消预约。累计1月超过3次预约未到访者，1个月内将无法再次预约，馆内参观须全程佩戴口罩。感谢预定，祝您游览愉快！";

                String doorTicket = "门票";
                String title = "恭喜您，预定" + doorTicket + "成功！";

                // The group defaults are applied first, so the refund and confirm branches below
                // override them.
                if (Tourist.TYPE_TOURIST_GROUP == tr.getTouristType()) {
                    doorTicket = "团体门票";
                    title = "恭喜您，预定团体门票成功！";
                    remark = "您好，团体门票需确认后方可使用，将有客服专员向您致电确认，请您注意接听！";
                }

                // The refund title reuses doorTicket, so a group refund names the group ticket in
                // its title.
                if (type==TYPE_REFUND) {
                    url = Global.getFrontPath()+"/ticket/past";
                    title = "您好，您预定的" + doorTicket + "退票成功！";
                    remark="感谢您的使用，期待您再次预定！";
                }

                // The confirm title always names a group ticket, whatever the record's tourist
                // type.
                if (type == TYPE_CONFIRMED) {
                    url = Global.getFrontPath()+"/ticket/past";
                    title = "您好，您预订的团体门票已被确认成功！";
                    remark = "请按约定准时游览，如您无法到馆，请于开馆6小时前取消预约。累计1月超过3次预约未到访者，1个月内将无法再次预约，馆内参观须全程佩戴口罩。感谢预定，祝您游览愉快！";
                }

                // type is passed through so that sendWxTemplateMsg can pick the matching template
                // id.
                sendWxTemplateMsg(type, title, openid, tr, url, remark);
            } else {
                throw new WxErrorException("游客未绑定微信号，发送消息失败！");
            }

        } else {
            throw new WxErrorException("未找到对应的游客信息！");
        }
    }

    /**
     * All four dependencies arrive through this constructor and are stored in the fields above.
     */
    public SendUtil(final WxMpService wxService, final WxMpProperties wxMpProperties,
                    final SendMmsProperties sendMmsProperties, final TicketSessionService ticketSessionService) {
        this.wxService = wxService;
        this.wxMpProperties = wxMpProperties;
        this.sendMmsProperties = sendMmsProperties;
        this.ticketSessionService = ticketSessionService;
    }
}
