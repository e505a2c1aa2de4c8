/*
 * Holds one employee's attendance row for a day: the earliest and latest punch times and a work
 * duration. Rows are read from project_emp_attendance with the employee row left-joined on o.id =
 * a.record_id, so recordId carries the employee id. Several getters build display strings from
 * stored values instead of returning their own fields. As a result, Excel export and JSON see
 * formatted times, an hour-minute duration and a date taken from createdAt. Export columns run in
 * sort order: date 10, employee name 20, employee type 30, work duration 40, check-in 50,
 * check-out 60.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.utils.excel.annotation.ExcelField;
import com.jeesite.common.utils.excel.annotation.ExcelField.Align;
import com.jeesite.common.utils.excel.annotation.ExcelField.Type;
import com.dralara.kjg.web.sys.utils.DateUtils;
import lombok.Data;

import java.util.Date;

/**
 * 人员考勤Entity
 */
@Table(name="${_prefix}project_emp_attendance", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="record_id", attrName="recordId", label="record_id"),
		@Column(name="date_str", attrName="dateStr", label="date_str"),
		@Column(name="check_in_time", attrName="checkInTime", label="当日最早打卡记录"),
		@Column(name="check_out_time", attrName="checkOutTime", label="当日最晚打卡记录"),
		@Column(name="work_duration", attrName="workDuration", label="work_duration"),
		@Column(name="created_at", attrName="createdAt", label="created_at"),
		@Column(name="updated_by", attrName="updatedBy", label="更正人"),
		@Column(name="updated_at", attrName="updatedAt", label="updated_at"),
	}, joinTable = {
		@JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Emp.class, alias = "o", on = "o.id = a.record_id",
				columns = {
						@Column(includeEntity = Emp.class),
				}),
	}, orderBy="a.id DESC"
)
@Data
public class EmpAttendance extends DataEntity<EmpAttendance> {
	
	private static final long serialVersionUID = 1L;
	// Matched against the employee id by the join, so it must hold an employee id for the emp
	// columns to be filled.
	private String recordId;		// record_id
	@JsonFormat(pattern = "HH:mm")
	private Date checkInTime;		// 当日最早打卡记录
	// Export-only text column; the written value comes from getCheckInTimeExcel, which formats
	// checkInTime, not from this stored field.
	@ExcelField(title="上班打卡时间", attrName="checkInTimeExcel", sort=50, width = 50*128,
			type=Type.EXPORT, dataFormat = "HH:mm:ss",
			align= Align.CENTER)
	private String checkInTimeExcel;
	@JsonFormat(pattern = "HH:mm")
	private Date checkOutTime;		// 当日最晚打卡记录
	// Export-only like the check-in column; getCheckOutTimeExcel supplies the value from
	// checkOutTime.
	@ExcelField(title="下班打卡时间", attrName="checkOutTimeExcel", sort=60, width = 50*128,
			type=Type.EXPORT, dataFormat = "HH:mm:ss",
			align= Align.CENTER)
	private String checkOutTimeExcel;
	
	// Exported through getWorkHourMin, which recomputes from workDuration on each call rather than
	// returning this field.
	@ExcelField(title="工作时长", attrName="workHourMin", sort=40,
			type=Type.EXPORT,
			align= Align.CENTER)
	private String workHourMin;
	// Raw number behind the exported work duration; a null value exports as an empty string.
	private Integer workDuration;	// work_duration
	private Date createdAt;		// created_at
	private String updatedBy;		// 更正人
	private Date updatedAt;		// updated_at
	private String timePart;
	private String empName;
	@ExcelField(title="日期", attrName="dateStr", sort=10, width = 50*128,
			type=Type.EXPORT, dataFormat = "yyyy-MM-dd",
			align= Align.CENTER)
	private String dateStr;
	
	// The export walks emp.realName, so this object must be filled from the joined employee row
	// for the name column to have a value.
	@ExcelField(title = "员工姓名", attrName = "emp.realName", sort = 20, type = Type.EXPORT
			, align = Align.CENTER
	)
	private Emp emp;
	// The export column is read from emp.empTypeCn, not from this field's own value.
	@ExcelField(title = "员工类别", attrName = "emp.empTypeCn", sort = 30, type = Type.EXPORT
			, align = Align.CENTER
	)
	private Integer empType;
	
	
	public EmpAttendance(){
		this(null);
	}
	
	public EmpAttendance(String id){
		super(id);
	}
	
	public String getRecordId(){
		return recordId;
	}

	public void setRecordId(String recordId){
		this.recordId = recordId;
	}
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getCheckInTime(){
		return checkInTime;
	}

	public void setCheckInTime(Date checkInTime){
		this.checkInTime = checkInTime;
	}
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getCheckOutTime(){
		return checkOutTime;
	}

	public void setCheckOutTime(Date checkOutTime){
		this.checkOutTime = checkOutTime;
	}
	
	public Integer getWorkDuration(){
		return workDuration;
	}

	public void setWorkDuration(Integer workDuration){
		this.workDuration = workDuration;
	}
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getCreatedAt(){
		return createdAt;
	}

	public void setCreatedAt(Date createdAt){
		this.createdAt = createdAt;
	}
	
	public String getUpdatedBy(){
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy){
		this.updatedBy = updatedBy;
	}
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getUpdatedAt(){
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt){
		this.updatedAt = updatedAt;
	}

	public String getWorkHourMin() {
		// A null workDuration gives an empty cell rather than a formatted zero.
		if (null != workDuration) {
			return DateUtils.intToHourMin(workDuration);
		}
		return "";
	}

	public void setWorkHourMin(String workHourMin) {
		this.workHourMin = workHourMin;
	}

	public String getCheckInTimeExcel() {
		// Keeps hour and minute only, so a punch at 08:05:59 exports as 08:05; a null time gives
		// an empty string.
		if (null != checkInTime) {
			return DateUtils.formatDate(checkInTime, "HH:mm");
		}
		return "";
	}

	public void setCheckInTimeExcel(String checkInTimeExcel) {
		this.checkInTimeExcel = checkInTimeExcel;
	}

	public String getCheckOutTimeExcel() {
		// Same hour-minute formatting as check-in, applied to the latest punch.
		if (null != checkOutTime) {
			return DateUtils.formatDate(checkOutTime, "HH:mm");
		}
		return "";
	}

	public void setCheckOutTimeExcel(String checkOutTimeExcel) {
		this.checkOutTimeExcel = checkOutTimeExcel;
	}

	public String getDateStr() {
		// Once createdAt is present it wins over any value passed to setDateStr; otherwise the
		// stored string, possibly null, is returned.
		if (null != createdAt) {
			return DateUtils.formatDate(createdAt, "yyyy-MM-dd");
		}
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
	
	// ids longer than 15 characters are discarded
	@Override
	public void setId(String id) {
		// A 16-character id is replaced by null while a 15-character one is kept; a null id ends
		// up stored as null on either branch.
		if(ObjectUtils.anyNotNull(id) && id.length() > 15) {
			super.id = null;
		}else{
			super.id = id;
		}
	}
	
}
