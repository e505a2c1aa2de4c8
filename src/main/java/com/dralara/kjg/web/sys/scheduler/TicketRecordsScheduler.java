/*
 * Job that fixes expired ticket records twice a day, at 12:35 and 17:35. It picks the morning or
 * afternoon session type from the hour in which it fires.
 */
package com.dralara.kjg.web.sys.scheduler;

import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.service.TicketsRecordService;

import java.util.Calendar;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.annotation.Schedules;
import org.springframework.stereotype.Component;

@Component
public class TicketRecordsScheduler {

    @Autowired
    private TicketsRecordService ticketsRecordService;

    /**
     * Both triggers use the server's default time zone, and execute tells them apart only by the
     * hour.
     */
    @Schedules({
            @Scheduled(cron = "0 35 12 * * ?"),
            @Scheduled(cron = "0 35 17 * * ?")
    })
    public void execute() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // HOUR_OF_DAY runs from 0 to 23, so the 12:35 trigger yields 12 and the 17:35 trigger
        // yields 17.
        Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Any hour other than 12 selects TYPE_PM; for example, the 17:35 run with hour 17 falls
        // into the else branch.
        if (hour == 12) {
            ticketsRecordService.fixExpiredRecords(TicketSession.TYPE_AM);
        } else {
            ticketsRecordService.fixExpiredRecords(TicketSession.TYPE_PM);
        }
        System.err.println("exec scheduled........hour");
    }
}
