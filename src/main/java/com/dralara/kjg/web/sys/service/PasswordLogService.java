package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.PasswordLog;

/**
 * sys_passwordLog Service接口
 */
public interface PasswordLogService extends CrudServiceApi<PasswordLog> {

}
