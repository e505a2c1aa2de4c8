/*
 * MyBatis mapper for ticket booking records. It adds a lookup of a tourist's existing booking by
 * openId, morning and afternoon bulk expiry updates that take no arguments, and today's booking
 * count.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.TicketsRecord;

import java.util.List;
import java.util.Map;

/**
 * 门票预约信息DAO接口
 */
@MyBatisDao
public interface TicketsRecordDao extends CrudDao<TicketsRecord> {

    TicketsRecord findByTouristAlreadyBuyed(String openId);

    void setAmRecordStatusExpired();

    void setPmRecordStatusExpired();

    /**
     * Rows come back as untyped maps, so callers read the columns by key.
     */
    List<Map> findRecentBlackRoleList();

    Integer findTodayOrdered();
}
