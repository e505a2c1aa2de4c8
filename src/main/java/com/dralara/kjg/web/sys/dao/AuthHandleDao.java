package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.AuthHandle;

/**
 * @Description: 授权处理DAO接口
 */
@MyBatisDao
public interface AuthHandleDao extends CrudDao<AuthHandle> {
}
