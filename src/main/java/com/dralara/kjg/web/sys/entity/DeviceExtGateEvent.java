/*
 * Maps one gate event record in project_device_ext_gate_event. Each record carries its device,
 * PAD, event code, warning level, four parameters, memo and timestamp. Queries left-join the
 * event-type table on hex_code = event_code and the device table on device_id, and the joined
 * columns fill the nested deviceEventType and device objects. Rows come back newest created_at
 * first. Bean-validation annotations on the getters limit which records are accepted.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

/**
 * 闸机事件记录信息扩展信息
 *
 */
@Table(name="${_prefix}project_device_ext_gate_event", alias="a", columns={
        @Column(name="id", attrName="id", label="id", isPK=true),
        @Column(name="device_id", attrName="deviceId", label="闸机ID"),
        @Column(name="pad_id", attrName="padId", label="PAD-ID"),
        @Column(name="event_code", attrName="eventCode", label="事件code"),
        @Column(name="warn_level", attrName="warnLevel", label="报警级别"),
        @Column(name="param21", attrName="param21", label="事件参数21"),
        @Column(name="param22", attrName="param22", label="事件参数22"),
        @Column(name="param31", attrName="param31", label="事件参数31"),
        @Column(name="param32", attrName="param32", label="事件参数32"),
        @Column(name="memo", attrName="memo", label="事件描述"),
        @Column(name="timestamp", attrName="timestamp", label="事件时间戳"),
        @Column(name="created_at", attrName="createdAt", label="created_at")
},extColumnKeys="occur_time",
joinTable={
        // 关联事件类型表和设备表，查询时使用的是 left join
        @JoinTable(type=JoinTable.Type.LEFT_JOIN, entity=DeviceEventType.class, alias="o", on="o.hex_code = a.event_code", columns={@Column(includeEntity = DeviceEventType.class)}),
        @JoinTable(type=JoinTable.Type.LEFT_JOIN, entity=Device.class, alias="d", on="d.device_id = a.device_id", columns={@Column(includeEntity = Device.class)}),
}
,orderBy="a.created_at DESC"
)
public class DeviceExtGateEvent extends DataEntity<DeviceExtGateEvent> {

    private static final long serialVersionUID = 1L;
    private String deviceId;
    private String padId;
    private String eventCode;
    private String warnLevel;
    private String param21;
    private String param22;
    private String param31;
    private String param32;
    private String memo;
    private Double timestamp;
    // occurTime is not one of the listed columns; the @Table names occur_time only under
    // extColumnKeys.
    private String occurTime; // 事件发生的完整时间
    // level is separate from warnLevel. Only warnLevel maps to a column (warn_level), and level
    // has no column of its own.
    private String level;
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date createdAt;
    // device and deviceEventType hold the columns from the left joins aliased d and o. Because the
    // joins are left joins, an event without a matching device or event-type row is still
    // returned, with no joined values for that side.
    private Device device;

    private DeviceEventType deviceEventType;
    private String timePart; // 事件发生时间

    /**
     * 默认构造函数
     */
    public DeviceExtGateEvent() {
        // Delegates to the id constructor with null, so a new event has no id until one is set.
        this(null);
    }

    /**
     * 带参数构造函数
     * @param id 编号
     */
    public DeviceExtGateEvent(String id) {
        super(id);
    }

    // Validation rejects a device id that is null, empty or whitespace, or longer than 32
    // characters. A 33-character id fails the @Length check.
    @NotBlank(message="闸机ID不能为空")
    @Length(min=0, max=32, message="闸机ID长度不能超过 32 个字符")
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    // The PAD id follows the same rules as deviceId: it must not be blank and may hold at most 32
    // characters.
    @NotBlank(message="PAD-ID不能为空")
    @Length(min=0, max=32, message="PAD-ID长度不能超过 32 个字符")
    public String getPadId() {
        return padId;
    }

    public void setPadId(String padId) {
        this.padId = padId;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getWarnLevel() {
        return warnLevel;
    }

    public void setWarnLevel(String warnLevel) {
        this.warnLevel = warnLevel;
    }

    public String getParam21() {
        return param21;
    }

    public void setParam21(String param21) {
        this.param21 = param21;
    }

    public String getParam22() {
        return param22;
    }

    public void setParam22(String param22) {
        this.param22 = param22;
    }

    public String getParam31() {
        return param31;
    }

    public void setParam31(String param31) {
        this.param31 = param31;
    }

    public String getParam32() {
        return param32;
    }

    public void setParam32(String param32) {
        this.param32 = param32;
    }

    // The memo may be empty or null, since it has only a length bound, but validation rejects more
    // than 255 characters.
    @Length(min=0, max=255, message="事件描述长度不能超过 255 个字符")
    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    // The timestamp is a boxed Double, so validation must catch a missing value; @NotNull rejects
    // it with the message given.
    @NotNull(message = "事件时间戳不能为空")
    public Double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Double timestamp) {
        this.timestamp = timestamp;
    }

    // createdAt is written out as year-month-day hour:minute:second in 24-hour form, on both the
    // field and the getter.
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public DeviceEventType getDeviceEventType() {
        return deviceEventType;
    }

    public void setDeviceEventType(DeviceEventType deviceEventType) {
        this.deviceEventType = deviceEventType;
    }

    public String getTimePart() {
        return timePart;
    }

    // timePart has no column mapping, so only code that calls this setter gives it a value.
    public void setTimePart(String timePart) { this.timePart = timePart; }

    public String getLevel() { return level; }

    public void setLevel(String level) { this.level = level; }

    public String getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }
}
