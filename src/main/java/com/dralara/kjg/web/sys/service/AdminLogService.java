package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.AdminLog;

/**
 * 系统日志Service接口
 */
public interface AdminLogService extends CrudServiceApi<AdminLog> {
	
}
