// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.dao;

import java.util.Map;

import com.jeesite.common.mybatis.annotation.MyBatisDao;

/** Writes the operation log (js_sys_log); the SQL is in mappings/modules/sys/LogDao.xml. */
@MyBatisDao
public interface LogDao {

	/** Inserts one log row from the values keyed by the column's attribute name (see LogUtils). */
	long insertLog(Map<String, Object> log);
}
