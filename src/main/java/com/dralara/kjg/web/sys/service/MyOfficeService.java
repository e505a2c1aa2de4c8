package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.jeesite.modules.sys.entity.EmpUser;
import com.jeesite.modules.sys.entity.Office;

import java.util.List;

/**
 * My机构表，获取场馆信息Service接口
 */
public interface MyOfficeService extends CrudServiceApi<Office> {

    /**
     * Takes several office codes at once and returns the matching employee users.
     */
    List<EmpUser> getSelectAdminInfo(String[] officeCodes);

    List<Office> getOfficesByUserCode(String userCode);

    /**
     * Single-office counterpart of getOfficesByUserCode, for the same user code.
     */
    Office getOfficeByUserCode(String userCode);
}
