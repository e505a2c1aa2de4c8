// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.sys.entity.Employee;

/** The employee records (js_sys_employee). */
@MyBatisDao
public interface EmployeeDao extends CrudDao<Employee> {
}
