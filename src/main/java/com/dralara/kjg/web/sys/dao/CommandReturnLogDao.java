/*
 * MyBatis mapper whose CrudDao operations use CommandReturnLog, while its own add method takes a
 * CommandLog argument.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.CommandLog;
import com.dralara.kjg.web.sys.entity.CommandReturnLog;

/**
 * 设备返回指令日志DAO接口
 */
@MyBatisDao
public interface CommandReturnLogDao extends CrudDao<CommandReturnLog> {
    public int add(CommandLog commandLog);
}
