/*
 * MyBatis mapper for per-office attendance settings, adding one update beyond CrudDao.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.AttendanceSetting;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 机构考勤设置DAO接口
 */
@MyBatisDao
public interface AttendanceSettingDao extends CrudDao<AttendanceSetting> {
    /**
     * Returns the affected-row count; dayOfMonth and officeCode are the names the mapper statement
     * must use.
     */
    public Integer updateAttendanceDayOfMonth(@Param("dayOfMonth") Integer dayOfMonth, @Param("officeCode") String officeCode);
}
