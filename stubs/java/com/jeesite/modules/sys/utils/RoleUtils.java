// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.utils;

import org.apache.commons.lang3.StringUtils;

import com.jeesite.modules.sys.dao.UserRoleDao;
import com.jeesite.modules.sys.entity.UserRole;

/** Role checks against the user-role table. */
public class RoleUtils {

	/** Whether the user with this user code holds the role with this role code. */
	public static boolean hasUserRole(String userCode, String roleCode) {
		if (StringUtils.isAnyBlank(userCode, roleCode)) {
			return false;
		}
		return Beans.get(UserRoleDao.class).findCount(new UserRole(userCode, roleCode)) > 0;
	}
}
