/*
 * CRUD service contract for access controllers. It adds new-ID generation, lookups of controllers
 * by user code or by one or several office codes, and an update of which controllers an office is
 * authorised for.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.AccessControl;

import java.util.List;

/**
 * 门禁控制器Service接口
 * 
 */
public interface AccessControlService extends CrudServiceApi<AccessControl> {

	public String getNewId();

	public List<AccessControl> findByUserCode(String code);

	public void updateOfficeAuth(String officeCode, List<String> accessControlIds);

	public List<AccessControl> getAccessControlsByOfficeCodes(String[] officeCodes);

	public List<AccessControl> getAccessControlsByOfficeCode(String officeCode);

}
