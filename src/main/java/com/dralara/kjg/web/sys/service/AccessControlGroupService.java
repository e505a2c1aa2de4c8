/*
 * CRUD service contract for access-control groups, adding getNewId to produce a new group
 * identifier.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.AccessControlGroup;

/**
 * 门禁控制器分组Service接口
 * 
 */
public interface AccessControlGroupService extends CrudServiceApi<AccessControlGroup> {

	public String getNewId();

}
