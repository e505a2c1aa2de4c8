/*
 * Maps one audit decision to an_audit_records. The type constants tell invitation audits from
 * registration audits, and a result of 1 passes while 0 fails. Remarks hold either a failure
 * reason or, for registrations, a numeric reason code that getRemarksCn turns into Chinese text.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 审核记录Entity
 * One row per audit decision: of a visit invitation (auditType 0, visitId set) or of an
 * employee's registration (auditType 1, empId and the audited face image set).
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="an_audit_records", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="audit_type", attrName="auditType", label="audit_type", comment="审核类型：0访客邀约，1注册"),
		@Column(name="result", attrName="result", label="result", comment="审核结果：0未通过，1通过"),
		@Column(name="visit_id", attrName="visitId", label="visit_id", comment="访客记录ID"),
		@Column(name="emp_id", attrName="empId", label="emp_id", comment="被审核员工ID"),
		@Column(name="emp_code", attrName="empCode", label="emp_code", comment="审核人账号"),
		@Column(name="audit_time", attrName="auditTime", label="audit_time", comment="审核时间"),
		@Column(name="face_image", attrName="faceImage", label="face_image", comment="被审核的人脸照片"),
		@Column(name="remarks", attrName="remarks", label="remarks", comment="未通过原因"),
	}, orderBy="a.audit_time DESC"
)
public class AuditRecords extends DataEntity<AuditRecords> {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_VISIT = 0;
	public static final int TYPE_REGISTER = 1;

	private Integer auditType;		// 审核类型
	private Integer result;			// 审核结果
	private String visitId;			// 访客记录ID
	private String empId;			// 被审核员工ID
	private String empCode;			// 审核人账号
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date auditTime;			// 审核时间
	private String faceImage;		// 被审核的人脸照片
	private String remarks;			// 未通过原因（注册审核时为原因代码）

	public AuditRecords() {
		super();
	}

	// Sets every mapped field except visitId, which stays null unless set afterwards.
	public AuditRecords(int auditType, int result, String empId, String empCode, Date auditTime, String faceImage, String remarks) {
		super();
		this.auditType = auditType;
		this.result = result;
		this.empId = empId;
		this.empCode = empCode;
		this.auditTime = auditTime;
		this.faceImage = faceImage;
		this.remarks = remarks;
	}

	/**
	 * 未通过原因的中文说明。注册审核的原因代码：0 为注册信息有误（账号被删除，需重新注册），
	 * 其他代码为人脸照片不合格（需重新上传）；不是代码的原因原样返回。
	 */
	public String getRemarksCn() {
		// Null gives an empty string; text that is not all digits, such as "12a", is returned
		// unchanged.
		if (remarks == null || !remarks.matches("\\d+")) {
			return remarks == null ? "" : remarks;
		}
		// Every numeric code other than "0" maps to the photo reason, so "7" and "00" both give
		// 人脸照片不合格.
		return "0".equals(remarks) ? "注册信息有误" : "人脸照片不合格";
	}
}
