/*
 * Integer response codes for this application, each tied by its ResponseMessage annotation to a
 * Chinese message template, added to the codes inherited from the common ResponseCode class. Codes
 * are grouped by leading digit rather than declared in numeric order. Several templates contain a
 * #p0# marker.
 */
package com.dralara.kjg.web.sys.constant;

import com.lenovo.nowgo.common.annotation.ResponseMessage;

public class ResponseCode extends com.lenovo.nowgo.common.constant.ResponseCode { 
	
	/**
	 * The 1xxx codes cover face publishing and fetching, and both failure templates carry the #p0#
	 * marker.
	 */
	@ResponseMessage(msg = "人脸下发成功")
	public static final Integer FACE_PUBLISH_SUCCESS = 1000;
	@ResponseMessage(msg = "人脸下发失败(#p0#)，请稍后重试！")
	public static final Integer FACE_PUBLISH_FAILURE = 1001;
	@ResponseMessage(msg = "人脸获取失败（#p0#）")
	public static final Integer FACE_FETCH_FAIL = 1004;
	/**
	 * The 2xxx codes report IC card publishing results.
	 */
	@ResponseMessage(msg = "IC卡下发成功")
	public static final Integer CARD_PUBLISH_SUCCESS = 2000;
	@ResponseMessage(msg = "IC卡下发失败(#p0#)")
	public static final Integer CARD_PUBLISH_FAILURE = 2001; 
	/**
	 * Codes 4001 to 4003 reject missing or unusable input: card number and face data both empty,
	 * face feature extraction failed, and phone numbers all empty.
	 */
	@ResponseMessage(msg = "卡号和人脸数据不能全为空")
	public static final Integer PARAMS_NOT_EXISTED = 4001;
	@ResponseMessage(msg = "人脸特征值提取失败")
	public static final Integer FACE_DETECT_FAILURE = 4002;
	@ResponseMessage(msg = "数据手机号不能全为空")
	public static final Integer PARAM_PHONE_NOT_EXISTED = 4003;


	/**
	 * The 3xxx codes concern device, account, employee and office records; 3009 is declared before
	 * 3008.
	 */
	@ResponseMessage(msg = "该ID已存在记录")
    public static final Integer PARAM_ID_EXIST_RECORD = 3001;
    @ResponseMessage(msg = "该SN码已存在记录")
    public static final Integer PARAM_SN_EXIST_RECORD = 3002;
    @ResponseMessage(msg = "该ID对应设备未被激活")
    public static final Integer DEVICE_NOT_ACTIVATED = 3003;
    @ResponseMessage(msg = "该ID对应设备已被激活")
    public static final Integer DEVICE_ALREADY_ACTIVATE = 3005;
    @ResponseMessage(msg = "对应ID无指定设备")
    public static final Integer DEVICE_NOT_FOUND = 3006;
    @ResponseMessage(msg = "对应ID无指定账户")
    public static final Integer USER_NOT_FOUND = 3007;
    @ResponseMessage(msg = "对应ID无指定员工")
    public static final Integer EMP_NOT_FOUND = 3009;
    @ResponseMessage(msg = "指定员工未查到其公司")
    public static final Integer USER_OFFICE_NOT_FOUND = 3008;
    @ResponseMessage(msg = "您所在的公司已存在管理账户")
    public static final Integer OFFICE_MGR_EXISTED = 3010;

    /**
     * Code 3004 is the not-found counterpart of 3001, declared apart from the rest of its group,
     * and its message starts with the #p0# marker.
     */
    @ResponseMessage(msg = "(#p0#)该ID不存在设备记录")
    public static final Integer PARAM_ID_NOT_EXIST_RECORD = 3004;

    /**
     * Code 4004 follows 4001 to 4003 numerically but marks a failed authentication rather than bad
     * input.
     */
    @ResponseMessage(msg = "非法请求，认证未通过")
    public static final Integer AUTH_NOT_PASS = 4004;

    /**
     * Code 506 is the only three-digit code here and reports a failed server response with a #p0#
     * detail.
     */
    @ResponseMessage(msg = "服务器响应失败，#p0#")
    public static final Integer REQUEST_OCCUR_EXCEPTION = 506;

    /**
     * Codes 5001 to 5014 cover application review status, QR code validity, usage limits, the
     * check-in time window, and parameter and verification code errors.
     */
    @ResponseMessage(msg = "该申请未被审核通过")
    public static final Integer RECORD_NOT_PASS = 5001;
    @ResponseMessage(msg = "该申请待审核")
    public static final Integer RECORD_NEED_PASS = 5002;
    @ResponseMessage(msg = "非今天可用")
    public static final Integer QRCODE_NOT_TODAY_USED = 5003;
    @ResponseMessage(msg = "非法或不存在")
    public static final Integer QRCODE_INVALID = 5004;
    @ResponseMessage(msg = "非法请求或参数列表错误(#p0#)")
    public static final Integer CHECK_PARAMS_ERROR = 5005;
    @ResponseMessage(msg = "(#p0#)参数类型错误")
    public static final Integer PARAMS_TYPE_ERROR = 5006;
    @ResponseMessage(msg = "验证码输入错误，(#p0#)")
    public static final Integer PARAMS_MMS_CODE_ERROR = 5007;
    @ResponseMessage(msg = "该员工信息已有新的更新，请刷新后重新操作")
    public static final Integer USER_INFO_HAS_CHANGED = 5008;

    @ResponseMessage(msg = "该员工已修改其所属公司，您无需审核其信息")
    public static final Integer USER_OFFICE_HAS_CHANGED = 5009;

    @ResponseMessage(msg = "参数列表不合规范错误")
    public static final Integer CHECK_PARAMS_RULE_ERROR = 5010;

    @ResponseMessage(msg = "状态非法(#p0#)")
    public static final Integer QRCODE_STATUS_INVALID = 5011;

    @ResponseMessage(msg = "已达到最多使用次数")
    public static final Integer QRCODE_USED_TIMES_LIMITED = 5012;

    @ResponseMessage(msg = "未到检票时间")
    public static final Integer QRCODE_USED_NOT_READY = 5013;

    @ResponseMessage(msg = "已过检票时间")
    public static final Integer QRCODE_USED_TIME_PAST = 5014;
    
    /**
     * Code 6001 reports that the venue is closed on the current day.
     */
    @ResponseMessage(msg = "场馆当日闭馆")
    public static final Integer MUSEUM_CLOSE_DAY = 6001;



}
