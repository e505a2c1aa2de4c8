/*
 * Maps one row of the prefixed project_daily_attendance table to a JeeSite DataEntity: start and
 * end work times, work hours, attendance date, weekday, result, extra time with its reason, and
 * the start and end device ids. The shift_id and emp_id columns bind to shift.id and emp.id, and
 * the Shift and Emp tables are left-joined as aliases o and d, so their columns come back with
 * each row. Results sort by attendance_date, latest first. @ExcelField annotations define an
 * export-only spreadsheet whose column order follows the sort values, from employee name at 10 to
 * notes at 260.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.utils.excel.annotation.ExcelField;
import com.jeesite.common.utils.excel.annotation.ExcelFields;

import java.util.Date;

/**
 * 每日考勤Entity
 */

@Table(name="${_prefix}project_daily_attendance", alias="a", columns={
                        @Column(name="id", attrName="id", label="主键id", isPK=true),
                @Column(name="start_work_time", attrName="startWorkTime", label="上班時間"),
                @Column(name="end_work_time", attrName="endWorkTime", label="迟到时间"),
                @Column(name="work_hours", attrName="workHours", label="工作时长"),
                @Column(name="attendance_date", attrName="attendanceDate", label="考勤日期"),
                @Column(name="attendance_result", attrName="attendanceResult", label="考勤统计结果"),
                @Column(name="day_of_week", attrName="dayOfWeek", label="星期几"),
                        @Column(name="create_date", attrName="createDate", label="添加日期"),
                        @Column(name="additional_time", attrName="additionalTime", label="时长补充"),
                        @Column(name="notes", attrName="notes", label="补充时长理由"),
                        @Column(name="shift_id", attrName="shift.id", label="shift_id"),
                        @Column(name="emp_id", attrName="emp.id", label="emp_id"),
                        @Column(name="start_device_id", attrName="startDeviceId", label="开始识别设备ID"),
                        @Column(name="end_device_id", attrName="endDeviceId", label="结束识别设备ID"),

    }, joinTable={
                        @JoinTable(type=JoinTable.Type.LEFT_JOIN, entity=Shift.class, alias="o",
                on="o.id = a.shift_id", columns={
                                        @Column(includeEntity=Shift.class),
                }),
                        @JoinTable(type=JoinTable.Type.LEFT_JOIN, entity=Emp.class, alias="d",
                on="d.id = a.emp_id", columns={
                                        @Column(includeEntity=Emp.class),
                }),
    }, orderBy="a.attendance_date DESC"
)
public class DailyAttendance extends DataEntity<DailyAttendance> {
	
	private static final long serialVersionUID = 1L;
    // The export writes this value with yyyy-MM-dd HH:mm, while its JSON getter uses MM-dd HH:mm
    // without the year. The spreadsheet and the JSON therefore show the same time in different
    // forms. endWorkTime is handled the same way.
    @ExcelField(title="上班时间", attrName="startWorkTime", sort=110, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT, dataFormat = "yyyy-MM-dd HH:mm")
    private Date startWorkTime;

