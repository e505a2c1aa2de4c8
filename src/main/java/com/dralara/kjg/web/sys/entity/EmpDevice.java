package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 员工与门禁设备对应关系Entity
 * Employee id and device id together form the key, so each row links one employee to one device.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_emp_device", alias="a", columns={
		@Column(name="emp_id", attrName="empId", label="emp_id", isPK=true),
		@Column(name="device_id", attrName="deviceId", label="device_id", isPK=true),
	}, orderBy="a.emp_id ASC"
)
public class EmpDevice extends DataEntity<EmpDevice> {

	private static final long serialVersionUID = 1L;

	private String empId;			// 员工ID
	private String deviceId;		// 设备ID

	public EmpDevice() {
		super();
	}
}
