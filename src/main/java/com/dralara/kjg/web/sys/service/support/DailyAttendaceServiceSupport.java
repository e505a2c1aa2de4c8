/*
 * CRUD service for daily attendance records that adds one query for an employee's daily
 * information over a date range.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.DailyAttendanceDao;
import com.dralara.kjg.web.sys.entity.DailyAttendance;
import com.dralara.kjg.web.sys.service.DailyAttendaceService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DailyAttendaceServiceSupport extends CrudService<DailyAttendanceDao, DailyAttendance>
        implements DailyAttendaceService {
    @Autowired
    private DailyAttendanceDao dailyAttendanceDao;
    /**
     * Passes the dates and employee id to the DAO unchanged, with no checks here, so null or empty
     * arguments are handled by the DAO query alone.
     */
    @Override
    public List<Map<String,Object>> findEmpDailyInfo(String startDate, String endDate, String empId) {
        return dailyAttendanceDao.findEmpDailyInfo(startDate,endDate,empId);
    }
}
