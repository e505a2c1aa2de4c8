/*
 * Link entity for the project_access_control_group_detail table, where each row pairs a group code
 * with one access-control point id. Queries left-join AccessControl as o on access_control_id and
 * AccessControlGroup as p on group_code, and sort by group_code. The annotation marks only
 * group_code as the key, so an operation that goes by that key matches on the group code alone.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;

/**
 * 集合设备点关联管理Entity
 */
@Table(name="${_prefix}project_access_control_group_detail", alias="a", columns={
        @Column(name="group_code", attrName="groupCode", label="group_code", isPK=true),
        @Column(name="access_control_id", attrName="accessControlId", label="access_control_id", comment="设备点ID"),
    }, orderBy="a.group_code ASC",
        joinTable={
                @JoinTable(type= JoinTable.Type.LEFT_JOIN, entity= AccessControl.class, alias="o", on="o.access_control_id = a.access_control_id",
                        columns={
                                @Column(includeEntity= AccessControl.class),
                        }),
                @JoinTable(type= JoinTable.Type.LEFT_JOIN, entity= AccessControlGroup.class, alias="p", on="p.group_code = a.group_code",
                        columns={
                                @Column(includeEntity= AccessControlGroup.class),
                        }),
        }
)
public class AccessControlGroupDetail extends DataEntity<AccessControlGroupDetail> {

	/**
	 * 集合ID
	 */
	private String groupCode;
	// Object for the group; group_code stays the column that is written.
	private AccessControlGroup accessControlGroup;

	/**
	 * 设备点ID
	 */
	private String accessControlId;
	// Object for the point; access_control_id stays the column that is written.
	private AccessControl accessControl;



	public AccessControlGroupDetail() {
		// Calls the no-id superclass constructor, so the id starts unset; the class has no
		// constructor that takes an id.
		super();
	}


	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getAccessControlId() {
		return accessControlId;
	}

	public void setAccessControlId(String accessControlId) {
		this.accessControlId = accessControlId;
	}

	public AccessControl getAccessControl() {
		return accessControl;
	}

	public void setAccessControl(AccessControl accessControl) {
		this.accessControl = accessControl;
	}

	public AccessControlGroup getAccessControlGroup() {
		return accessControlGroup;
	}

	public void setAccessControlGroup(AccessControlGroup accessControlGroup) {
		this.accessControlGroup = accessControlGroup;
	}


}
