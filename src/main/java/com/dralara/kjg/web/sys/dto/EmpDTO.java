package com.dralara.kjg.web.sys.dto;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 新增员工（人脸注册）请求：来自第三方接口（JSON 请求体）或后台照片上传
 */
@Data
public class EmpDTO {

	/**
	 * 员工ID，由服务端生成
	 */
	private String id;

	/**
	 * 接入方appId
	 */
	@NotBlank(message = "Parameter appId is required")
	private String appId;

	/**
	 * 人脸图片（base64，可带 data:image/...;base64, 前缀）
	 */
	@NotBlank(message = "Parameter base64Image is required")
	private String base64Image;

	/**
	 * 姓名
	 */
	@NotBlank(message = "Parameter realName is required")
	private String realName;

	/**
	 * 机构编码，为空时使用默认机构
	 */
	private String officeCode;

	/**
	 * 手机号
	 */
	private String phoneNumber;

	/**
	 * 职务
	 */
	private String title;
}
