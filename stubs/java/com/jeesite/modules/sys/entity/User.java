// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.entity.Extend;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

/** A login account (table js_sys_user); its user code is its id. */
@Table(name = "js_sys_user", alias = "a", columns = {
		@Column(name = "user_code", attrName = "userCode", label = "用户编码", isPK = true),
		@Column(name = "login_code", attrName = "loginCode", label = "登录账号"),
		@Column(name = "user_name", attrName = "userName", label = "用户昵称"),
		@Column(name = "password", attrName = "password", label = "登录密码"),
		@Column(name = "email", attrName = "email", label = "电子邮箱"),
		@Column(name = "mobile", attrName = "mobile", label = "手机号码"),
		@Column(name = "phone", attrName = "phone", label = "办公电话"),
		@Column(name = "avatar", attrName = "avatar", label = "头像路径"),
		@Column(name = "wx_openid", attrName = "wxOpenid", label = "微信openid"),
		@Column(name = "user_type", attrName = "userType", label = "用户类型"),
		@Column(name = "ref_code", attrName = "refCode", label = "用户类型引用编号"),
		@Column(name = "ref_name", attrName = "refName", label = "用户类型引用姓名"),
		@Column(name = "mgr_type", attrName = "mgrType", label = "管理员类型"),
		@Column(name = "corp_code", attrName = "corpCode", label = "租户代码"),
		@Column(name = "corp_name", attrName = "corpName", label = "租户名称"),
		@Column(name = "status", attrName = "status", label = "状态"),
		@Column(name = "create_date", attrName = "createDate", label = "创建时间"),
		@Column(name = "update_date", attrName = "updateDate", label = "更新时间"),
		@Column(name = "extend_s1", attrName = "extend.extendS1", label = "扩展字段1"),
}, orderBy = "a.update_date DESC")
public class User extends DataEntity<User> {

	private static final long serialVersionUID = 1L;

	// JeeSite's User has more fields than this stub keeps, such as sex and the last login date.
	private String loginCode;
	private String userName;
	private String password;
	private String email;
	private String mobile;
	private String phone;
	private String avatar;
	private String wxOpenid;
	private String userType;
	private String refCode;
	private String refName;
	private String mgrType;
	private String corpCode;
	private String corpName;
	private Extend extend;

	public User() {
	}

	public User(String userCode) {
		super(userCode);
	}

	public String getUserCode() {
		return id;
	}

	public void setUserCode(String userCode) {
		this.id = userCode;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JsonIgnore
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getWxOpenid() {
		return wxOpenid;
	}

	public void setWxOpenid(String wxOpenid) {
		this.wxOpenid = wxOpenid;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}

	public String getRefName() {
		return refName;
	}

	public void setRefName(String refName) {
		this.refName = refName;
	}

	public String getMgrType() {
		return mgrType;
	}

	public void setMgrType(String mgrType) {
		this.mgrType = mgrType;
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public Extend getExtend() {
		return extend;
	}

	public void setExtend(Extend extend) {
		this.extend = extend;
	}
}
