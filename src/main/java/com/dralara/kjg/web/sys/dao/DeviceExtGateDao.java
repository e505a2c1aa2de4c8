/*
 * MyBatis mapper whose CrudDao operations use DeviceExtGate, while findByDevId returns DeviceExt;
 * deletion is keyed by device id.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DeviceExt;
import com.dralara.kjg.web.sys.entity.DeviceExtGate;

/**
 * @Description: 闸机扩展DAO接口
 */
@MyBatisDao
public interface DeviceExtGateDao extends CrudDao<DeviceExtGate> {
    public DeviceExt findByDevId(String devId);

    public void deleteByDevId(String devId);
}
