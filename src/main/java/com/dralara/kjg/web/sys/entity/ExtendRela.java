/*
 * Describes one extended property definition: a named, typed property with a visibility flag, tied
 * through relaId to a record of the table named in extendedTable. Rows of project_extend_rela are
 * read with the office left-joined on office_code = rela_id, so relaId is matched as an office
 * code. Results come back ordered by rela_id descending. The office and extendVal fields carry
 * associated objects, and createTime and updateTime are not among the mapped columns.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.entity.Office;

import java.sql.Date;

/**
  * 扩展属性关系entity
 */
@Table(name="${_prefix}project_extend_rela", alias="a", columns={
		@Column(name="id", attrName="id", label="主鍵id", isPK=true),
		@Column(name="extended_table", attrName="extendedTable"),
		@Column(name="rela_id", attrName="relaId"),
		@Column(name="property_name", attrName="propertyName"),
		@Column(name="property_type", attrName="propertyType"),
		@Column(name="visible", attrName="visible"),
	},joinTable = {
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Office.class, alias = "o", on = "o.office_code = a.rela_id",
                columns = {
                        @Column(includeEntity = Office.class),
                }),
    }, orderBy="a.rela_id DESC"
)

public class ExtendRela extends DataEntity<ExtendRela> {
	private String propertyName;
    private String propertyType;
    private String extendedTable;

    private String relaId;

    private String  visible;

    private Date    createTime;

    private Date    updateTime;

    // Populated from the joined office columns declared in the table mapping.
    private Office office;

    // Not among the mapped columns of this table.
    private ExtendVal extendVal;

	// Leaves id unset.
	public ExtendRela(){
		
	}
	
	public ExtendRela(String id) {
		// Assigns id directly after the no-argument base constructor instead of passing it up
		// through a base constructor.
		super();
		this.id = id;
	}

    public ExtendVal getExtendVal() {
        return extendVal;
    }

    public void setExtendVal(ExtendVal extendVal) {
        this.extendVal = extendVal;
    }


    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getExtendedTable() {
        return extendedTable;
    }

    public void setExtendedTable(String extendedTable) {
        this.extendedTable = extendedTable;
    }

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Office getOffice() {
        return office;
    }

    public void setOffice(Office office) {
        this.office = office;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public void setOfficeCode_in(String[] ids){
        // Each call ANDs another IN condition on rela_id into this entity's query, so two calls
        // require a match in both arrays; the office-code name fits because rela_id is joined to
        // office_code.
        this.sqlMap.getWhere().and("rela_id", QueryType.IN, ids);

    }
    
    
}
