/*
 * Access-control point entity mapped by jeesite annotations to the project_access_control table
 * under alias a, with access_control_id as the primary key. Queries left-join Device as o on
 * device_id and Office as of on office_code, and rows are ordered by access_control_id. The office
 * code has no field of its own: it is read and written through office.officeCode. Batch id
 * filtering is redirected to device ids by setId_in.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.entity.Office;

import java.util.Date;
import java.util.List;

/**
 * 设备点管理Entity
 */
@Table(name="${_prefix}project_access_control", alias="a", columns={
        @Column(name="access_control_name", attrName="accessControlName", label="access_control_name",comment="设备点名称"),
        @Column(name="address", attrName="address", label="address",comment="地点"),
        @Column(name="access_control_id", attrName="accessControlId", label="access_control_id", comment="设备点id", isPK=true),
        @Column(name="device_id", attrName="deviceId", label="device_id",comment="对应deviceId"),
        @Column(name="office_code", attrName="office.officeCode", label="office_code",comment="office_code"),
        @Column(name="created_at", attrName="createdAt", label="created_at",comment="创建时间"),
        @Column(name="updated_at", attrName="updatedAt", label="updated_at",comment="修改时间"),
    }, orderBy="a.access_control_id ASC",
    joinTable={
            @JoinTable(type= JoinTable.Type.LEFT_JOIN, entity= Device.class, alias="o", on="o.device_id = a.device_id",
                    columns={
                            @Column(includeEntity= Device.class),
                    }),
            @JoinTable(type= JoinTable.Type.LEFT_JOIN, entity= Office.class, alias="of", on="of.office_code = a.office_code",
                    columns={
                            @Column(includeEntity= Office.class),
                    })}
)
public class AccessControl extends DataEntity<AccessControl> {

    // TYPE_SINGLE and TYPE_GROUP are plain string constants; this class does not read either of
    // them.
    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_GROUP = "group";

	/**
	 * 设备点名称
	 */
	private String accessControlName;

	/**
	 * 设备点id
	 */
	private String accessControlId;

	/**
	 * 对应deviceId
	 */
	private String deviceId;

	/**
	 * 地点
	 */
	private String address;

	/**
	 * 创建时间
	 */
    private Date createdAt;

	/**
	 * 修改时间
	 */
    private Date updatedAt;

    // Holds the device matched by device_id; only deviceId is stored as a column.
    private Device device;

    // Not among the @Table columns, so the annotation mapping never persists it; it only travels
    // with the entity.
    private List<String> officeIds;

    // The office_code column maps to office.officeCode, so an AccessControl with a null office has
    // no office code to write.
    private Office office;

    public String getAddress() {
        return address;
    }

    public AccessControl() {
		// Delegates with a null id, so a new point starts with no id.
		this(null);
	}

	public AccessControl(String id) {
		super(id);
	}

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAccessControlName() {
        return accessControlName;
    }

    public void setAccessControlName(String accessControlName) {
        this.accessControlName = accessControlName;
    }

    public String getAccessControlId() {
        return accessControlId;
    }

    public void setAccessControlId(String accessControlId) {
        this.accessControlId = accessControlId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    @Override
    public void setId_in(String ids[]) {
        // Instead of filtering on the primary key, the condition is device_id IN ids. For example,
        // ids {"d1","d2"} select the points bound to devices d1 and d2, not the points whose
        // access_control_id is d1 or d2.
        sqlMap.getWhere().and("device_id", QueryType.IN, ids);
    }

    public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

    public Office getOffice() {
        return office;
    }

    public void setOffice(Office office) {
        this.office = office;
    }

    public List<String> getOfficeIds() {
        return officeIds;
    }

    public void setOfficeIds(List<String> officeIds) {
        this.officeIds = officeIds;
    }
}
