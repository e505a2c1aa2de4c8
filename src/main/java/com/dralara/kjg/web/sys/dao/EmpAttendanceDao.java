/*
 * MyBatis mapper for EmpAttendance, adding a single-record lookup by employee id and a clock-time
 * string, both passed without @Param.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.EmpAttendance;

/**
 * @Description: 员工考勤DAO接口
 */
@MyBatisDao
public interface EmpAttendanceDao extends CrudDao<EmpAttendance> {
    public EmpAttendance findByEmpAndDate(String empId, String clockTime);

}
