/*
 * MyBatis mapper for rows recording which devices an office created or owns. Besides the inherited
 * CRUD it deletes rows by device, by office, or by one office limited to a device list, and runs a
 * distinct-device query filtered by an example entity.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.OfficeDevice;

import java.util.List;

/**
 * 机构创建/拥有设备列表DAO接口
 */
@MyBatisDao
public interface OfficeDeviceDao extends CrudDao<OfficeDevice> {

	void deleteByDeviceId(String deviceId);

	List<OfficeDevice> findDistinctDevices(OfficeDevice officeDevice);

	void deleteByOfficeCode(String officeCode);

	void deleteByOfficeAndDev(String officeCode, List<String> devList);
}
