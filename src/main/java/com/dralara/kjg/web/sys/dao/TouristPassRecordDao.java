/*
 * MyBatis mapper for tourist pass records. It adds counts for today, for a month range, and for a
 * whole date or part of a date, and a filtered, paged list of passes.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.TouristPassRecord;

import java.util.List;
import java.util.Map;

/**
 * 游客通行记录DAO接口
 */
@MyBatisDao
public interface TouristPassRecordDao extends CrudDao<TouristPassRecord> {

    Integer findTodayAbsentCount();

    Integer findTodayCount();

    /**
     * Both bounds are passed as strings, so the caller formats them as the mapper SQL compares
     * them.
     */
    Integer findCurrentMonthCount(String startTime, String endTime);

    Integer findCountByDatePart(String date, String startTime, String endTime);

    Integer findCountByDate(String date);

    /**
     * Takes the same filters as findPassList, so the total matches the rows being paged.
     */
    Long findListCount(String start, String end, String keyword, Integer status);

    /**
     * Rows are untyped maps. The paging arguments come after the four filters, and those filters
     * must be the same values passed to findListCount.
     */
    List<Map> findPassList(String start, String end, String keyword, Integer status
            , Integer startPoint, Integer pageSize);

}
