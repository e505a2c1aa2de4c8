// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.sys.entity.EmpUser;

/** The employee-type users joined to their employee records. */
@MyBatisDao
public interface EmpUserDao extends CrudDao<EmpUser> {
}
