// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.jeesite.common.service.CrudService;
import com.jeesite.modules.sys.dao.OfficeDao;
import com.jeesite.modules.sys.entity.Office;

/** The offices; a new office without a sort number gets 30. */
@Service
@Transactional(readOnly = true)
public class OfficeService extends CrudService<OfficeDao, Office> {

	@Override
	@Transactional(readOnly = false)
	public void insert(Office office) {
		if (office.getTreeSort() == null) {
			office.setTreeSort(30);
		}
		super.insert(office);
	}
}
