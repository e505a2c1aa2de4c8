// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.entity.Extend;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

/** An organisation unit in the office tree (table js_sys_office); its office code is its id. */
@Table(name = "js_sys_office", alias = "a", columns = {
		@Column(name = "office_code", attrName = "officeCode", label = "机构编码", isPK = true),
		@Column(name = "parent_code", attrName = "parentCode", label = "上级编码"),
		@Column(name = "parent_codes", attrName = "parentCodes", label = "所有上级编码"),
		@Column(name = "tree_sort", attrName = "treeSort", label = "排序号"),
		@Column(name = "tree_names", attrName = "treeNames", label = "全节点名"),
		@Column(name = "office_name", attrName = "officeName", label = "机构名称"),
		@Column(name = "full_name", attrName = "fullName", label = "机构全称"),
		@Column(name = "leader", attrName = "leader", label = "负责人"),
		@Column(name = "status", attrName = "status", label = "状态"),
		@Column(name = "create_date", attrName = "createDate", label = "创建时间"),
		@Column(name = "update_date", attrName = "updateDate", label = "更新时间"),
		@Column(name = "extend_s1", attrName = "extend.extendS1", label = "扩展字段1"),
}, orderBy = "a.tree_sort ASC")
public class Office extends DataEntity<Office> {

	private static final long serialVersionUID = 1L;

	// In this stub the office keeps its parent and tree fields itself. JeeSite's Office is a tree
	// entity that gets them from its base class, and it has other fields, such as the office type,
	// that this stub omits.
	private String parentCode;
	private String parentCodes;
	private Integer treeSort;
	private String treeNames;
	private String officeName;
	private String fullName;
	private String leader;
	private Extend extend;
	/** The parent office as a form sends it (parent.officeCode); not stored. */
	private Office parent;

	public String getOfficeCode() {
		return id;
	}

	public void setOfficeCode(String officeCode) {
		this.id = officeCode;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getParentCodes() {
		return parentCodes;
	}

	public void setParentCodes(String parentCodes) {
		this.parentCodes = parentCodes;
	}

	public Integer getTreeSort() {
		return treeSort;
	}

	public void setTreeSort(Integer treeSort) {
		this.treeSort = treeSort;
	}

	public String getTreeNames() {
		return treeNames;
	}

	public void setTreeNames(String treeNames) {
		this.treeNames = treeNames;
	}

	public String getOfficeName() {
		return officeName;
	}

	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getLeader() {
		return leader;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public Extend getExtend() {
		return extend;
	}

	public void setExtend(Extend extend) {
		this.extend = extend;
	}

	public Office getParent() {
		return parent;
	}

	public void setParent(Office parent) {
		this.parent = parent;
	}
}
