package com.dralara.kjg.web.sys.scheduler;

import com.dralara.kjg.web.sys.service.AttendanceService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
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
     * This uses the same enable flag, cron property and call as AttendanceScheduler. When enabled,
     * both fire on the same schedule.
     */
    @Scheduled(cron = "${attendance.cron}")
    public void execute() {
        attendanceService.startCountAttendance(new Date());
    }

}
