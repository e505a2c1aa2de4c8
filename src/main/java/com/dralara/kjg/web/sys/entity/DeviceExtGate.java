/*
 * Maps one gate device's row in the project_device_ext_gate table, keyed by device_id, through the
 * JeeSite @Table column list. The row holds the gate's settings, status and latest event fields.
 * Callers set the fields through the setters, and the mapping reads and writes them. getJsonString
 * turns every field declared in this class into a flat JSON object of strings, with an empty
 * string for each null. That includes name and extTable, which are not among the mapped columns.
 */
package com.dralara.kjg.web.sys.entity;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.dralara.kjg.web.sys.entity.in.DeviceExtInter;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * 闸机扩展信息扩展信息
 *
 */
@Table(name="${_prefix}project_device_ext_gate", alias="a", columns={
		@Column(name="device_id", attrName="deviceId", label="device_id", isPK=true),
		@Column(name="factory", attrName="factory", label="factory", comment="factory"),
		@Column(name="work_mode", attrName="workMode", label="work_mode", comment="工作模式"),
		@Column(name="dev_err", attrName="devErr", label="dev_err", comment="设备错误信息"),
		@Column(name="tickets", attrName="tickets", label="tickets", comment="授权数"),
		@Column(name="door_cmd", attrName="doorCmd", label="door_cmd", comment="门指令"),
		@Column(name="door_open_sts", attrName="doorOpenSts", label="door_open_sts", comment="门状态"),
		@Column(name="pass_que_mode", attrName="passQueMode", label="pass_que_mode", comment="授权通行排队/1人1闸模式"),
		@Column(name="reverse_close", attrName="reverseClose", label="reverse_close", comment="逆行是否关门"),
		@Column(name="tail_close", attrName="tailClose", label="tail_close", comment="尾随是否强关门"),
		@Column(name="dir_close", attrName="dirClose", label="dir_close", comment="单向禁止通行"),
		@Column(name="trigger_mode", attrName="triggerMode", label="trigger_mode", comment="触发开门"),
		@Column(name="wait_pass_timeout", attrName="waitPassTimeout", label="wait_pass_timeout", comment="授权后等待通过超时，ms"),
		@Column(name="double_direction_auth", attrName="doubleDirectionAuth", label="double_direction_auth", comment="是否允许同时双向授权"),
		@Column(name="sensor_data", attrName="sensorData", label="sensor_data", comment="传感器数据"),
		@Column(name="warn_data", attrName="warnData", label="warn_data", comment="报警数据"),
		@Column(name="auth_data", attrName="authData", label="auth_data", comment="授权数据"),
		@Column(name="event_code", attrName="eventCode", label="event_code", comment="事件code"),
		@Column(name="event_warn_level", attrName="eventWarnLevel", label="event_warn_level", comment="事件报警级别"),
		@Column(name="event_p21", attrName="eventP21", label="event_p21", comment="事件参数21"),
		@Column(name="event_p22", attrName="eventP22", label="event_p22", comment="事件参数22"),
		@Column(name="event_p31", attrName="eventP31", label="event_p31", comment="事件参数31"),
		@Column(name="event_p32", attrName="eventP32", label="event_p32", comment="事件参数32"),
		@Column(name="event_memo", attrName="eventMemo", label="event_memo", comment="事件描述"),
		@Column(name="event_ts", attrName="eventTs", label="event_ts", comment="事件timestamp"),
		@Column(name="stat_ts", attrName="statTs", label="stat_ts", comment="时间戳"),
		@Column(name="created_at", attrName="createdAt", label="created_at", comment="创建时间"),
		@Column(name="updated_at", attrName="updatedAt", label="updated_at", comment="修改时间")
}
)
public class DeviceExtGate extends DataEntity<DeviceExtGate> implements DeviceExtInter {

	// Primary key: the @Table maps it to device_id with isPK=true, so each gate has at most one
	// row in this table.
	private String deviceId;
	private String factory;
	private String devErr;
	private String workMode;
	private String tickets;
	private String doorCmd;
	private String doorOpenSts;
	private String passQueMode;
	private String reverseClose;
	private String tailClose;
	private String dirClose;
	private String triggerMode;
	// This is a primitive int, so an unset value reads as 0 rather than null. The column comment
	// gives the unit as milliseconds, so 3000 means waiting three seconds after authorization.
	private int waitPassTimeout;
	// This is also a primitive int, so it is 0 until set, and getJsonString emits "0" rather than
	// "" for it.
	private int doubleDirectionAuth;
	private String sensorData;
	private String warnData;
	private String authData;
	private String eventCode;
	private String eventWarnLevel;
	private String eventP21;
	private String eventP22;
	private String eventP31;
	private String eventP32;
	private String eventMemo;
	// eventTs and statTs are boxed Double, so either can be null, and getJsonString then emits ""
	// for it.
	private Double eventTs;
	private Double statTs;
	// name and extTable have no entry in the @Table columns, so the mapping does not read or write
	// them. getJsonString still includes them as keys.
	private String name;
	private String extTable;
	private Date createdAt;
	private Date updatedAt;



	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getWorkMode() {
		return workMode;
	}

