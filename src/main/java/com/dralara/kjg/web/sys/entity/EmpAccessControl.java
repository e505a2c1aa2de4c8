/*
 * Maps a row of project_emp_access_control, which links an employee to an access control with a
 * validity window of start and end dates and times, a state, and attendance and door-opening
 * flags. Left joins pull in the employee under alias o and the access control under alias p, and
 * rows are ordered newest create_date first. setAccessControlId_in narrows a query to a set of
 * access controls.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

/**
 * Only emp_id is marked as the key, with exact-match querying. access_control_id is an ordinary
 * column in this mapping, so key-based operations address every row of an employee.
 */
@Table(name = "${_prefix}project_emp_access_control", alias = "a", columns = {
        @Column(name = "emp_id", attrName = "empId", label = "id", isPK = true , queryType = QueryType.EQ),
        @Column(name = "access_control_id", attrName = "accessControlId", label = "access_control_id"),
        @Column(name = "start_date", attrName = "startDate"),
        @Column(name = "end_date", attrName = "endDate"),
        @Column(name = "start_time", attrName = "startTime"),
        @Column(name = "end_time", attrName = "endTime"),
        @Column(name = "state", attrName = "state"),
        @Column(name = "create_date", attrName = "createDate"),
        @Column(name = "update_date", attrName = "updateDate"),
        @Column(name = "attendance_status", attrName = "attendanceStatus"),
        @Column(name = "open_door_status", attrName = "openDoorStatus"),
}, joinTable = {
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Emp.class, alias = "o",
                on = "o.id = a.emp_id", columns = {
                @Column(includeEntity = Emp.class)
        }),
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = AccessControl.class, alias = "p",
                on = "p.access_control_id = a.access_control_id", columns = {
                @Column(includeEntity = AccessControl.class)
        }),

}, orderBy = "a.create_date DESC")
public class EmpAccessControl extends DataEntity<EmpAccessControl> {

    private String empId;
    private String accessControlId;
    // The only numeric status field. The attendance and door-opening flags are strings.
    private Integer state;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private String attendanceStatus;
    private String openDoorStatus;
    // Filled from the joined columns, not written back when this row is saved.
    private AccessControl accessControl;
    private Emp emp;

    // Leaves the id unset, unlike Emp, whose constructors accept one.
    public EmpAccessControl() {
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getAccessControlId() {
        return accessControlId;
    }

    public void setAccessControlId(String accessControlId) {
        this.accessControlId = accessControlId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(String attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public String getOpenDoorStatus() {
        return openDoorStatus;
    }

    public void setOpenDoorStatus(String openDoorStatus) {
        this.openDoorStatus = openDoorStatus;
    }

    // Appends an AND access_control_id IN condition to the inherited sqlMap. Repeated calls add
    // further conditions instead of replacing earlier ones.
    public void setAccessControlId_in(String[] ids) {
        sqlMap.getWhere().and("access_control_id", QueryType.IN, ids);
    }

    public AccessControl getAccessControl() {
        return accessControl;
    }

    public void setAccessControl(AccessControl accessControl) {
        this.accessControl = accessControl;
    }

    public Emp getEmp() {
        return emp;
    }

    public void setEmp(Emp emp) {
        this.emp = emp;
    }

}
