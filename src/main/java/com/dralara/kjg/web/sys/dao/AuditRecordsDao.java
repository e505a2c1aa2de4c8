/*
 * MyBatis mapper for AuditRecords with two queries filtered by employee code and a start and end
 * date.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.AuditRecords;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 补签记录DAO接口
 */
@MyBatisDao
public interface AuditRecordsDao extends CrudDao<AuditRecords> {
    /**
     * Dates are bound as plain strings, so their format must match what the mapper SQL compares
     * against; both queries share the same three parameter names.
     */
    List<AuditRecords> findListByEmp(@Param("startDate") String startDate, @Param("endDate") String endDate, @Param("empCode") String empCode);

    List<AuditRecords> findRegListByEmp(@Param("startDate") String startDate, @Param("endDate") String endDate, @Param("empCode") String empCode);
}
