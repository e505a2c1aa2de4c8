/*
 * Service for device installation-package version records. Its only override, findPage, delegates
 * to CrudService for paged listing, and the rest of its behaviour is inherited.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.entity.Page;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.DevicePackageVersionDao;
import com.dralara.kjg.web.sys.entity.DevicePackageVersion;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 设备安装包版本记录Service
 */
@Service
@Transactional(readOnly = true)
public class DevicePackageVersionService extends CrudService<DevicePackageVersionDao, DevicePackageVersion> {

	@Override
	public Page<DevicePackageVersion> findPage(DevicePackageVersion devicePackageVersion) {
		return super.findPage(devicePackageVersion);
	}
}
