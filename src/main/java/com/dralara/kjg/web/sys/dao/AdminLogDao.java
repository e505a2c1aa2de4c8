package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.AdminLog;

/**
 * 后台操作日志DAO接口
 */
@MyBatisDao
public interface AdminLogDao extends CrudDao<AdminLog> {
}
