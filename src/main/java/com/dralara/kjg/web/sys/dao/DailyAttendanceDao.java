/*
 * MyBatis mapper for DailyAttendance, adding one per-employee date-range query returning raw row
 * maps.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DailyAttendance;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 每日考勤信息DAO接口
 */
@MyBatisDao
public interface DailyAttendanceDao extends CrudDao<DailyAttendance> {

    /**
     * The employee code is bound under the name id, so the mapper refers to it as id.
     */
    List<Map<String,Object>> findEmpDailyInfo(@Param("startDate") String startDate, @Param("endDate") String endDate,@Param("id")String empCode);
}
