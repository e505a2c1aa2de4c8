/*
 * Scheduled job that starts the attendance count, passing the current time. Spring registers it
 * only when attendance.enable is "true". It fires on the cron expression read from the
 * attendance.cron property.
 */
package com.dralara.kjg.web.sys.scheduler;

import com.dralara.kjg.web.sys.service.AttendanceService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "attendance.enable", havingValue = "true")
public class AttendanceScheduler {

    @Autowired
    AttendanceService attendanceService;

    /**
     * Spring resolves this placeholder when it registers the bean, so attendance.cron must be set
     * whenever attendance.enable is true.
     */
    @Scheduled(cron = "${attendance.cron}")
    public void execute() {
        attendanceService.startCountAttendance(new Date());
    }

}
