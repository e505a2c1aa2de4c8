package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 识别/验证记录Entity
 * One pass reported by a device (face, card or QR) or by the car park for a visitor's car.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_check_records", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="device_id", attrName="deviceId", label="device_id", comment="设备ID"),
		@Column(name="gate_code", attrName="gateCode", label="gate_code", comment="闸机编码"),
		@Column(name="user_id", attrName="userId", label="user_id", comment="员工ID"),
		@Column(name="user_name", attrName="userName", label="user_name", comment="姓名", queryType=QueryType.LIKE),
		@Column(name="card_no", attrName="cardNo", label="card_no", comment="卡号"),
		@Column(name="access_code", attrName="accessCode", label="access_code", comment="访客通行码"),
		@Column(name="direction", attrName="direction", label="direction", comment="方向：1进/上班，2出/下班"),
		@Column(name="auth_mode", attrName="authMode", label="auth_mode", comment="验证方式：0人脸，1刷卡，2其他，3车辆"),
		@Column(name="auth_ok", attrName="authOk", label="auth_ok", comment="验证结果：1通过，0未通过，2其他"),
		@Column(name="face_score", attrName="faceScore", label="face_score", comment="人脸比对分数"),
		@Column(name="user_img_path", attrName="userImgPath", label="user_img_path", comment="抓拍照片"),
		@Column(name="check_time", attrName="checkTime", label="check_time", comment="通行时间"),
	}, orderBy="a.check_time DESC"
)
public class CheckRecords extends DataEntity<CheckRecords> {

	private static final long serialVersionUID = 1L;

	private String deviceId;		// 设备ID
	private String gateCode;		// 闸机编码
	private String userId;			// 员工ID
	private String userName;		// 姓名
	private String cardNo;			// 卡号
	private String accessCode;		// 访客通行码
	private Integer direction;		// 方向
	private Integer authMode;		// 验证方式
	private Integer authOk;			// 验证结果
	private Double faceScore;		// 人脸比对分数
	private String userImgPath;		// 抓拍照片
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date checkTime;			// 通行时间

	// Query range on check_time, not mapped.
	private String startDate;
	private String endDate;

	public CheckRecords() {
		super();
	}

	/**
	 * A negative mode means "any mode" in a query, so it reads as null and adds no condition.
	 */
	public Integer getAuthMode() {
		return authMode != null && authMode < 0 ? null : authMode;
	}

	/**
	 * A negative result means "any result" in a query, so it reads as null and adds no condition.
	 */
	public Integer getAuthOk() {
		return authOk != null && authOk < 0 ? null : authOk;
	}
}
