package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 后台操作日志Entity
 * Reads the system log table that every admin request is logged to; create_by holds the login
 * code of the account that made the request.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="js_sys_log", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="log_type", attrName="logType", label="log_type", comment="日志类型"),
		@Column(name="log_title", attrName="logTitle", label="log_title", comment="日志标题"),
		@Column(name="create_by", attrName="createBy", label="create_by", comment="操作账号"),
		@Column(name="create_by_name", attrName="createByName", label="create_by_name", comment="操作人"),
		@Column(name="create_date", attrName="createDate", label="create_date", comment="操作时间"),
		@Column(name="request_uri", attrName="requestUri", label="request_uri", comment="请求地址"),
		@Column(name="remote_addr", attrName="remoteAddr", label="remote_addr", comment="客户端IP"),
	}, orderBy="a.create_date DESC"
)
public class AdminLog extends DataEntity<AdminLog> {

	private static final long serialVersionUID = 1L;

	private String logType;			// 日志类型
	private String logTitle;		// 日志标题
	private String createBy;		// 操作账号
	private String createByName;	// 操作人
	private String requestUri;		// 请求地址
	private String remoteAddr;		// 客户端IP

	public AdminLog() {
		super();
	}
}
