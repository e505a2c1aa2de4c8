/*
 * Reads abnormal-attendance registration records for one employee over a date range. It delegates
 * to DAO queries that receive both bounds as yyyy-MM-dd strings.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.AuditRecordsDao;
import com.dralara.kjg.web.sys.entity.AuditRecords;
import com.dralara.kjg.web.sys.service.AuditRecordsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 异常登记Service
 */
@Service
@Transactional(readOnly = true)
public class AuditRecordsServiceSupport extends
		CrudService<AuditRecordsDao, AuditRecords> implements
		AuditRecordsService {

	@Autowired
	private AuditRecordsDao auditRecordsDao;
	@Autowired
	private AuditRecordsService auditRecordsService;

	@Override
	public List<AuditRecords> findListByEmp(Date startDate, Date endDate,
			String empCode) {
		// A new formatter is built on each call. Formatting drops the time of day, so both bounds
		// reach the DAO as whole days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return auditRecordsDao.findListByEmp(sdf.format(startDate),
				sdf.format(endDate), empCode);
	}

	// 员工在指定日期范围内的异常登记记录
	@Override
	public List<AuditRecords> findRegListByEmp(Date startDate, Date endDate,
			String empCode) {
		// Uses the same day-level bounds as findListByEmp, sent to the registration query.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return auditRecordsDao.findRegListByEmp(sdf.format(startDate),
				sdf.format(endDate), empCode);
	}

}
