// Stand-in for the missing library (com.lenovo.nowgo.common): written from this project's callers.
package com.lenovo.nowgo.common.constant;

import com.lenovo.nowgo.common.annotation.ResponseMessage;

/**
 * The common response codes: 0 success, 7xxx access checks, 8xxx face engine and face
 * registration (the face engine answers with the CW_ codes in its "status"), 9xxx parameters,
 * data and files. Subclasses add their own codes in other ranges.
 */
public class ResponseCode {

	@ResponseMessage(msg = "操作成功")
	public static final Integer SUCCESS = 0;

	@ResponseMessage(msg = "未找到人脸识别设备(#p0#)")
	public static final Integer FACE_DEVICE_NOT_FOUND = 7001;
	@ResponseMessage(msg = "设备已停用")
	public static final Integer DEVICE_DISABLED = 7002;
	@ResponseMessage(msg = "该员工无权通行")
	public static final Integer NOT_ALLOW_EMP_ENTER = 7003;
	@ResponseMessage(msg = "陌生人禁止通行")
	public static final Integer NOT_ALLOW_STRANGER_ENTER = 7004;
	@ResponseMessage(msg = "不在通行有效期内")
	public static final Integer NOT_IN_VALIDATE_DATE = 7005;

	@ResponseMessage(msg = "人脸图片为空")
	public static final Integer CW_FACE_IMG_NULL = 8001;
	@ResponseMessage(msg = "图片中未检测到人脸")
	public static final Integer CW_FACE_IMG_NO_FACE = 8002;
	@ResponseMessage(msg = "人脸质量不合格，请重新拍摄")
	public static final Integer CW_FACE_NG = 8003;
	@ResponseMessage(msg = "该人脸未注册")
	public static final Integer CW_FACE_NO_REGISTER = 8004;
	@ResponseMessage(msg = "人脸库操作失败，请稍后重试")
	public static final Integer CW_FACE_SQL_FAIL = 8005;
	@ResponseMessage(msg = "人脸注册失败")
	public static final Integer REGISTER_FAIL = 8006;
	@ResponseMessage(msg = "该员工未注册")
	public static final Integer UNREGISTER = 8007;

	@ResponseMessage(msg = "参数错误(#p0#)")
	public static final Integer ILLEGAL_PARAMETER = 9001;
	@ResponseMessage(msg = "请求参数为空(#p0#)")
	public static final Integer JSON_PARAMETER_NULL = 9002;
	@ResponseMessage(msg = "数据不存在")
	public static final Integer DATA_NOT_EXISTS = 9003;
	@ResponseMessage(msg = "保存失败(#p0#)")
	public static final Integer SAVE_FAILED = 9004;
	@ResponseMessage(msg = "删除失败")
	public static final Integer DELETE_FAILURE = 9005;
	@ResponseMessage(msg = "文件格式错误")
	public static final Integer FILE_FORMAT_ERROR = 9101;
	@ResponseMessage(msg = "文件名称错误")
	public static final Integer FILE_NAME_ERROR = 9102;
	@ResponseMessage(msg = "文件不存在")
	public static final Integer FILE_NOT_FOUND = 9103;
	@ResponseMessage(msg = "文件上传失败")
	public static final Integer FILE_UPLOAD_FAIL = 9104;
}
