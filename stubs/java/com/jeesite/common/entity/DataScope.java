// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.entity;

/**
 * A data scope row: the kind of data it controls (ctrlType, e.g. "Office"), the key of the data
 * (ctrlData) and the permission it grants on it (ctrlPermi). Subclasses say whom it belongs to.
 */
public abstract class DataScope<T> extends DataEntity<T> {

	private static final long serialVersionUID = 1L;

	protected String ctrlType;
	protected String ctrlData;
	protected String ctrlPermi;

	public String getCtrlType() {
		return ctrlType;
	}

	public void setCtrlType(String ctrlType) {
		this.ctrlType = ctrlType;
	}

	public String getCtrlData() {
		return ctrlData;
	}

	public void setCtrlData(String ctrlData) {
		this.ctrlData = ctrlData;
	}

	public String getCtrlPermi() {
		return ctrlPermi;
	}

	public void setCtrlPermi(String ctrlPermi) {
		this.ctrlPermi = ctrlPermi;
	}
}
