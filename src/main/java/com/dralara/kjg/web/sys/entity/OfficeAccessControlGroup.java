/*
 * Stores which access control groups belong to which office, one row per office_id and group_id
 * pair, which together form the key. Reads left-join the office on office_code and the group on
 * group_code, so the office and accessControlGroup objects can be filled by the same query as the
 * raw ids. Rows come ordered by office_id from highest to lowest. setofficeId_in only adds a
 * filter to this object's where conditions, so it must be called before the object is handed to a
 * list query.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.entity.Office;

/**
 * 设备分组机构关系Entity
 */
@Table(name="${_prefix}project_office_access_control_group", alias="a", columns={
		@Column(name="office_id", attrName="officeId", label="office_id", isPK=true),
		@Column(name="group_id", attrName="groupId", label="group_id", isPK=true),
	},
        joinTable = {
                @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Office.class, alias = "o",
                        on = "a.office_id = o.office_code",
                        columns = {@Column(includeEntity=Office.class)}),
                @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = AccessControlGroup.class, alias = "p",
                        on = "p.group_code = a.group_id",
                        columns = {@Column(includeEntity=AccessControlGroup.class)}),
        },
        orderBy="a.office_id DESC"
)
public class OfficeAccessControlGroup extends DataEntity<OfficeAccessControlGroup> {
	
	private String officeId;
	private String groupId;
	
	// Filled from the joined office columns; when no office code equals office_id, the left join
	// supplies no values for it.
	private Office office;

    private AccessControlGroup accessControlGroup;
	
	public OfficeAccessControlGroup() {
		super();
	}
	
	public String getOfficeId() {
		return officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

    public Office getOffice() {
        return office;
    }

    public void setOffice(Office office) {
        this.office = office;
    }

    public AccessControlGroup getAccessControlGroup() {
        return accessControlGroup;
    }

    public void setAccessControlGroup(AccessControlGroup accessControlGroup) {
        this.accessControlGroup = accessControlGroup;
    }
	
	/**
     * 设置查询条件 officeId in
     */
    public void setofficeId_in(String[] officeIds) {
        // Adds an AND office_id IN condition over the given ids, so one query can fetch the groups
        // of several offices.
        sqlMap.getWhere().and("office_id", QueryType.IN, officeIds);
    }
}
