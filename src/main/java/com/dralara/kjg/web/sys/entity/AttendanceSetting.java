/*
 * Per-office attendance setting mapped to the project_attendance_setting table. It stores the day
 * of the month on which an attendance period starts. Filtering on officeCode uses an equality
 * match. The mapped attribute updateDate is not declared in this class.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

import java.io.Serializable;

/**
 * 考勤设置Entity
 */
@Table(name="${_prefix}project_attendance_setting", columns={
        @Column(name="id", attrName="id", label="id", isPK=true),
        @Column(name="office_code", attrName="officeCode", queryType= QueryType.EQ),
        @Column(name="start_attendance_day_of_month", attrName="startAttendanceDayOfMonth"),
        @Column(name="update_date", attrName="updateDate"),
    }, orderBy="a.id ASC"
)
public class AttendanceSetting extends DataEntity<AttendanceSetting> implements Serializable{

    /**
     * 机构编码
     */
    private String officeCode;

    /**
     * 每月考勤开始日期
     */
    private Integer startAttendanceDayOfMonth;

    // Leaves the id unset and both fields null.
    public AttendanceSetting() {

    }

    public AttendanceSetting(String id) {
        super(id);
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public void setOfficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    // The value is an Integer that can be null; this class does not check its range.
    public Integer getStartAttendanceDayOfMonth() {
        return startAttendanceDayOfMonth;
    }

    public void setStartAttendanceDayOfMonth(Integer startAttendanceDayOfMonth) {
        this.startAttendanceDayOfMonth = startAttendanceDayOfMonth;
    }
}
