// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.sys.entity.Office;

/** The offices (js_sys_office). */
@MyBatisDao
public interface OfficeDao extends CrudDao<Office> {
}
