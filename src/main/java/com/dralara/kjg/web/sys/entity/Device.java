/*
 * Maps one row of the prefixed project_device table through the jeesite @Table annotation, keyed
 * on device_id, and adds fields outside that mapping for display and for linking related devices.
 * Devices form a tree: parent_codes holds a comma-separated list of ancestor device IDs, and
 * getGate treats the first ID in that list as the gate. getPad, getGcu and getGate do not load
 * anything; each returns a fresh Device whose SQL where clause selects the related device from
 * those codes, and a caller must still run it as a query. getTypeName looks up a label in the
 * sys_camera_type dictionary on every call. getPads and getGcus hide their lists unless the device
 * type can have children.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.entity.DictData;
import com.jeesite.modules.sys.utils.DictUtils;
import com.dralara.kjg.web.sys.entity.in.DeviceExtInter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 设备信息表Entity
 */
@Table(name = "${_prefix}project_device", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "id"),
        @Column(name = "parent_id", attrName = "parentId", label = "parent_id", comment = "父Id（device_id）"),
        @Column(name = "parent_codes", attrName = "parentCodes", label = "parent_codes", comment = "父Ids（device_id）"),
        @Column(name = "device_model", attrName = "deviceModel", label = "device_model", comment = "设备型号"),
        @Column(name = "device_id", attrName = "deviceId", label = "device_id", comment = "设备ID", isPK = true),
        @Column(name = "device_name", attrName = "deviceName", label = "device_name", comment = "设备名称", queryType = QueryType.LIKE),
        @Column(name = "address", attrName = "address", label = "address", comment = "设备物理地址"),
        @Column(name = "door_control_id", attrName = "doorControlId", label = "door_control_id", comment = "设备点ID"),
        @Column(name = "show_device_id", attrName = "showDeviceId", label = "show_device_id", comment = "显示设备ID", queryType = QueryType.LIKE),
        @Column(name = "device_enable", attrName = "deviceEnable", label = "device_enable", comment = ""),
        @Column(name = "password", attrName = "password", label = "password", comment = "密码"),
        @Column(name = "expire_time", attrName = "expireTime", label = "expire_time", comment = "密码到期时间"),
        @Column(name = "device_type", attrName = "deviceType", label = "device_type", comment = "设备类型"),
        @Column(name = "auth_code", attrName = "authCode", label = "auth_code", comment = "认证码"),
        @Column(name = "bind_device_sn", attrName = "bindDeviceSn", label = "bind_device_sn", comment = "sn码"),
        @Column(name = "status", attrName = "status", label = "status", comment = "状态，0：正常，1：删除"),
        @Column(name = "dev_status", attrName = "devStatus", label = "dev_status", comment = "设备状态，0:正常，1:异常，2:离线，3:故障"),
        @Column(name = "mac_address", attrName = "macAddress", label = "mac_address", comment = "设备mac地址"),
        @Column(name = "created_at", attrName = "createdAt", label = "created_at", comment = "创建时间"),
        @Column(name = "latest_auth_ts", attrName = "latestAuthTs", label = "latest_auth_ts", comment = "上次更新权限时间"),
        @Column(name = "updated_at", attrName = "updatedAt", label = "updated_at", comment = "修改时间"),
}, orderBy = "a.id ASC")
public class Device extends DataEntity<Device> {

    // These are the values stored in device_type. getPad, getGcu and getGate filter on them
    // exactly, and getPads and getGcus compare against the literals "gate" and "gcu"
    // case-sensitively.
    public static final String TYPE_PAD = "pad";
    public static final String TYPE_GATE = "gate";
    public static final String TYPE_GCU = "gcu";
    public static final String TYPE_ICREADER = "icreader";
    public static final String TYPE_CODEREADER = "codereader";
    public static final String TYPE_VISITOR_MACHINE = "coderecorder";
    public static final String TYPE_HEARTBEAT_SRV = "heartbeatsrv";

    // Values stored in dev_status. They are strings, so compare them with equals and not as
    // numbers; error is "1" and offline is "2".
    public static final String DEV_STATUS_NORMAL = "0";
    public static final String DEV_STATUS_OFFLINE = "2";
    public static final String DEV_STATUS_ERROR = "1";
    public static final String DEV_STATUS_NOT_AUTH = "3";

