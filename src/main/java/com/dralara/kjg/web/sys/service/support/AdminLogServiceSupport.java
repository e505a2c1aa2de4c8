/*
 * CRUD service for admin log records; all behavior comes from CrudService over AdminLogDao, with
 * no methods of its own.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.AdminLogDao;
import com.dralara.kjg.web.sys.entity.AdminLog;
import com.dralara.kjg.web.sys.service.AdminLogService;

import org.springframework.stereotype.Service;

@Service
public class AdminLogServiceSupport extends CrudService<AdminLogDao, AdminLog> implements AdminLogService {
}
