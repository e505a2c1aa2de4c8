package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;

import java.util.List;

/**
 * 重新授权门禁服务类
 */
public interface EmpAccessControlService extends CrudServiceApi<EmpAccessControl> {

    /**
     * 重新授权
     * @param empId
     * @param accessControlIds
     */
    void reauthorizationAccessControl(String empId, List<String> accessControlIds);

    /**
     * 根据门禁Id删除授权
     * @param accessControlId
     */
    void deleteByAccessControlId(String accessControlId);

    /**
     * 删除用户列表对应的所有门禁授权
     * @param empId
     */
    void deleteByEmpId(String empId);

    /**
     * 验证用户是否拥有门禁的通行权
     * @param emp
     * @param accessControl
     * @return
     */
    Integer doorPermissionValidator(Emp emp, AccessControl accessControl);

    /**
     * 删除机构对应的授权关系
     * @param officeCode
     */
    void deleteByOfficeCode(String officeCode);

    /**
     * 删除单位对应的门禁信息
     * @param officeCode，单位编码
     * @param accessControlIds，门禁id列表
     */
    void deleteByOfficeAndAc(String officeCode, List<String> accessControlIds);
}
