package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.MonthlyAttendance;

/**
 * 个人每月考勤Service
 */
public interface MonthlyAttendaceService extends CrudServiceApi<MonthlyAttendance> {
}
