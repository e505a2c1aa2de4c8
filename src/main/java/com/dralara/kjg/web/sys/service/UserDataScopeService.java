/*
 * Declares CRUD for user data scopes, plus office-code lookups by user and deletes by the office
 * or user code given.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.jeesite.modules.sys.entity.UserDataScope;

import java.util.List;

/**
 * 用户与部门授权Service
 */
public interface UserDataScopeService extends CrudServiceApi<UserDataScope> {

    List<String> getOfficeCodeByUserCode(String userCode);

    void deleteByOfficeCode(String officeCode);

    void deleteByUserCode(String userCode);

    List<String> getOffices();
}
