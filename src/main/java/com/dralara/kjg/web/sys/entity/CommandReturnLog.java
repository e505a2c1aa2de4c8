/*
 * Maps a device's reply to a logged command: command name, device id, result code and reply time.
 * Its commandId points back to CommandLog.autoId, so a request and its answer can be paired.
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
 * 设备返回指令日志Entity
 * The answer the command bridge gave to one logged command (command_id = CommandLog.autoId).
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_command_return_log", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="cmd", attrName="cmd", label="cmd", comment="指令"),
		@Column(name="device_id", attrName="deviceId", label="device_id", comment="设备ID"),
		@Column(name="command_id", attrName="commandId", label="command_id", comment="指令序号"),
		@Column(name="res_code", attrName="resCode", label="res_code", comment="返回码"),
		@Column(name="created_at", attrName="createdAt", label="created_at", comment="返回时间"),
	}, orderBy="a.created_at DESC"
)
public class CommandReturnLog extends DataEntity<CommandReturnLog> {

	private static final long serialVersionUID = 1L;

	private String cmd;				// 指令
	private String deviceId;		// 设备ID
	// An int from the constructor is boxed here; entries built with the no-argument constructor
	// leave it null.
	private Integer commandId;		// 指令序号
	private String resCode;			// 返回码
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date createdAt;			// 返回时间

	public CommandReturnLog() {
		super();
	}

	// commandId is a primitive int, so passing a null Integer here throws NullPointerException on
	// unboxing.
	public CommandReturnLog(String cmd, String deviceId, int commandId, String resCode, Date createdAt) {
		super();
		this.cmd = cmd;
		this.deviceId = deviceId;
		this.commandId = commandId;
		this.resCode = resCode;
		this.createdAt = createdAt;
	}
}
