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
     * addIds and delIds are the two id lists applied to the given deviceId.
     */
    void updateOfficeDevice(String deviceId, List<String> addIds, List<String> delIds);
}
