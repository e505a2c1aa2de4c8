package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.TicketSession;

/**
 * 门票售卖场次DAO接口
 */
@MyBatisDao
public interface TicketSessionDao extends CrudDao<TicketSession> {
	
}
