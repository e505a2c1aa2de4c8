/*
 * MyBatis mapper for visit records. It adds date-range lists filtered by status, employee or
 * office, an audit list, a status update by visit id, and single lookups by access code or car
 * plate.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.VisitRecords;

import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 访客记录DAO接口
 */
@MyBatisDao
public interface VisitRecordsDao extends CrudDao<VisitRecords> {

    @Override
    List<VisitRecords> findList(VisitRecords visitRecords);

    List<VisitRecords> findLists(@Param("startDate") String start, @Param("endDate") String end, @Param("status") String status);

    List<VisitRecords> findListByEmp(@Param("startDate") String start, @Param("endDate") String end, @Param("empCode") String empCode);

    /**
     * Filters arrive in a raw HashMap, so its keys must match the names the mapper SQL reads;
     * nothing here checks them.
     */
    List<VisitRecords> findListByOffice(HashMap hashMap);

    List<VisitRecords> findAuditList(HashMap hashMap);

    void statusUpd(@Param("visitId") String visitId, @Param("status") String status);

    VisitRecords findByAccessCode(@Param("accessCode") String accessCode);

    /**
     * status is an Integer here, while findLists and statusUpd take it as a String.
     */
    List<VisitRecords> findListToday(@Param("status") Integer status);

    VisitRecords findByCarPlate(@Param("carPlate") String carPlate);

}
