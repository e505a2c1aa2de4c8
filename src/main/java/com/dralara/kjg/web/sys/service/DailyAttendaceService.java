package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.DailyAttendance;

import java.util.List;
import java.util.Map;

/**
 * 员工个人每日考勤Service
 */
public interface DailyAttendaceService extends CrudServiceApi<DailyAttendance> {

    /**
     * 获取员工某个时间段的考勤信息
     * @param startDate
     * @param endDate
     * @param empId
     * @return
     */
    List<Map<String, Object>> findEmpDailyInfo(String startDate, String endDate, String empId);
}
