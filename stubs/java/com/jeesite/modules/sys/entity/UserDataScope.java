// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.entity;

import com.jeesite.common.entity.DataScope;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

/**
 * A data scope of a user (table js_sys_user_data_scope): e.g. ctrlType "Office" with ctrlData an
 * office code and ctrlPermi "1" lets the user manage that office. The table has no status column.
 */
@Table(name = "js_sys_user_data_scope", alias = "a", columns = {
		@Column(name = "user_code", attrName = "userCode", label = "用户编码", isPK = true),
		@Column(name = "ctrl_type", attrName = "ctrlType", label = "控制类型", isPK = true),
		@Column(name = "ctrl_data", attrName = "ctrlData", label = "控制数据", isPK = true),
		@Column(name = "ctrl_permi", attrName = "ctrlPermi", label = "控制权限"),
}, orderBy = "a.user_code ASC")
public class UserDataScope extends DataScope<UserDataScope> {

	private static final long serialVersionUID = 1L;

	private String userCode;

	public UserDataScope() {
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/** Limits a list query to scopes whose ctrlData is one of these. */
	public void setCtrlData_in(String[] ctrlData) {
		sqlMap.getWhere().and("ctrl_data", QueryType.IN, ctrlData);
	}
}
