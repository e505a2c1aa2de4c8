/*
 * Links an office to an access control device through a table whose primary key is the pair of
 * office_id and access_control_id. Loading a row left-joins the office on its office_code and the
 * device on its access_control_id, filling office and accessControl. Rows are returned by
 * office_id descending. setofficeId_in narrows a query to several offices at once.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.entity.Office;

/**
 * 公司门禁设备关联Entity
 */
@Table(name="${_prefix}project_office_access_control", alias="a", columns={
		@Column(name="office_id", attrName="officeId", label="office_id", isPK=true),
		@Column(name="access_control_id", attrName="accessControlId", label="access_control_id", isPK=true),
	}, joinTable= {
		@JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Office.class, alias = "o", 
			on="a.office_id = o.office_code", 
			columns = {
				@Column(includeEntity=Office.class)
			}),
		@JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = AccessControl.class, alias = "p", 
				on="p.access_control_id = a.access_control_id", 
				columns = {
					@Column(includeEntity=AccessControl.class)
				})
	}, orderBy="a.office_id DESC"
)
public class OfficeAccessControl extends DataEntity<OfficeAccessControl> {
	
	private String officeId;
	private String accessControlId;
	private Office office;
	private AccessControl accessControl;

	public String getOfficeId() {
		return officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}

	public String getAccessControlId() {
		return accessControlId;
	}

	public void setAccessControlId(String accessControlId) {
		this.accessControlId = accessControlId;
	}

	public Office getOffice() {
		return office;
	}

	public void setOffice(Office office) {
		this.office = office;
	}

	public AccessControl getAccessControl() {
		return accessControl;
	}

	public void setAccessControl(AccessControl accessControl) {
		this.accessControl = accessControl;
	}
	
	// Adds an office_id IN condition to this entity's where clause, so it takes effect only if
	// called before the query runs.
	public void setofficeId_in(String[] officeIds) {
		sqlMap.getWhere().and("office_id", QueryType.IN, officeIds);
	}

}