    @ExcelField(title="下班时间", attrName="endWorkTime", sort=170, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT, dataFormat = "yyyy-MM-dd HH:mm")
    private Date endWorkTime;
    // workHours maps to work_hours but has no @ExcelField. The export shows workHoursTime instead,
    // a String that is not a mapped column, so that cell stays empty unless the String is set on
    // the object.
    private Integer workHours;
    @ExcelField(title="考勤日期", attrName="attendanceDate", sort=30, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String attendanceDate;
    @ExcelField(title="统计结果", attrName="attendanceResult", sort=220, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String attendanceResult;
    @ExcelField(title="星期", attrName="dayOfWeek", sort=50, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String dayOfWeek;
    // Two export columns come from the nested Emp: realName at sort 10 and department at sort 20.
    // This puts them first in the sheet, ahead of attendanceDate at 30.
    @ExcelFields({
            @ExcelField(title="姓名", attrName="emp.realName", sort=10,
                    align=ExcelField.Align.CENTER, type = ExcelField.Type.EXPORT),
            @ExcelField(title="员工公司", attrName="emp.department", sort=20,
                    type = ExcelField.Type.EXPORT, align=ExcelField.Align.CENTER)
    })
    private Emp emp;

    // additionalTime holds the Integer from additional_time. The exported 时长补充 column reads the
    // String additionalTimeVo instead, which is not a mapped column.
    private Integer additionalTime;

    @ExcelField(title="补充时长理由", attrName="notes", sort=260, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String notes;
    // Exports the shift's shiftName at sort 230, between attendanceResult at 220 and notes at 260.
    @ExcelFields({
            @ExcelField(title = "班次", attrName = "shift.shiftName", sort = 230, align = ExcelField.Align.CENTER,
                    type = ExcelField.Type.EXPORT),
    })
    private Shift shift;

    // month is not among the mapped columns, so it lives only on the object.
    private String month;

    // startDeviceId and endDeviceId map to start_device_id and end_device_id but are not exported.
    // Only the device name and address strings below reach the spreadsheet.
    private String startDeviceId;

    private String endDeviceId;

    @ExcelField(title="工作时长", attrName="workHoursTime", sort=190, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String workHoursTime;

    @ExcelField(title="时长补充", attrName="additionalTimeVo", sort=210, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String additionalTimeVo;

    // deviceAddress, deviceName, endWorkDeviceAddress and endWorkDeviceName are not mapped
    // columns. They export at sorts 70, 90, 130 and 150. That places the start-side device columns
    // before startWorkTime at 110, and the end-side ones between startWorkTime and endWorkTime at
    // 170.
    @ExcelField(title="上班打卡地点", attrName="deviceAddress", sort=70, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String deviceAddress;

    @ExcelField(title="上班打卡地点", attrName="deviceName", sort=90, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String deviceName;

    @ExcelField(title="下班打卡地点", attrName="endWorkDeviceAddress", sort=130, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String endWorkDeviceAddress;

    @ExcelField(title="下班打卡地点", attrName="endWorkDeviceName", sort=150, align=ExcelField.Align.CENTER,
            type = ExcelField.Type.EXPORT)
    private String endWorkDeviceName;
	public DailyAttendance() {
		this(null);
	}
	
	public DailyAttendance(String id){
		super(id);
	}

    @JsonFormat(pattern = "MM-dd HH:mm")
	public Date getStartWorkTime() {
		return startWorkTime;
	}

	public void setStartWorkTime(Date startWorkTime) {
		this.startWorkTime = startWorkTime;
	}
    @JsonFormat(pattern = "MM-dd HH:mm")
	public Date getEndWorkTime() {
		return endWorkTime;
	}

	public void setEndWorkTime(Date endWorkTime) {
		this.endWorkTime = endWorkTime;
	}

	public Integer getWorkHours() {
		return workHours;
	}

	public void setWorkHours(Integer workHours) {
		this.workHours = workHours;
	}

	public String getAttendanceDate() {
		return attendanceDate;
	}

	public void setAttendanceDate(String attendanceDate) {
		this.attendanceDate = attendanceDate;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public Emp getEmp() {
		return emp;
	}

	public void setEmp(Emp emp) {
		this.emp = emp;
	}

	public Shift getShift() {
		return shift;
	}

	public void setShift(Shift shift) {
		this.shift = shift;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

    public String getAttendanceResult() {
        return attendanceResult;
    }

    public void setAttendanceResult(String attendanceResult) {
        this.attendanceResult = attendanceResult;
    }

    // Returns the stored Integer from additional_time. Nothing in this class keeps it in step with
    // the String additionalTimeVo.
    public Integer getAdditionalTime() {
        return additionalTime;
    }

    public void setAdditionalTime(Integer additionalTime) {
        this.additionalTime = additionalTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAdditionalTimeVo() {
        return additionalTimeVo;
    }

    public void setAdditionalTimeVo(String additionalTimeVo) {
        this.additionalTimeVo = additionalTimeVo;
    }

    public String getStartDeviceId() {
        return startDeviceId;
    }

    public void setStartDeviceId(String startDeviceId) {
        this.startDeviceId = startDeviceId;
    }

    public String getEndDeviceId() {
        return endDeviceId;
    }

    public void setEndDeviceId(String endDeviceId) {
        this.endDeviceId = endDeviceId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getEndWorkDeviceAddress() {
        return endWorkDeviceAddress;
    }

    public void setEndWorkDeviceAddress(String endWorkDeviceAddress) {
        this.endWorkDeviceAddress = endWorkDeviceAddress;
    }

    public String getEndWorkDeviceName() {
        return endWorkDeviceName;
    }

    public void setEndWorkDeviceName(String endWorkDeviceName) {
        this.endWorkDeviceName = endWorkDeviceName;
    }

    // getWorkHours still returns the stored Integer, and nothing in this class derives this String
    // from it.
    public String getWorkHoursTime() {
        return workHoursTime;
    }

    public void setWorkHoursTime(String workHoursTime) {
        this.workHoursTime = workHoursTime;
    }
}
