/*
 * Holds one row of the GCU extension table, keyed by device id, as a JeeSite data entity whose
 * @Table annotation ties each column to a camel-case field through its attrName. Every field
 * except the two Date timestamps is a String, so values that look numeric, such as timeouts,
 * speeds, angles and the statistics timestamp, reach callers as text and any parsing is left to
 * them. Data flows in and out only through plain getters and setters that store and return values
 * unchanged, with no validation, conversion or defaulting.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.dralara.kjg.web.sys.entity.in.DeviceExtInter;

import java.util.Date;

/**
 * 扩展表Entity
 *
 */
@Table(name="${_prefix}project_device_ext_gcu", alias="a", columns={
		@Column(name="device_id", attrName="deviceId", label="device_id", isPK=true),		
		@Column(name="master_slaver", attrName="masterSlaver", label="master_slaver"),
		@Column(name="mtc_version", attrName="mtcVersion", label="mtc_version"),
		@Column(name="conf_version", attrName="confVersion", label="conf_version"),
		@Column(name="factory", attrName="factory", label="factory", comment="factory"),
		@Column(name="dev_err", attrName="devErr", label="dev_err", comment="dev_err"),
		@Column(name="work_mode", attrName="workMode", label="work_mode", comment="工作模式"),
		@Column(name="tickets", attrName="tickets", label="tickets", comment="tickets"),
		@Column(name="door_open_sts", attrName="doorOpenSts", label="door_open_sts", comment="门状态"),
		@Column(name="door_cmd", attrName="doorCmd", label="door_cmd", comment="door_cmd"),
		@Column(name="pass_que_mode", attrName="passQueMode", label="pass_que_mode", comment="pass_que_mode"),
		@Column(name="trigger_mode", attrName="triggerMode", label="trigger_mode", comment="触发开门"),
		@Column(name="reverse_close", attrName="reverseClose", label="reverse_close", comment="reverse_close"),
		@Column(name="tail_close", attrName="tailClose", label="tail_close", comment="tail_close"),
		@Column(name="dir_close", attrName="dirClose", label="dir_close", comment="dir_close"),
		@Column(name="wait_pass_timeout", attrName="waitPassTimeout", label="wait_pass_timeout", comment="授权后等待通过超时，ms"),
		@Column(name="double_direction_auth", attrName="doubleDirectionAuth", label="double_direction_auth", comment="是否允许同时双向授权"),
		@Column(name="jx_version", attrName="jxVersion", label="jx_version", comment="机芯版本"),
		@Column(name="jx_buildno", attrName="jxBuildno", label="jx_buildno", comment="机芯buildno"),
		@Column(name="jx_open_speed", attrName="jxOpenSpeed", label="jx_open_speed", comment="jx_open_speed"),
		@Column(name="jx_close_speed", attrName="jxCloseSpeed", label="jx_close_speed", comment="jx_close_speed"),
		@Column(name="jx_err_speed", attrName="jxErrSpeed", label="jx_err_speed", comment="jx_err_speed"),
		@Column(name="jx_edge_angle", attrName="jxEdgeAngle", label="jx_edge_angle", comment="jx_edge_angle"),
		@Column(name="sensor_data", attrName="sensorData", label="sensor_data", comment="传感器数据"),
		@Column(name="warn_data", attrName="warnData", label="warn_data", comment="报警数据"),
		@Column(name="auth_data", attrName="authData", label="auth_data", comment="授权数据"),		
		@Column(name="conf_data", attrName="confData", label="conf_data", comment="Hex"),		
		@Column(name="stat_ts", attrName="statTs", label="stat_ts", comment="stat_ts"),		
		@Column(name="created_at", attrName="createdAt", label="created_at", comment="创建时间"),		
		@Column(name="updated_at", attrName="updatedAt", label="updated_at", comment="修改时间"),						
	})
public class DeviceExtGcu extends DataEntity<DeviceExtGcu> implements DeviceExtInter{
	
	// The only column marked isPK, so a row of this table is identified by this value alone.
	private String deviceId;
	private String masterSlaver;
	private String mtcVersion;
	private String confVersion;
	private String factory;
	private String devErr;
	// Work mode, door state, door command, trigger mode and the close flags are each held as free
	// text; no set of allowed values is enforced here, so any string a caller passes is kept.
	private String workMode;
	private String tickets;
	private String doorOpenSts;
	private String doorCmd;
	private String passQueMode;
	private String triggerMode;
	private String reverseClose;
	private String tailClose;
	private String dirClose;
	// Held as text although the column comment gives the unit as milliseconds; a caller that needs
	// a number must parse it, and a null or non-numeric value reaches that parse unchanged.
	private String waitPassTimeout;
	private String doubleDirectionAuth;
	