    private static final long serialVersionUID = 1L;
    private String deviceName;                                //设备别名
    private String address;                                    //设备物理地址
    private String doorControlId;                            //设备点ID
    private String showDeviceId;                            //显示设备ID
    private String deviceEnable;
    // empIds and officeIds are not among the @Table columns, so the generated mapping never reads
    // or writes them; they live only on the object.
    private List<String> empIds;                            //人员ID拼接
    private List<String> officeIds;                            //部门ID拼接
    private String password;                                //密码
    private Date expireTime;                                //密码到期时间
    // Holds the extension that matches the device type. getIp reads only this field, and only when
    // it holds a DeviceExt; it never reads the typed deviceExt, deviceExtGcu or deviceExtGate
    // fields below.
    private DeviceExtInter deviceExtInter;                    //扩展字段
    private DeviceExt deviceExt;
    private DeviceExtGcu deviceExtGcu;
    private DeviceExtGate deviceExtGate;
    // Kept as a string and not mapped to any column.
    private String faceCnt;         //人脸库照片个数
    private String deviceType;                                //设备类型
    private String macAddress;                                //mac地址
    private String authCode;                                //认证码
    private String bindDeviceSn;                            //sn码
    // Primary key of the table (isPK is on device_id), which parent_codes lists and getGate matches
    // against. It is distinct from the id column, which orders results.
    private String deviceId;                                //设备sn
    private BigDecimal latestAuthTs;                        //上次更新权限时间
    private Date createdAt;                                    //创建时间
    private Date updatedAt;                                    //修改时间
    // Never returned: getIp derives its value from deviceExtInter, so a value passed to setIp is
    // not visible through getIp.
    private String ip;

    // Also never read, because getTypeName computes its label from the dictionary on each call.
    private String typeName;

    private String devStatus;                                //设备状态，0:正常，1:异常，2:离线，3:故障

    // online and synced are plain booleans outside the table mapping, so they start as false on
    // each new or loaded object until set.
    private boolean online;
    private boolean synced;

    private String parentId;
    private String parentCodes;
    private String deviceModel;

    private String groupCode;

    private String area;

    // Child lists are filled by callers. The getters return null for device types that cannot have
    // these children, even when a list has been set.
    private List<Device> pads;
    private List<Device> gcus;

    // Not assigned anywhere in this class. getPad and getGcu build new query objects and do not
    // return these fields.
    private Device pad;                                  //门禁的pad
    private Device gcu;                                  //门控的gcu

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    // Passes a null id up to DataEntity. The table key is deviceId, which is set separately.
    public Device() {
        this(null);
    }

