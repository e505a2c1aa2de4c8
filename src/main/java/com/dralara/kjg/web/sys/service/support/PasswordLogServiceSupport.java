/*
 * Provides the standard create, read, update and delete operations for password log records
 * through CrudService, adding nothing of its own.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.PasswordLogDao;
import com.dralara.kjg.web.sys.entity.PasswordLog;
import com.dralara.kjg.web.sys.service.PasswordLogService;

import org.springframework.stereotype.Service;

@Service
public class PasswordLogServiceSupport extends CrudService<PasswordLogDao, PasswordLog> implements PasswordLogService {
}
