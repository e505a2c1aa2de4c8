/*
 * Maps one command sent to a device: device id, command name, payload and send time. It also
 * carries the database-assigned autoId that reply records point back to.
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
 * 设备下发指令日志Entity
 * auto_id is the number the database gives each command; the reply log refers to it.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_command_log", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="auto_id", attrName="autoId", label="auto_id", comment="指令序号（自增）"),
		@Column(name="device_id", attrName="deviceId", label="device_id", comment="设备ID"),
		@Column(name="cmd", attrName="cmd", label="cmd", comment="指令"),
		@Column(name="content", attrName="content", label="content", comment="下发内容"),
		@Column(name="created_at", attrName="createdAt", label="created_at", comment="下发时间"),
	}, orderBy="a.created_at DESC"
)
public class CommandLog extends DataEntity<CommandLog> {

	private static final long serialVersionUID = 1L;

	// Neither constructor sets it; the value the database assigns is what
	// CommandReturnLog.commandId holds.
	private Integer autoId;			// 指令序号
	private String deviceId;		// 设备ID
	private String cmd;				// 指令
	private String content;			// 下发内容
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date createdAt;			// 下发时间

	public CommandLog() {
		super();
	}

	// Builds an entry for a command just sent; id and autoId are not set here.
	public CommandLog(String deviceId, String cmd, String content, Date createdAt) {
		super();
		this.deviceId = deviceId;
		this.cmd = cmd;
		this.content = content;
		this.createdAt = createdAt;
	}
}
