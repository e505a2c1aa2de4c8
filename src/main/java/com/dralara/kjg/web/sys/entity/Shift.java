/*
 * Describes a work shift: start and end times, the minutes allowed for arriving late and leaving
 * early, an attendance date and the owning office. The office_code column is bound to
 * office.officeCode, so the office object supplies that value on write, and the left join on
 * office_code fills the rest of the office on read. The setters ending in _in, setOfficeCode and
 * setOldShiftId_is_null only add where conditions, which apply once the object is used as a query.
 * Rows come with the newest create_date first.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.entity.Office;

/**
 * 班次表Entity
 */
@Table(name = "${_prefix}project_shift", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "主鍵id", isPK = true),
        @Column(name = "shift_name", attrName = "shiftName", label = "班次名称"),
        @Column(name = "start_work_time", attrName = "startWorkTime", label = "上班時間"),
        @Column(name = "end_work_time", attrName = "endWorkTime", label = "迟到时间"),
        @Column(name = "work_late_minute", attrName = "workLateMinute", label = "下班时间"),
        @Column(name = "work_leave_early_minute", attrName = "workLeaveEarlyMinute", label = "早退时间"),
        @Column(name = "attendance_date", attrName = "attendanceDate", label = "考勤日期"),
        @Column(name = "create_date", attrName = "createDate", label = "添加日期"),
        @Column(name = "office_code", attrName = "office.officeCode", label = "机构编码"),
        @Column(name = "old_shift_id", attrName = "oldShiftId", label = "老的班次id"),
        },
        joinTable = @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Office.class, alias = "o",
                on = "o.office_code = a.office_code",
                columns = {
                        @Column(includeEntity = Office.class)
                }
        ),
        orderBy = "a.create_date DESC"
)
public class Shift extends DataEntity<Shift> {

    /**
     * 班次名称
     */
    private String shiftName;
    /**
     * 上班時間
     */
    private String startWorkTime;
    /**
     * 下班时间
     */
    private String endWorkTime;
    /**
     * 迟到分钟数
     */
    private Integer workLateMinute;
    /**
     * 早退分钟数
     */
    private Integer workLeaveEarlyMinute;
    /**
     * 考勤日期
     */
    private String attendanceDate;

    // Holds the owning office; only its officeCode maps to a column of this table.
    private Office office;
    
    // Stored in old_shift_id; setOldShiftId_is_null filters for rows where this column is null.
    private String oldShiftId;

    public Shift() {
        super();
    }

    // Assigns the id field directly instead of passing it to the parent constructor.
    public Shift(String id) {
        this.id = id;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public String getStartWorkTime() {
        return startWorkTime;
    }

    public void setStartWorkTime(String startWorkTime) {
        this.startWorkTime = startWorkTime;
    }

    public String getEndWorkTime() {
        return endWorkTime;
    }

    public void setEndWorkTime(String endWorkTime) {
        this.endWorkTime = endWorkTime;
    }

    public Integer getWorkLateMinute() {
        return workLateMinute;
    }

    public void setWorkLateMinute(Integer workLateMinute) {
        this.workLateMinute = workLateMinute;
    }

    public Integer getWorkLeaveEarlyMinute() {
        return workLeaveEarlyMinute;
    }

    public void setWorkLeaveEarlyMinute(Integer workLeaveEarlyMinute) {
        this.workLeaveEarlyMinute = workLeaveEarlyMinute;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    /**
     * 设置查询条件 id in
     */
    public void setShiftId_in(String[] ids) {
        // Filters on the primary key, so only the listed shifts are returned.
        sqlMap.getWhere().and("id", QueryType.IN, ids);
    }

    /**
     * 设置查询条件 officeCode in
     */
    public void setOfficeCode_in(String[] ids) {
        // Narrows results to shifts whose office_code is one of the given values.
        sqlMap.getWhere().and("office_code", QueryType.IN, ids);
    }

    /**
     * 设置查询条件 officeCode
     */
    public void setOfficeCode(String officeCode) {
        // Nothing is stored on the entity and there is no matching getter; the call only adds an
        // office_code equality condition, separate from the office field.
        sqlMap.getWhere().and("office_code", QueryType.EQ, officeCode);
    }

    public Office getOffice() {
        return office;
    }

    public void setOffice(Office office) {
        this.office = office;
    }

	public String getOldShiftId() {
		return oldShiftId;
	}

	public void setOldShiftId(String oldShiftId) {
		this.oldShiftId = oldShiftId;
	}

    /**
     * 设置查询条件 old_shift_id is null
     */
    public void setOldShiftId_is_null() {
        // The value is null because an IS NULL condition compares against no value.
        sqlMap.getWhere().and("old_shift_id", QueryType.IS_NULL, null);
    }
}
