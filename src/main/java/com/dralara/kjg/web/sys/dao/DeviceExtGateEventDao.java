/*
 * MyBatis mapper for gate verification events: fetchData pulls one event, and the other queries
 * count events in a start–end window, grouped by date, device or both, or totalled for one device
 * or an id array.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DeviceExtGateEvent;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 闸机验证事件DAO接口
 */
@MyBatisDao
public interface DeviceExtGateEventDao extends CrudDao<DeviceExtGateEvent> {


    //提取数据
    DeviceExtGateEvent fetchData();

    //根据开始日期、结束日期以及设备IDs统计各个日期的总通行事件
    List<Map<String,Object>> findEventListGroupByDate(String startTime, String endTime, String[] devIds);

    //根据开始日期、结束日期统计各个日期设备的总通行事件
    List<Map<String,Object>> findEventListGroupByDateAndPad(String startTime, String endTime);

    //根据开始日期、结束日期统计各个设备的总通行事件
    List<Map<String,Object>> findEventListGroupByPad(String startTime, String endTime);

    public Long findEventCount(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("deviceId") String deviceId);

    /**
     * The id array is bound as deviceIds, which the mapper can iterate.
     */
    Long findEventCountByDevIds(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("deviceIds") String[] deviceId);

    List<Map<String, Long>> findDistinctEventCountByDay(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("deviceId") String deviceId);

}
