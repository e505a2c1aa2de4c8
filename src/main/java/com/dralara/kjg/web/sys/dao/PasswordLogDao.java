package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.PasswordLog;

/**
 * 设备访问密码Pass_auth_passwordLogDAO接口
 */
@MyBatisDao
public interface PasswordLogDao extends CrudDao<PasswordLog> {
	
}
