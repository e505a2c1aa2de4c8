/*
 * MyBatis mapper for ticket quotas set on special dates, where both lookup and delete are keyed by
 * a date string.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.TicketSpecialPlan;

/**
 * 特殊日期的门票数量设置DAO接口
 */
@MyBatisDao
public interface TicketSpecialPlanDao extends CrudDao<TicketSpecialPlan> {

    void delByDate(String date);

    TicketSpecialPlan findByDate(String date);


}
