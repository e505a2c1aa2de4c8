/*
 * MyBatis mapper for Device rows: delete and bulk password update by id, lookups by user code,
 * device id, dev id or bind code, pad and gate lists, and a bulk timestamp update.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.Device;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 设备管理DAO接口
 */
@MyBatisDao
public interface DeviceDao extends CrudDao<Device> {
    void deleteById(String devId);

    /**
     * Sets one password on every device whose id is in the list, bound as deviceIds.
     */
    void batchUpdateDevicePassword(@Param("password") String password, @Param("deviceIds") List<String> ids);

    List<Device> findByUserCode(@Param("userCode") String userCode);

    List<Device> findGatesByUserCode(@Param("userCode") String userCode);

    /**
     * 通过设备id获取设备
     *
     * @param deviceId
     * @return
     */
    Device findByDeviceId(@Param("deviceId") String deviceId);

    /**
     * 通过设备id获取设备
     *
     * @param id
     * @return
     */
    Device findByDevId(@Param("devId") String id);

    /**
     * 通过绑定码获取设备
     *
     * @param bindSn
     * @return
     */
    Device findByDeviceSn(@Param("bindSn") String bindSn);


    List<Device> findAllPadDevice();

    /**
     * 查询所有设备列表[指定类型的设备列表]
     */
    List<Device> findDevList();

    /**
     *  根据设备id查询关联ipad信息
     * @param devId
     * @return
     */
    List<Device> findPadsByGate(String devId);

    void updateAuthTs(List<String> list, String ts);
}
