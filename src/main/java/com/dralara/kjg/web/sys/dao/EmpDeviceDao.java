/*
 * MyBatis mapper linking employees to devices: attendance-enabled device ids per employee, batch
 * insert, and delete by employee.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.EmpDevice;

import io.lettuce.core.dynamic.annotation.Param;

import java.util.List;

@MyBatisDao
public interface EmpDeviceDao extends CrudDao<EmpDevice> {

    List<String> findAttendanceEnableDeviceIdByEmpId(@Param("empId") String empId);

    void batchInsertEmpDeviceInfo(@Param("list") List<EmpDevice> list);

    void deleteByEmpId(@Param("empId") String empId);
}