    public Device(String id) {
        super(id);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDoorControlId() {
        return doorControlId;
    }

    public void setDoorControlId(String doorControlId) {
        this.doorControlId = doorControlId;
    }

    public String getShowDeviceId() {
        return showDeviceId;
    }

    public void setShowDeviceId(String showDeviceId) {
        this.showDeviceId = showDeviceId;
    }

    public String getDeviceEnable() {
        return deviceEnable;
    }

    public void setDeviceEnable(String deviceEnable) {
        this.deviceEnable = deviceEnable;
    }

    public List<String> getEmpIds() {
        return empIds;
    }

    public void setEmpIds(List<String> empIds) {
        this.empIds = empIds;
    }

    public List<String> getOfficeIds() {
        return officeIds;
    }

    public void setOfficeIds(List<String> officeIds) {
        this.officeIds = officeIds;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getBindDeviceSn() {
        return bindDeviceSn;
    }

    public void setBindDeviceSn(String bindDeviceSn) {
        this.bindDeviceSn = bindDeviceSn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public BigDecimal getLatestAuthTs() {
        return latestAuthTs;
    }

    public void setLatestAuthTs(BigDecimal latestAuthTs) {
        this.latestAuthTs = latestAuthTs;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTypeName() {
        // The comparison ignores case: a deviceType of "PAD" would match a dictionary value "pad".
        // The method returns "未知" when deviceType is null, when the dictionary is empty or when
        // nothing matches. A null type makes the loop check every entry and then fall through.
        List<DictData> dlist = DictUtils.getDictList("sys_camera_type");
        for (DictData d : dlist) {
            if (ObjectUtils.anyNotNull(this.getDeviceType())) {
                if (this.getDeviceType().equalsIgnoreCase(d.getDictValue())) {
                    return d.getDictLabel();
                }
            }
        }
        return "未知";
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public DeviceExtInter getDeviceExtInter() {
        return deviceExtInter;
    }

    public boolean isOnline() {
        return online;
    }

    public void setDeviceExtInter(DeviceExtInter deviceExtInter) {
        this.deviceExtInter = deviceExtInter;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    // Static accessor that returns the TYPE_PAD constant.
    public static String getTypePad() {
        return TYPE_PAD;
    }

    public String getFaceCnt() {
        return faceCnt;
    }

    public void setFaceCnt(String faceCnt) {
        this.faceCnt = faceCnt;
    }

    public String getIp() {
        // Ignores the ip field. Returns "" when deviceExtInter is not a pad's DeviceExt (a gate's
        // or GCU's ext has no ip) or none is set.
        DeviceExt deviceExt = this.getDeviceExtInter() instanceof DeviceExt ? (DeviceExt) this.getDeviceExtInter() : null;
        // Returns the ext's ipAddr as it is, which can itself be null even though the fallback is
        // "".
        if (ObjectUtils.anyNotNull(deviceExt)) {
            return deviceExt.getIpAddr();
        }
        return "";
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentCodes() {
        return parentCodes;
    }

    public void setParentCodes(String parentCodes) {
        this.parentCodes = parentCodes;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getDevStatus() {
        return devStatus;
    }

    public void setDevStatus(String devStatus) {
        this.devStatus = devStatus;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    // Jackson leaves @JsonBackReference properties out of serialization, so this query object does
    // not appear in JSON output.
    @JsonBackReference("pad")
    public Device getPad() {
        // Builds criteria only: device_type equals pad, and parent_codes either starts with "ID,"
        // or contains ",ID,". With deviceId "G1" it matches codes such as "G1,X," or "A,G1,". It
        // does not match "G10," because the trailing comma stops partial ID matches.
        Device dev = new Device();
        dev.getSqlMap().getWhere().and("device_type", QueryType.EQ, TYPE_PAD).
                andBracket("parent_codes", QueryType.RIGHT_LIKE, this.getDeviceId() + ",", 2).
                or("parent_codes", QueryType.LIKE, "," + this.getDeviceId() + ",", 3).
                endBracket();
        return dev;
    }

    @JsonBackReference("gcu")
    public Device getGcu() {
        Device dev = new Device();
        // Unlike getPad, this matches only the leading position. A GCU is found only when this
        // device's ID is the first entry in its parent_codes.
        dev.getSqlMap().getWhere().and("device_type", QueryType.EQ, TYPE_GCU).
                and("parent_codes", QueryType.RIGHT_LIKE, this.getDeviceId() + ",");
        return dev;
    }

    @JsonBackReference("gate")
    public Device getGate() {
        // parentCodes must not be null, or split throws a NullPointerException. For example,
        // "G1,C2," splits to ["G1", "C2"], so the criteria select the gate whose device_id is
        // "G1".
        Device dev = new Device();
        String parents = this.getParentCodes();
        String[] devIds = parents.split(",");
        dev.getSqlMap().getWhere().and("device_type", QueryType.EQ, TYPE_GATE).
                and("device_id", QueryType.EQ, devIds[0]);
        return dev;
    }

    public List<Device> getPads() {
        // Only gates and GCUs report pads; any other type gets null, even if setPads stored a
        // list. This check is case-sensitive, unlike the case-insensitive comparison in
        // getTypeName.
        if (!"gate".equals(this.deviceType) && !"gcu".equals(this.deviceType)) {
            return null;
        }
        return pads;
    }

    public void setPads(List<Device> pads) {
        this.pads = pads;
    }

    public List<Device> getGcus() {
        // Only gates report GCUs. For any other type the list stored by setGcus is hidden and null
        // is returned.
        if ("gate".equals(this.deviceType)) {
            return gcus;
        }
        return null;
    }

    @JsonBackReference
    public void setGcus(List<Device> gcus) {
        this.gcus = gcus;
    }

    public DeviceExt getDeviceExt() {
        return deviceExt;
    }

    public void setDeviceExt(DeviceExt deviceExt) {
        this.deviceExt = deviceExt;
    }

    public DeviceExtGcu getDeviceExtGcu() {
        return deviceExtGcu;
    }

    public void setDeviceExtGcu(DeviceExtGcu deviceExtGcu) {
        this.deviceExtGcu = deviceExtGcu;
    }

    public DeviceExtGate getDeviceExtGate() {
        return deviceExtGate;
    }

    public void setDeviceExtGate(DeviceExtGate deviceExtGate) {
        this.deviceExtGate = deviceExtGate;
    }

}
