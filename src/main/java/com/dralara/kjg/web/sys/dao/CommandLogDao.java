/*
 * MyBatis mapper for CommandLog, adding an add method returning the statement's int result.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.CommandLog;

/**
 * 设备下发指令日志DAO接口
 *
 */
@MyBatisDao
public interface CommandLogDao extends CrudDao<CommandLog> {
    public int add(CommandLog commandLog);

}
