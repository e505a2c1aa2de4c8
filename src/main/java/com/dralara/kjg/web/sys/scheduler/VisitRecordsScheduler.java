package com.dralara.kjg.web.sys.scheduler;

import com.dralara.kjg.web.sys.service.AttendanceService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 考勤统计定时任务
 */
@Service
@ConditionalOnProperty(name = "attendance.enable", havingValue = "true")
public class VisitRecordsScheduler {

    @Autowired
    AttendanceService attendanceService;

    /**
     * Counts the attendance up to now; AttendanceScheduler runs the count on attendance.cron.
     */
    public void execute() {
        attendanceService.startCountAttendance(new Date());
    }

}
