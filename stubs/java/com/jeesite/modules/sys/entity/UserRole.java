// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

/** A role held by a user (table js_sys_user_role, no status column). */
@Table(name = "js_sys_user_role", alias = "a", columns = {
		@Column(name = "user_code", attrName = "userCode", label = "用户编码", isPK = true),
		@Column(name = "role_code", attrName = "roleCode", label = "角色编码", isPK = true),
}, orderBy = "a.user_code ASC")
public class UserRole extends DataEntity<UserRole> {

	private static final long serialVersionUID = 1L;

	private String userCode;
	private String roleCode;

	public UserRole() {
	}

	public UserRole(String userCode, String roleCode) {
		this.userCode = userCode;
		this.roleCode = roleCode;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
}