	// The jx-prefixed fields map the jx_* columns one to one through the attrName entries, and the
	// speeds and edge angle are text like the rest.
	private String jxVersion;
	private String jxBuildno;
	private String jxOpenSpeed;
	private String jxCloseSpeed;
	private String jxErrSpeed;
	private String jxEdgeAngle;
	// Sensor, warning and authorisation data are kept as opaque strings, with no structure or
	// length imposed by this class.
	private String sensorData;
	private String warnData;
	private String authData;
	// The column comment marks this value as hex, yet the setter stores whatever string it is
	// given without checking its format or letter case.
	private String confData;
	// Unlike createdAt and updatedAt this timestamp is a String, so it carries no Date behaviour
	// and its format depends on whoever sets it.
	private String statTs;
	// Neither name nor extTable has a @Column entry in the annotation, so they are not among this
	// table's mapped columns and only travel with the entity as extra values.
	private String name;
	private String extTable;
	// These two Date fields are mapped to updated_at and created_at; nothing in this class fills
	// them, so they hold only what a caller assigns and stay null otherwise.
	private Date updatedAt;
	private Date createdAt;


	
	
	

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMasterSlaver() {
		return masterSlaver;
	}

	public void setMasterSlaver(String masterSlaver) {
		this.masterSlaver = masterSlaver;
	}

	public String getMtcVersion() {
		return mtcVersion;
	}

	public void setMtcVersion(String mtcVersion) {
		this.mtcVersion = mtcVersion;
	}

	public String getConfVersion() {
		return confVersion;
	}

	public void setConfVersion(String confVersion) {
		this.confVersion = confVersion;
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

	public void setDoorOpenSts(String doorOpenSts) {
		this.doorOpenSts = doorOpenSts;
	}

	public String getTriggerMode() {
		return triggerMode;
	}

	public void setTriggerMode(String triggerMode) {
		this.triggerMode = triggerMode;
	}

	public String getConfData() {
		return confData;
	}

	public void setConfData(String confData) {
		this.confData = confData;
	}

	public String getJxVersion() {
		return jxVersion;
	}

	public void setJxVersion(String jxVersion) {
		this.jxVersion = jxVersion;
	}

	public String getJxBuildno() {
		return jxBuildno;
	}

	public void setJxBuildno(String jxBuildno) {
		this.jxBuildno = jxBuildno;
	}

	

	public String getWaitPassTimeout() {
		return waitPassTimeout;
	}

	public void setWaitPassTimeout(String waitPassTimeout) {
		this.waitPassTimeout = waitPassTimeout;
	}

	public String getDoubleDirectionAuth() {
		return doubleDirectionAuth;
	}

	public void setDoubleDirectionAuth(String doubleDirectionAuth) {
		this.doubleDirectionAuth = doubleDirectionAuth;
	}

	public String getSensorData() {
		return sensorData;
	}

	public void setSensorData(String sensorData) {
		this.sensorData = sensorData;
	}

	public String getWarnData() {
		return warnData;
	}

	public void setWarnData(String warnData) {
		this.warnData = warnData;
	}

	public String getAuthData() {
		return authData;
	}

	public void setAuthData(String authData) {
		this.authData = authData;
	}
	
	// Implements the DeviceExtInter method and always returns null, so a caller gets no JSON form
	// of this entity from here.
	@Override
	public String getJsonString() {
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}	
	
	public String getExtTable() {
		return extTable;
	}

	// Stores the value only; this class never reads extTable itself, so any meaning it has comes
	// from its callers.
	public void setExtTable(String extTable) {
		this.extTable = extTable;
	}

	public String getDevErr() {
		return devErr;
	}

	public void setDevErr(String devErr) {
		this.devErr = devErr;
	}

	public String getTickets() {
		return tickets;
	}

	public void setTickets(String tickets) {
		this.tickets = tickets;
	}

	public String getDoorCmd() {
		return doorCmd;
	}

	public void setDoorCmd(String doorCmd) {
		this.doorCmd = doorCmd;
	}

	public String getPassQueMode() {
		return passQueMode;
	}

	public void setPassQueMode(String passQueMode) {
		this.passQueMode = passQueMode;
	}

	public String getReverseClose() {
		return reverseClose;
	}

	public void setReverseClose(String reverseClose) {
		this.reverseClose = reverseClose;
	}

	public String getTailClose() {
		return tailClose;
	}

	public void setTailClose(String tailClose) {
		this.tailClose = tailClose;
	}

	public String getDirClose() {
		return dirClose;
	}

	public void setDirClose(String dirClose) {
		this.dirClose = dirClose;
	}

	public String getJxOpenSpeed() {
		return jxOpenSpeed;
	}

	public void setJxOpenSpeed(String jxOpenSpeed) {
		this.jxOpenSpeed = jxOpenSpeed;
	}

	public String getJxCloseSpeed() {
		return jxCloseSpeed;
	}

	public void setJxCloseSpeed(String jxCloseSpeed) {
		this.jxCloseSpeed = jxCloseSpeed;
	}

	public String getJxErrSpeed() {
		return jxErrSpeed;
	}

	public void setJxErrSpeed(String jxErrSpeed) {
		this.jxErrSpeed = jxErrSpeed;
	}

	public String getJxEdgeAngle() {
		return jxEdgeAngle;
	}

	public void setJxEdgeAngle(String jxEdgeAngle) {
		this.jxEdgeAngle = jxEdgeAngle;
	}

	public String getStatTs() {
		return statTs;
	}

	public void setStatTs(String statTs) {
		this.statTs = statTs;
	}

	// Returns the stored Date reference itself rather than a copy, so changing the returned object
	// also changes this entity's value.
	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	// Keeps the caller's Date reference as given; later changes to that object by the caller show
	// up in this entity.
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
}
