/*
 * MyBatis mapper for shifts, adding a lookup by shift id, an unfiltered list of every shift, and
 * the one shift of an office with the earliest create date.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.Shift;

import java.util.List;

/**
 * 班次管理DAO接口
 */
@MyBatisDao
public interface ShiftDao extends CrudDao<Shift> {

    Shift findByIda(String shiftId);

    List<Shift> findAll();

    Shift findMinCreateDateShiftInfo(String officeCode);
}