	public void setWorkMode(String workMode) {
		this.workMode = workMode;
	}

	public String getDoorOpenSts() {
		return doorOpenSts;
	}

	public void setDoorOpenSts(String doorOpenSts) { this.doorOpenSts = doorOpenSts;	}

	public String getTriggerMode() { return triggerMode;	}

	public void setTriggerMode(String triggerMode) { this.triggerMode = triggerMode;	}

	public int getWaitPassTimeout() {
		return waitPassTimeout;
	}

	public void setWaitPassTimeout(int waitPassTimeout) {	this.waitPassTimeout = waitPassTimeout;	}

	public int getDoubleDirectionAuth() { return doubleDirectionAuth; }

	public void setDoubleDirectionAuth(int doubleDirectionAuth) { this.doubleDirectionAuth = doubleDirectionAuth; }

	public String getSensorData() { return sensorData; }

	public void setSensorData(String sensorData) { this.sensorData = sensorData; }

	public String getWarnData() { return warnData; }

	public void setWarnData(String warnData) { this.warnData = warnData; }

	public String getAuthData() { return authData; }

	public void setAuthData(String authData) { this.authData = authData; }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExtTable() {
		return extTable;
	}

	public void setExtTable(String extTable) {
		this.extTable = extTable;
	}

	public String getDevErr() { return devErr; }

	public void setDevErr(String devErr) { this.devErr = devErr; }

	public String getTickets() { return tickets; }

	public void setTickets(String tickets) { this.tickets = tickets; }

	public String getDoorCmd() { return doorCmd; }

	public void setDoorCmd(String doorCmd) { this.doorCmd = doorCmd; }

	public String getPassQueMode() { return passQueMode; }

	public void setPassQueMode(String passQueMode) { this.passQueMode = passQueMode; }

	public String getReverseClose() { return reverseClose; }

	public void setReverseClose(String reverseClose) { this.reverseClose = reverseClose; }

	public String getTailClose() { return tailClose; }

	public void setTailClose(String tailClose) { this.tailClose = tailClose; }

	public String getDirClose() { return dirClose; }

	public void setDirClose(String dirClose) { this.dirClose = dirClose; }

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) { this.eventCode = eventCode; }

	public String getEventWarnLevel() {
		return eventWarnLevel;
	}

	public void setEventWarnLevel(String eventWarnLevel) { this.eventWarnLevel = eventWarnLevel; }

	public String getEventP21() { return eventP21; }

	public void setEventP21(String eventP21) { this.eventP21 = eventP21; }

	public String getEventP22() { return eventP22; }

	public void setEventP22(String eventP22) { this.eventP22 = eventP22; }

	public String getEventP31() { return eventP31; }

	public void setEventP31(String eventP31) { this.eventP31 = eventP31; }

	public String getEventP32() { return eventP32; }

	public void setEventP32(String eventP32) { this.eventP32 = eventP32; }

	public String getEventMemo() { return eventMemo; }

	public void setEventMemo(String eventMemo) { this.eventMemo = eventMemo; }

	public Double getEventTs() {
		return eventTs;
	}

	public void setEventTs(Double eventTs) { this.eventTs = eventTs; }

	public Double getStatTs() {
		return statTs;
	}

	public void setStatTs(Double statTs) {	this.statTs = statTs; }

	public Date getCreatedAt() { return createdAt; }

	public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }

	public Date getUpdatedAt() { return updatedAt; }

	public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }

	// Jackson leaves a @JsonBackReference property out when it serializes, so this string does not
	// appear as a property in the entity's own Jackson JSON. Callers get it only by calling the
	// method.
	@Override
	@JsonBackReference
	public String getJsonString() {
		JSONObject json = new JSONObject();

		// 通过反射把所有声明的字段转成字符串，空值记为空串
		Field[] fields = this.getClass().getDeclaredFields();
		// getDeclaredFields on the runtime class returns only the fields declared in this class,
		// not those inherited from DataEntity. This class declares no static fields, so for
		// DeviceExtGate itself the result is the 30 instance fields.
		for(Field f : fields) {
			try {
				// The caller is the declaring class itself, so Field.get on these private fields
				// passes the access check without setAccessible. Each non-null value goes through
				// toString(): waitPassTimeout 0 becomes "0", eventTs 1.5 becomes "1.5", and a Date
				// takes Date.toString() form rather than a fixed pattern.
				json.put(f.getName(),ObjectUtils.anyNotNull(f.get(this))? f.get(this).toString(): "");
			} catch (IllegalAccessException e) {
				// If access fails, the stack trace is printed and that field's key is left out.
				// The loop goes on with the remaining fields.
				e.printStackTrace();
			}
		}

		// Returns the fastjson serialization of the collected map, in which every value is a
		// string.
		return json.toJSONString();
	}

}
