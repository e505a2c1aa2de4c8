/*
 * Maps one employee's attendance summary for a month to the project_monthly_attendance table and
 * to an Excel export layout. The table mapping left-joins the employee row, so a loaded record
 * carries its Emp with the name and company columns the export reads. Day counts and workTime are
 * stored columns. empWorkTime and searchWord are not in the column list, so they are not read from
 * or written to the table by this mapping.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.utils.excel.annotation.ExcelField;
import com.jeesite.common.utils.excel.annotation.ExcelField.Align;
import com.jeesite.common.utils.excel.annotation.ExcelField.Type;
import com.jeesite.common.utils.excel.annotation.ExcelFields;

import java.util.Date;

/**
 * Rows come back newest-updated first, and the joined Emp columns are loaded through alias d
 * matched on a.emp_id, so emp stays null-valued when no employee row matches.
 */
@Table(name="${_prefix}project_monthly_attendance", alias="a", columns= {
		@Column(name="id", attrName="id", label="主键id", isPK=true),
		@Column(name="punch_clock_days", attrName="punchClockDays", label="正常打卡天数"),
		@Column(name="work_late_days", attrName="workLateDays", label="迟到天数"),
		@Column(name="work_leave_early_days", attrName="workLeaveEarlyDays", label="早退天数"),
		@Column(name="missing_punch_clock_days", attrName="missingPunchClockDays", label="漏打卡天数"),
		@Column(name="unpunch_clock_days", attrName="unpunchClockDays", label="未打卡天数"),
		@Column(name="month", attrName="month", label="年份(年/月)", queryType=QueryType.EQ),
		@Column(name="update_date", attrName="updateDate", label="更新时间"),
		@Column(name="emp_id", attrName="emp.id", label="emp_id"),
		@Column(name="work_time", attrName="workTime", label="本月工作时长"),
	}, joinTable= {
			@JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Emp.class, alias = "d", 
			on="d.id = a.emp_id", 
			columns = {
					@Column(includeEntity=Emp.class)
		})
		},
		orderBy="a.update_date DESC"
	)
public class MonthlyAttendance extends DataEntity<MonthlyAttendance> {

	private static final long serialVersionUID = 1L;
	
	// Export columns are ordered by sort, so the sheet runs name (10), company (20), then the day
	// counts (40 to 70) and hours (75).
	@ExcelField(title = "正常打卡天数", attrName = "punchClockDays", align = Align.CENTER, sort = 40, type = Type.EXPORT)
	private Integer punchClockDays;
	
	@ExcelField(title = "迟到天数", attrName = "workLateDays", align = Align.CENTER, sort = 50, type = Type.EXPORT)
	private Integer workLateDays;
	
	@ExcelField(title = "早退天数", attrName = "workLeaveEarlyDays", align = Align.CENTER, sort = 60, type = Type.EXPORT)
	private Integer workLeaveEarlyDays;
	
	@ExcelField(title = "漏打卡天数", attrName = "missingPunchClockDays", align = Align.CENTER, sort = 70, type = Type.EXPORT)
	private Integer missingPunchClockDays;
	
	// Shares sort value 70 with missingPunchClockDays, so sort alone does not set which of the two
	// columns comes first.
	@ExcelField(title = "未打卡天数", attrName = "unpunchClockDays", align = Align.CENTER, sort = 70, type = Type.EXPORT)
	private Integer unpunchClockDays;
	
	// Stored as text and queried with equality, so a filter matches only rows whose month string
	// is exactly the same, with no range or partial match.
	private String month;
	
	private Date updateDate;
	
	// The export reads these through nested paths on the joined employee, so they come out empty
	// when emp or its fields are null.
	@ExcelFields({
		@ExcelField(title = "姓名", attrName = "emp.realName", align = Align.CENTER, sort = 10, type = Type.EXPORT),
		@ExcelField(title = "员工公司", attrName = "emp.department", align = Align.CENTER, sort = 20, type = Type.EXPORT)
	})
	private Emp emp;
	
	// Stored in the work_time column but not exported; the sheet's hours column reads empWorkTime
	// instead.
	private Long workTime;
	
	// Not a mapped column, so it stays null after a load unless set before export.
	@ExcelField(title = "工作时长(小时)", attrName = "empWorkTime", align = Align.CENTER, sort = 75, type = Type.EXPORT)
	private String empWorkTime;
	
	// Not a mapped column, so the table mapping neither stores it nor adds it to generated
	// filters.
	private String searchWord;

	public Integer getPunchClockDays() {
		return punchClockDays;
	}

	public void setPunchClockDays(Integer punchClockDays) {
		this.punchClockDays = punchClockDays;
	}

	public Integer getWorkLateDays() {
		return workLateDays;
	}

	public void setWorkLateDays(Integer workLateDays) {
		this.workLateDays = workLateDays;
	}

	public Integer getWorkLeaveEarlyDays() {
		return workLeaveEarlyDays;
	}

	public void setWorkLeaveEarlyDays(Integer workLeaveEarlyDays) {
		this.workLeaveEarlyDays = workLeaveEarlyDays;
	}

	public Integer getMissingPunchClockDays() {
		return missingPunchClockDays;
	}

	public void setMissingPunchClockDays(Integer missingPunchClockDays) {
		this.missingPunchClockDays = missingPunchClockDays;
	}
	
	public Integer getUnpunchClockDays() {
		return unpunchClockDays;
	}

	public void setUnpunchClockDays(Integer unpunchClockDays) {
		this.unpunchClockDays = unpunchClockDays;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	// Overrides the DataEntity setter to store into this class's own field, which is the one
	// getUpdateDate returns and the one mapped to update_date.
	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getSearchWord() {
		return searchWord;
	}

	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

	public Emp getEmp() {
		return emp;
	}

	public void setEmp(Emp emp) {
		this.emp = emp;
	}

	public Long getWorkTime() {
		return workTime;
	}

	public void setWorkTime(Long workTime) {
		this.workTime = workTime;
	}

	public String getEmpWorkTime() {
		return empWorkTime;
	}

	public void setEmpWorkTime(String empWorkTime) {
		this.empWorkTime = empWorkTime;
	}

}
