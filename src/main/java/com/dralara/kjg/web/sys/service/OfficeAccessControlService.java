package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.OfficeAccessControl;

import java.util.List;

/**
 * 场馆门禁关系表，OfficeAccessControl Service接口
 */
public interface OfficeAccessControlService extends CrudServiceApi<OfficeAccessControl> {

    void deleteByAcId(String acId);

    /**
     * acIds and originIds are the two id lists applied to the given officeCode.
     */
    void updateOfficeAccessControl(String officeCode, List<String> acIds, List<String> originIds);
}
