// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.shiro.realm;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.beans.factory.ObjectProvider;

import com.jeesite.common.shiro.authc.FormToken;
import com.jeesite.modules.sys.dao.RolePermissionDao;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.utils.PwdUtils;
import com.jeesite.modules.sys.utils.UserUtils;

/**
 * Signs in users of the user table (status 0 only) by password, or by an SSO token from
 * UserUtils.getSsoToken; the principal is the login code. Users system and admin hold every
 * permission, the others those of their roles, and every signed-in user holds "user".
 */
public class UserRealm extends AuthorizingRealm {

	private static final String BAD_LOGIN = "msg:账号或密码错误";

	private final ObjectProvider<RolePermissionDao> rolePermissionDao;

	public UserRealm(ObjectProvider<RolePermissionDao> rolePermissionDao) {
		this.rolePermissionDao = rolePermissionDao;
		setAuthenticationTokenClass(UsernamePasswordToken.class);
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
		UsernamePasswordToken token = (UsernamePasswordToken) authcToken;
		User user = UserUtils.getByLoginCode(token.getUsername());
		if (user == null) {
			throw new UnknownAccountException(BAD_LOGIN);
		}
		boolean valid;
		String ssoToken = token instanceof FormToken ? ((FormToken) token).getSsoToken() : null;
		if (StringUtils.isNotEmpty(ssoToken)) {
			valid = UserUtils.isValidSsoToken(user.getLoginCode(), ssoToken);
		} else {
			valid = token.getPassword() != null && PwdUtils.validatePassword(new String(token.getPassword()), user.getPassword());
		}
		if (!valid) {
			throw new IncorrectCredentialsException(BAD_LOGIN);
		}
		if (!User.STATUS_NORMAL.equals(user.getStatus())) {
			throw new DisabledAccountException("msg:该账号已停用");
		}
		return new SimpleAuthenticationInfo(user.getLoginCode(), token.getCredentials(), getName());
	}

	/** The credentials were checked in doGetAuthenticationInfo. */
	@Override
	protected void assertCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) {
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		User user = UserUtils.getByLoginCode(String.valueOf(principals.getPrimaryPrincipal()));
		if (user == null) {
			return info;
		}
		info.addStringPermission("user");
		if ("system".equals(user.getUserCode()) || "admin".equals(user.getUserCode())) {
			info.addStringPermission("*");
		} else {
			info.addStringPermissions(rolePermissionDao.getObject().findPermissionsByUserCode(user.getUserCode()));
		}
		return info;
	}
}
