package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.AttendanceSetting;

import java.util.Date;

/**
 * 考勤设置Service接口
 */
public interface AttendanceSettingService extends CrudServiceApi<AttendanceSetting> {

    /**
     * 更新考勤天数
     * @param attendanceDayOfMonth
     */
    Integer updateAttendanceDayOfMonth(Integer attendanceDayOfMonth, String officeCode);

    /**
     * 获取考勤时间设置
     * @param month
     * @param officeCode
     * @return
     */
    String getAttendanceMonth(String officeCode, Date month);
}
