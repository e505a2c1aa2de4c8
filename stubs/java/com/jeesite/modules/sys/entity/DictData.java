// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

/** One entry (value and label) of a dictionary type (table js_sys_dict_data); its code is its id. */
@Table(name = "js_sys_dict_data", alias = "a", columns = {
		@Column(name = "dict_code", attrName = "dictCode", label = "字典编码", isPK = true),
		@Column(name = "dict_type", attrName = "dictType", label = "字典类型"),
		@Column(name = "dict_label", attrName = "dictLabel", label = "字典标签"),
		@Column(name = "dict_value", attrName = "dictValue", label = "字典键值"),
		@Column(name = "tree_sort", attrName = "treeSort", label = "排序号"),
		@Column(name = "status", attrName = "status", label = "状态"),
		@Column(name = "create_date", attrName = "createDate", label = "创建时间"),
		@Column(name = "update_date", attrName = "updateDate", label = "更新时间"),
}, orderBy = "a.tree_sort ASC")
public class DictData extends DataEntity<DictData> {

	private static final long serialVersionUID = 1L;

	// This stub keeps only type, label, value and sort. JeeSite's DictData is a tree entity, with
	// parent and tree columns and fields such as isSys, description, cssStyle and cssClass.
	private String dictType;
	private String dictLabel;
	private String dictValue;
	private Integer treeSort;

	public DictData() {
	}

	public String getDictCode() {
		return id;
	}

	public void setDictCode(String dictCode) {
		this.id = dictCode;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getDictLabel() {
		return dictLabel;
	}

	public void setDictLabel(String dictLabel) {
		this.dictLabel = dictLabel;
	}

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	public Integer getTreeSort() {
		return treeSort;
	}

	public void setTreeSort(Integer treeSort) {
		this.treeSort = treeSort;
	}
}

