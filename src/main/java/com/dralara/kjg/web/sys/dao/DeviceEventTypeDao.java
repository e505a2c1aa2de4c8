/*
 * MyBatis mapper for DeviceEventType, adding a lookup of one event type by its hex code string.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DeviceEventType;

/**
 * 设备事件类型DAO接口
 */
@MyBatisDao
public interface DeviceEventTypeDao extends CrudDao<DeviceEventType> {

    DeviceEventType getByHexCode(String hexCode);
}
