/*
 * Service for device gate-event records. Standard CRUD delegates to CrudService under a class-wide
 * read-only transaction, with writable overrides for the write methods. fetchData returns the
 * record from the DAO's fetchData only if that record occurred within the last ten seconds.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.entity.Page;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.DeviceExtGateEventDao;
import com.dralara.kjg.web.sys.entity.DeviceExtGateEvent;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 设备访问接口历史记录service
 */
@Service
@Transactional(readOnly = true)
public class DeviceExtGateEventService extends CrudService<DeviceExtGateEventDao, DeviceExtGateEvent> {

	@Autowired
	private DeviceExtGateEventDao deviceExtGateEventDao;

	@Override
	public DeviceExtGateEvent get(DeviceExtGateEvent deviceExtGateEvent) {
		return super.get(deviceExtGateEvent);
	}

	@Override
	public Page<DeviceExtGateEvent> findPage(DeviceExtGateEvent deviceExtGateEvent) {
		return super.findPage(deviceExtGateEvent);
	}

	@Override
	@Transactional(readOnly = false)
	public void save(DeviceExtGateEvent deviceExtGateEvent) {
		super.save(deviceExtGateEvent);
	}

	@Override
	@Transactional(readOnly = false)
	public void updateStatus(DeviceExtGateEvent deviceExtGateEvent) {
		super.updateStatus(deviceExtGateEvent);
	}
	
	@Override
	@Transactional(readOnly = false)
	public void delete(DeviceExtGateEvent deviceExtGateEvent) {
		super.delete(deviceExtGateEvent);
	}

	/**
	 * 获取guard的记录
	 * @return
	 */
	public DeviceExtGateEvent fetchData() {
		// The DAO's query decides which record comes back; when it finds none, the null is passed
		// straight to the caller.
		DeviceExtGateEvent deg = deviceExtGateEventDao.fetchData();
		if (deg == null) {
			return null;
		}
		String date = deg.getOccurTime();
		Date d = DateUtils.parseStrToDate(date, "yyyy-MM-dd HH:mm:ss");
		// 只返回10秒内发生的记录
		Date offD = DateUtils.addSeconds(d, 10);
		// For example, an occurTime of 10:00:00 gives a cutoff of 10:00:10. Checked at 10:00:05
		// the record is returned; at exactly 10:00:10 or later it is not, because after() is
		// strict.
		if (offD.after(new Date())) {
			return deg;
		} else {
			return null;
		}
	}

}
