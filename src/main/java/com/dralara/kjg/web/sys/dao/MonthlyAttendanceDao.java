/*
 * MyBatis mapper for MonthlyAttendance with a lookup returning one record per employee id.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.MonthlyAttendance;

/**
 * @Description: 每月考勤DAO接口
 */
@MyBatisDao
public interface MonthlyAttendanceDao extends CrudDao<MonthlyAttendance> {
    public MonthlyAttendance findByEmpId(String empId);
}
