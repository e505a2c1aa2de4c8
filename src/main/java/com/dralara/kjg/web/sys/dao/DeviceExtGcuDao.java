/*
 * MyBatis mapper whose CrudDao operations use DeviceExtGcu, while findByDevId returns DeviceExt;
 * deletion is keyed by device id.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DeviceExt;
import com.dralara.kjg.web.sys.entity.DeviceExtGcu;

/**
 * @Description: GCU扩展DAO接口
 */
@MyBatisDao
public interface DeviceExtGcuDao extends CrudDao<DeviceExtGcu> {
    public DeviceExt findByDevId(String devId);

    public void deleteByDevId(String devId);
}
