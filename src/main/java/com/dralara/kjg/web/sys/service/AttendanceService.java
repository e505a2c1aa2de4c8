package com.dralara.kjg.web.sys.service;

import java.util.Date;

/**
 * 考勤service
 */
public interface AttendanceService {
    /**
     * 开始统计考勤统计
     * @param curDate
     */
    void startCountAttendance(Date curDate);
}
