/*
 * Records which devices are assigned to which office, keyed by the pair office_id and device_id;
 * with no join, only the two ids are read or written, and rows are ordered by office_id
 * descending.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

/**
 * 机构与设备对应关系Entity
 */
@Table(name="${_prefix}project_office_device", columns={
		@Column(name="office_id", attrName="officeId", label="office_id", isPK=true),
		@Column(name="device_id", attrName="deviceId", label="device_id", isPK=true),
	},
        orderBy="a.office_id DESC"
)
public class OfficeDevice extends DataEntity<OfficeDevice> {
	
	/**
     * 机构id
     */
	private String officeId;
    /**
     * 设备id
     */
	private String deviceId;
	
	public OfficeDevice() {
		super();
	}
	
	public String getOfficeId() {
		return officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
     * 设置查询条件 officeId in
     */
    public void setofficeId_in(String[] officeIds) {
        // Adds an AND office_id IN condition to the where clause, so a later list query returns
        // the device links of all the given offices in one call.
        sqlMap.getWhere().and("office_id", QueryType.IN, officeIds);
    }
}
