/*
 * MyBatis mapper for face pass history: most queries take a FaceHistory object as their filter,
 * while the one-day lookup takes an employee id and dates.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.FaceHistory;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 通行记录DAO接口
 */
@MyBatisDao
public interface FaceHistoryDao extends CrudDao<FaceHistory> {
    List<FaceHistory> findDistinctEmpHistory(FaceHistory faceHistory);

    /**
     * The employee id is bound as id, so the mapper refers to it by that name.
     */
    List<FaceHistory> findOneDayFaceHistoryInfo(@Param("id") String empId, @Param("startDate") String startDate, @Param("endDate") String endDate);

    Long findEmployeeCount(FaceHistory faceHistory);

    List<Map<String, Long>> findDistinctEmployeeCountByDay(FaceHistory faceHistory);

    Long findDistinctEmployeeCount(FaceHistory faceHistory);

    List<Map<String,Object>> findPushForwardGuestCount(FaceHistory faceHistory);
}
