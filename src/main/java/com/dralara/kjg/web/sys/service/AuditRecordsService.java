/*
 * CRUD service contract for audit records, adding two queries that list one employee's records
 * between a begin date and an end date.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.AuditRecords;

import java.util.Date;
import java.util.List;

/**
 * 审批流程(修改申请，放行申请)Service接口
 */
public interface AuditRecordsService extends CrudServiceApi<AuditRecords> {

    List<AuditRecords> findListByEmp(Date beginDate, Date endDate, String empId);

    List<AuditRecords> findRegListByEmp(Date beginDate, Date endDate, String empId);
}
