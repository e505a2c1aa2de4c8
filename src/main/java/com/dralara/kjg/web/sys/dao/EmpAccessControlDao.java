/*
 * MyBatis mapper linking employees to access controls: reads attendance-enabled control ids for an
 * employee, batch-inserts links, and deletes all links of one employee.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;

import io.lettuce.core.dynamic.annotation.Param;

import java.util.List;

@MyBatisDao
public interface EmpAccessControlDao extends CrudDao<EmpAccessControl> {

    /**
     * Returns bare id strings, not entities.
     */
    List<String> findAttendanceEnableAccessControlIdByEmpId(@Param("empId") String empId);

    void batchInsertEmpAccessControlInfo(@Param("list") List<EmpAccessControl> list);

    void deleteByEmpId(@Param("empId") String empId);
}
