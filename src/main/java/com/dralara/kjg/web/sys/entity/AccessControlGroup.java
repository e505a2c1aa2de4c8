package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.modules.sys.entity.Office;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备组Entity
 * The group code is the key; the detail and office link tables join on it.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_access_control_group", alias="a", columns={
		@Column(name="group_code", attrName="groupCode", label="group_code", comment="设备组编码", isPK=true),
		@Column(name="group_name", attrName="groupName", label="group_name", comment="设备组名称"),
		@Column(name="area", attrName="area", label="area", comment="所在城市（sys_citys）"),
	}, orderBy="a.group_code ASC"
)
public class AccessControlGroup extends DataEntity<AccessControlGroup> {

	private static final long serialVersionUID = 1L;

	private String groupCode;		// 设备组编码
	private String groupName;		// 设备组名称
	private String area;			// 城市

	// Not mapped: the form sends them, and they are stored as links to offices and access points.
	private Office office;
	private List<String> officeIds;
	private List<String> accessControlIds;

	public AccessControlGroup() {
		super();
	}
}
