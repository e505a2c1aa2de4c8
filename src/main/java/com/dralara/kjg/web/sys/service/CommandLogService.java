/*
 * CRUD service for command log entries that only delegates to JeeSite's CrudService. Reads run
 * under the class-wide read-only transaction, while save, updateStatus and delete each override it
 * with a writable one.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.entity.Page;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.CommandLogDao;
import com.dralara.kjg.web.sys.entity.CommandLog;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * guard命令记录Service
 */
@Service
@Transactional(readOnly = true)
public class CommandLogService extends CrudService<CommandLogDao, CommandLog> {

	@Override
	public CommandLog get(CommandLog commandLog) {
		return super.get(commandLog);
	}

	@Override
	public Page<CommandLog> findPage(CommandLog commandLog) {
		return super.findPage(commandLog);
	}

	/**
	 * Without readOnly = false here, the class-level read-only setting would apply to this write.
	 */
	@Override
	@Transactional(readOnly = false)
	public void save(CommandLog commandLog) {
		super.save(commandLog);
	}

	@Override
	@Transactional(readOnly = false)
	public void updateStatus(CommandLog commandLog) {
		super.updateStatus(commandLog);
	}
	
	@Override
	@Transactional(readOnly = false)
	public void delete(CommandLog commandLog) {
		super.delete(commandLog);
	}
	
}
