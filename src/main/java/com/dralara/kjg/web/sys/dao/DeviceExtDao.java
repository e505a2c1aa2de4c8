/*
 * MyBatis mapper for DeviceExt rows, with a single-row lookup and a delete, both keyed by device
 * id.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DeviceExt;

/**
 * @Description: 设备扩展DAO接口
 */
@MyBatisDao
public interface DeviceExtDao extends CrudDao<DeviceExt> {
    public DeviceExt findByDevId(String devId);

    public void deleteByDevId(String devId);
}
