package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.OfficeDevice;

import java.util.List;

/**
 * 场馆设备关系表，officeDevice Service接口;
 */
public interface OfficeDeviceService extends CrudServiceApi<OfficeDevice> {

    void insertBatch(List<OfficeDevice> officeDevices);

    void deleteByDeviceId(String deviceId);

    /**
     * deviceIds and originIds are the two id lists applied to the given officeCode.
     */
    void updateOfficeDevice(String officeCode, List<String> deviceIds, List<String> originIds);
}
