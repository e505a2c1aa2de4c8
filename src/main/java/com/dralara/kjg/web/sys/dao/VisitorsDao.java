package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.Visitors;

/**
 * 访客信息DAO接口
 */
@MyBatisDao
public interface VisitorsDao extends CrudDao<Visitors> {
	
}
