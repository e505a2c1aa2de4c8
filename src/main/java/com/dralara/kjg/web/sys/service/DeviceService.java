/*
 * CRUD service contract for devices. It adds new-ID generation per device type and lookups by user
 * code, office, device ID or serial number. It also covers office authorisation updates, batch
 * password and delete operations, and navigation between a gate and its master GCU, master pad and
 * pads.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.Device;

import java.util.List;

/**
 * 设备表Service接口
 * 
 */
public interface DeviceService extends CrudServiceApi<Device> {


	/**
	 * Declares a checked Exception, so every caller must handle it or rethrow it.
	 */
	public void saveAndUpdateOfficeAuth(Device device, List<String> originIds) throws Exception;

	public List<Device> getDeviceListByUserCode(String userCode);

	public List<Device> getGateListByUserCode(String userCode);

	public List<Device> getDevicesByOffice(String officeCode);

	public List<Device> getDevicesByOfficeCodes(String[] officeCodes);

	public String getNewId(String deviceType);

	public List<String> getDeviceIdsByOfficeCode(String officeCode);

	public List<String> getAccessControlIdsByOfficeCode(String code);

	public void updateOfficeAuth(String deviceId, List<String> officeIds, List<String> originIds);

	void batchUpdateDevicePassword(List<String> deviceIds, String password);

	public void batchDeleteDevice(List<String> deviceIds);
	
	public Device findByDeviceId(String deviceId);
	
	public Device findByDevId(String deviceId);

	public Device findByDeviceSn(String deviceSn);

	public List<String> findAttendanceEnableDeviceIdByEmpId(String empId);

	/**
	 * These gate and pad methods take a Device entity rather than an ID, so callers pass the gate
	 * or pad itself.
	 */
	Device getMasterGcu(Device gate);

	Device getMasterPad(Device gate);

	List<Device> getPads(Device gate);

	Device bindOnlineAndSynced(Device pad);

	Device findGateByPad(Device pad);

}
