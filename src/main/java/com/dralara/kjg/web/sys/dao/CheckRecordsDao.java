/*
 * MyBatis mapper for check records with statistics queries: a pass list, per-day distinct counts,
 * and totals for one device or a device list over a time window, all with start and end times
 * given as strings.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.CheckRecords;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 验证记录DAO接口
 *
 */
@MyBatisDao
public interface CheckRecordsDao extends CrudDao<CheckRecords> {
    /**
     * Rows come back as raw maps keyed by the statement's column aliases; maxId and cnt are bound
     * by those names.
     */
    List<Map> findPassList(@Param("maxId") Long maxId, @Param("cnt") int cnt, @Param("startTime") String startTime, @Param("endTime") String endTime);


    /**
     * 按天统计用户通行记录
     * @param startTime
     * @param endTime
     * @param deviceId
     * @return
     */
    List<Map<String, Long>> findDistinctEmployeeCountByDay(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("deviceId") String deviceId);

    Long findEmpCount(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("deviceId") String deviceId);

    Long findEmpCountByDate(@Param("deviceIds") List<String> deviceIds, @Param("startTime") String startTime, @Param("endTime") String endTime);

    Long findEmpCountByDevs(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("deviceIds") List<String> deviceIds);

    Long findDistinctEmpCountByDevs(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("deviceIds") List<String> deviceIds);

    /**
     * Returns one map per result row, keyed by column alias.
     */
    List<Map<String, Object>> findPushForwardGuestCount(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("deviceIds") List<String> deviceIds);
}
