// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.dao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.jeesite.common.mybatis.annotation.MyBatisDao;

/** The permissions users hold through their roles (js_sys_user_role, js_sys_role_permission). */
@MyBatisDao
public interface RolePermissionDao {

	/** The permission strings of the roles of the user with this user code. */
	List<String> findPermissionsByUserCode(@Param("userCode") String userCode);
}
