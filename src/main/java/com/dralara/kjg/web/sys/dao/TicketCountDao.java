package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.TicketCount;

import java.util.List;

/**
 * 门票的统计信息DAO接口
 */
@MyBatisDao
public interface TicketCountDao extends CrudDao<TicketCount> {

    /**
     * At most one count row is expected per date and session; null when absent.
     */
    TicketCount findByDateStrAndSession(String dateStr, String session);

    /**
     * All session rows for one date string.
     */
    List<TicketCount> findByDateStr(String dateStr);

    /**
     * Sells count tickets of the row in one statement, only while its remaining count covers them;
     * the number of rows changed (0 when sold out).
     */
    int updateSellCount(String id, Integer count);

}
