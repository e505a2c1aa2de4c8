/*
 * Maps one door-password report to the password log table. It left-joins the device table on
 * location_id, so each row carries its Device. Rows are listed newest report first.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备开门密码日志Entity
 * location_id holds the reporting device's id (Device.id), as FaceHistory does.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_password_log", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="location_id", attrName="device.id", label="location_id", comment="设备"),
		@Column(name="pass", attrName="pass", label="pass", comment="开门密码"),
		@Column(name="log_time", attrName="logTime", label="log_time", comment="上报时间"),
	}, joinTable = {
		@JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Device.class, alias = "d", on = "d.id = a.location_id",
				columns = {
						@Column(includeEntity = Device.class),
				}),
	}, orderBy="a.log_time DESC"
)
public class PasswordLog extends DataEntity<PasswordLog> {

	private static final long serialVersionUID = 1L;

	// Only device.id is stored, in location_id. The other Device fields come from the join and
	// stay null on a row with no matching device.
	private Device device;			// 设备
	private String pass;			// 开门密码
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date logTime;			// 上报时间

	public PasswordLog() {
		// Delegates to the id constructor with null, so a new entry starts without an id.
		this(null);
	}

	public PasswordLog(String id) {
		super(id);
	}
}
