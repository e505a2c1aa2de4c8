/*
 * Holds the extra fields of a code-reader device, one row per device in the prefixed
 * project_device_ext_codereader table. The key column is device_id, the same column name that is
 * the key of the device table. The mapping declares no orderBy, so queries have no default
 * ordering.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

/**
 * 扫码仪的扩展设备信息Entity
 */
@Table(name = "${_prefix}project_device_ext_codereader", alias = "a", columns = {
        @Column(name = "device_id", attrName = "deviceId", label = "device_id", isPK = true),
        @Column(name = "internal_id", attrName = "internalId", label = "internal_id", comment = "internal_id"),
        @Column(name = "reader_status", attrName = "readerStatus", label = "reader_status", comment = "状态"),
        @Column(name = "comm_mode", attrName = "commMode", label = "comm_mode", comment = "comm_mode"),
        @Column(name = "created_at", attrName = "createdAt", label = "created_at", comment = "创建时间"),
        @Column(name = "updated_at", attrName = "updatedAt", label = "updated_at", comment = "修改时间"),
})
public class DeviceExtCodeReader extends DataEntity<DeviceExtCodeReader> {

    // Primary key of this table. Its column name matches the device table's key column.
    private String deviceId;
    private String internalId;
    // A primitive int, so an object whose status was never set reads as 0 and not null. That means
    // 0 cannot be told apart from a missing status.
    private int readerStatus;
    private String commMode;
    // createdAt and updatedAt are plain mapped columns. Nothing in this class fills them, so they
    // stay null unless set.
    private Date createdAt;
    private Date updatedAt;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public int getReaderStatus() {
        return readerStatus;
    }

    public void setReaderStatus(int readerStatus) {
        this.readerStatus = readerStatus;
    }

    public String getCommMode() {
        return commMode;
    }

    public void setCommMode(String commMode) {
        this.commMode = commMode;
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
}
