package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpDevice;

import java.util.List;

/**
 * Employee-to-device authorisation links. The method set mirrors EmpAccessControlService, with
 * devices in place of access controls.
 */
public interface EmpDeviceService extends CrudServiceApi<EmpDevice> {

    /**
     * 给设备授权员工
     * @param deviceId
     * @param empIds
     */
    public void reauthorizationDevice(String deviceId, List<String> empIds);

    /**
     * 删除指定设备所关联的people
     * @param deviceId
     */
    public void deleteByDeviceId(String deviceId);
    
    /**
     * 删除用户列表对应的所有设备授权
     * @param empId
     */
    public void deleteByEmpId(String empId);

    /**
     * 验证用户是否拥有门禁的通行权
     * @param emp
     * @param device
     * @return
     */
    public Integer doorPermissionValidator(Emp emp, Device device);

    /**
     * 删除机构对应的设备授权
     * @param officeCode
     */
    void deleteByOfficeCode(String officeCode);

    /**
     * 删除该机构所对应的员工的所有设备授权，但不删除排除的设备的授权信息
     * @param officeCode 待删除的机构名称
     * @param deviceIds 排除的设备列表
     */
    void deleteByOfficeAndDev(String officeCode, List<String> deviceIds);
}
