/*
 * MyBatis mapper for device package versions: the newest list, the newest single record, and one
 * exact version number.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DevicePackageVersion;

import java.util.List;

/**
 * @Description: 设备软件包版本DAO接口
 */
@MyBatisDao
public interface DevicePackageVersionDao extends CrudDao<DevicePackageVersion> {

    List<DevicePackageVersion> findNew();

    /**
     * 查询最新的设备升级包版本
     * @return
     */
    public DevicePackageVersion findNewRecord();

    /**
     * A primitive long, so callers cannot pass null.
     */
    DevicePackageVersion findExactNew(long newVersion);
}
