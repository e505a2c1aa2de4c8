/*
 * Maps one visitor record of the an_visit_records table, left-joining the visitor by visitor_id
 * and the visited office by company_code, with lists ordered by visit_time_common newest first.
 * Persisted columns sit beside query-only filter fields and display fields that exist for Excel
 * export. The display getters build their text on each call: status and fee type come from the
 * sys_visit_record_status and sys_fee_type dictionaries, car text from hasCar, and the inviter
 * name from empCode. toString calls these getters too, so printing a record also runs the
 * dictionary lookups.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.utils.excel.annotation.ExcelField;
import com.jeesite.modules.sys.entity.DictData;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.utils.DictUtils;

import java.util.Date;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Component;

/**
 * an_visit_records 访客记录表
 * */
@Table(name = "an_visit_records",
        alias = "a",
        columns = {
                @Column(name = "id", attrName = "id", label = "id", isPK = true),
                @Column(name = "visitor_id", attrName = "visitorId", label = "visitor_id"),
                @Column(name = "company_code", attrName = "companyCode", label = "company_code"),
                @Column(name = "company_name", attrName = "companyName", label = "company_name"),
                @Column(name = "emp_code", attrName = "empCode", label = "emp_code"),
                @Column(name = "num", attrName = "num", label = "num"),
                @Column(name = "visit_company_code", attrName = "visitCompanyCode", label = "visit_company_code"),
                @Column(name = "visit_date", attrName = "visitDate", label = "visit_date"),
                @Column(name = "visit_time", attrName = "visitTime", label = "visit_time"),
                @Column(name = "visit_time_common", attrName = "visitTimeCommon", label = "visit_time_common"),
                @Column(name = "duration", attrName = "duration", label = "duration"),
                @Column(name = "has_car", attrName = "hasCar", label = "has_car"),
                @Column(name = "fee_type", attrName = "feeType", label = "fee_type"),
                @Column(name = "car_plate", attrName = "carPlate", label = "car_plate"),
                @Column(name = "reason", attrName = "reason", label = "reason"),
                @Column(name = "record_status", attrName = "recordStatus", label = "record_status", comment = "（推荐状态：0：初始待审；1：管理审核通过；2：物业审核通过（有车需物业审核，无车管理审核过后也置为该值）；3：管理审核不通过；4：物业审核不通过）"),
                @Column(name = "access_code", attrName = "accessCode", label = "access_code"),
                @Column(name = "created_at", attrName = "createdAt", label = "created_at")
        },
        joinTable = {
                @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Visitors.class, alias = "v",
                        on = "v.id = a.visitor_id", columns = {
                        @Column(includeEntity = Visitors.class)
                }),
                @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Office.class, alias = "o",
                        on = "o.office_code = a.company_code", columns = {
                        @Column(includeEntity = Office.class)
                })
        },
        orderBy = "a.visit_time_common DESC"
)
@Component
public class VisitRecords extends DataEntity<VisitRecords> {

	// Stored in visitor_id and matched against v.id in the visitor join, which fills the visitors
	// field.
	private String visitorId;   //访客ID
	// A primitive int, so a record built without setting it reports 0 companions.
	private int num;            //同行人数
    // This export column takes its value through attrName empCode, not through getEmpName.
    @ExcelField(title="邀约人", attrName="empCode", sort=40, type=ExcelField.Type.EXPORT, align=ExcelField.Align.CENTER)
	private String empName;     //邀约人（取 empCode 第一个下划线前的部分）
	private String empCode;     //邀约人:`eai_0101_100202`（eai_企业代码_邀约人编号）
	@ExcelField(title="访客公司", attrName="companyName", sort=20, type=ExcelField.Type.EXPORT, align=ExcelField.Align.CENTER)
	private String companyName; //访客公司
	@ExcelField(title="拜访公司", attrName="office.officeName", sort=30, type=ExcelField.Type.EXPORT, align=ExcelField.Align.CENTER)
	private Office office;      //拜访公司
	private String companyCode; //拜访公司
	@JsonFormat(timezone = "GMT+8", pattern="yyyy-MM-dd")
	@org.springframework.format.annotation.DateTimeFormat(pattern="yyyy-MM-dd")
	private Date visitDate;    //拜访日期(例：2021-10-18)
	@org.springframework.format.annotation.DateTimeFormat(pattern = "HH:mm")
	@JsonFormat(timezone = "GMT+8", pattern = "HH:mm")
	private Date visitTime;   //拜访时间(例：12:00)
	// As an int it defaults to 0, the initial pending state, until a review step changes it.
	private int recordStatus;     //推荐状态（0：初始待审；1：管理审核通过；2：物业审核通过（有车需物业审核，无车管理审核过后也置为该值）；3：管理审核不通过；4：物业审核不通过）
	@org.springframework.format.annotation.DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	private Date createdAt;      //推荐时间
	@org.springframework.format.annotation.DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@ExcelField(title="拜访时间", attrName="visitTimeCommon", sort=80, width=100*64, type=ExcelField.Type.EXPORT,
			dataFormat = "yyyy-MM-dd HH:mm:ss", align=ExcelField.Align.CENTER)
	private Date visitTimeCommon; //拜访时间（例：2021-10-18 12:00:00）通用字段
	@ExcelField(title="车牌号", attrName="carPlate", sort=60, type=ExcelField.Type.EXPORT, align=ExcelField.Align.CENTER)
	private String carPlate;     //车牌号
	private int duration;     //停放时长(天)
	private int hasCar;     //是否有车
	private String accessCode;     //车辆入/出场识别码
	private String reason;     //拜访事由
	private String visitCompanyCode;     //拜访公司
	@ExcelField(title="访客姓名", attrName="visitors.name", sort=10, type=ExcelField.Type.EXPORT, align=ExcelField.Align.CENTER)
	private Visitors visitors;
	// This and the next three fields are not in the table's column list, so they are never stored
	// and only carry filter input.
	private String startDate;     //查询专用
	private String endDate;     //查询专用
	private String officeCode;     //查询专用
	private String visitorName;     //查询专用
	@ExcelField(title="状态", attrName="statusCn", sort=90, type=ExcelField.Type.EXPORT, align=ExcelField.Align.CENTER)
	private String statusCn;     //状态名称（字典 sys_visit_record_status）
	private int feeType;     //费用类型（字典 sys_fee_type）
	private String feeTypeCn;     //费用类型名称
	@ExcelField(title="有无车辆", attrName="carCn", sort=50, type=ExcelField.Type.EXPORT, align=ExcelField.Align.CENTER)
	private String carCn;

    public  String getOfficeCode(){
        return this.officeCode;
    }

	public Visitors getVisitors() {
		return visitors;
	}

	public void setVisitors(Visitors visitors) {
		this.visitors = visitors;
	}

	public void setOffice(Office office) {
		this.office = office;
	}

	public Office getOffice() {
		return office;
	}

	public VisitRecords() {
		// Passes a null id to the DataEntity constructor, the form used for a record that has no
		// id yet.
		this(null);
	}

	public VisitRecords(String id){
		super(id);
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public Date getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}

	public int getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(int recordStatus) {
		this.recordStatus = recordStatus;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getHasCar() {
		return hasCar;
	}

	// When hasCar is 1 it returns the plate, which can be null, and for any other value it returns
	// "无". For example, hasCar 1 with plate "AB123" gives "AB123", and hasCar 0 gives "无".
	public String getHasCarCn() {
		return hasCar == 1 ? getCarPlate() : "无";
	}

    public void setHasCar(int hasCar) {
		this.hasCar = hasCar;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Date getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}
	
	public String getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(String carPlate) {
		// The plate is upper-cased on the way in, so "ab12c" is stored as "AB12C". Null stays null
		// because toUpperCase would throw on it.
		this.carPlate = carPlate == null ? null : carPlate.toUpperCase();
	}
	
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getVisitCompanyCode() {
		return visitCompanyCode;
	}

	public void setVisitCompanyCode(String visitCompanyCode) {
		this.visitCompanyCode = visitCompanyCode;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getVisitTimeCommon() {
		return visitTimeCommon;
	}

	public void setVisitTimeCommon(Date visitTimeCommon) {
		this.visitTimeCommon = visitTimeCommon;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public String getFeeTypeCn() {
		// The dictionary list is fetched again on every call. Matching compares the int feeType
		// with each entry's value parsed as an Integer, which is unboxed for the comparison.
		List<DictData> dlist = DictUtils.getDictList("sys_fee_type");
		for(DictData d : dlist){
			// A dictionary value that is null or not numeric throws NumberFormatException here.
			// Because of that, one bad entry stops the lookup instead of being skipped.
			if(getFeeType() == Integer.valueOf(d.getDictValue())){
				return d.getDictLabel();
			}
		}
		// Returned when no dictionary entry matches, for example feeType 0 when the dictionary
		// only holds values 1 and 2.
		return "未知";
	}

	// Only stores the value. getFeeTypeCn recomputes its result from feeType and ignores what is
	// set here.
	public void setFeeTypeCn(String feeTypeCn) {
		this.feeTypeCn = feeTypeCn;
	}

	public void setOfficeCode(String officeCode) {
		this.officeCode = officeCode;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public String getStatusCn() {
		// Works the same way as getFeeTypeCn, but reads the status dictionary and compares against
		// recordStatus. For example, status 1 returns whatever label that dictionary gives for
		// value 1.
		List<DictData> dlist = DictUtils.getDictList("sys_visit_record_status");
		for(DictData d : dlist){
			if(getRecordStatus() == Integer.valueOf(d.getDictValue())){
				return d.getDictLabel();
			}
		}
		return "未知";
	}

	public String getCarCn() {
		// Only the value 1 counts as having a car, so 0, 2 or any other number all give "无".
		return hasCar == 1 ? "有" : "无";
	}

	public void setCarCn(String carCn) {
		this.carCn = carCn;
	}

	public String getEmpName() {
		// Takes the text before the first underscore of empCode. For "eai_0101_100202",
		// indexOf("_") is 3 and substring(0, 3) gives "eai". A code with no underscore comes back
		// whole, and a null or empty code gives "".
		return StringUtils.isNotEmpty(empCode) ? (empCode.indexOf("_") > -1 ? empCode.substring(0, empCode.indexOf("_")) : empCode) : "";
	}

	@Override
	public String toString() {
		// Reads values through the getters, so the statusCn, feeTypeCn, carCn and empName parts
		// show derived values and two dictionary lookups run. Visitors and Office are printed with
		// their own toString.
		return "VisitRecords(visitorId=" + this.getVisitorId() + ", num=" + this.getNum() + ", empName=" + this.getEmpName() + ", empCode=" + this.getEmpCode() + ", companyName=" + this.getCompanyName() + ", office=" + this.getOffice() + ", companyCode=" + this.getCompanyCode() + ", visitDate=" + this.getVisitDate() + ", visitTime=" + this.getVisitTime() + ", recordStatus=" + this.getRecordStatus() + ", createdAt=" + this.getCreatedAt() + ", visitTimeCommon=" + this.getVisitTimeCommon() + ", carPlate=" + this.getCarPlate() + ", duration=" + this.getDuration() + ", hasCar=" + this.getHasCar() + ", accessCode=" + this.getAccessCode() + ", reason=" + this.getReason() + ", visitCompanyCode=" + this.getVisitCompanyCode() + ", visitors=" + this.getVisitors() + ", startDate=" + this.getStartDate() + ", endDate=" + this.getEndDate() + ", officeCode=" + this.getOfficeCode() + ", visitorName=" + this.getVisitorName() + ", statusCn=" + this.getStatusCn() + ", feeType=" + this.getFeeType() + ", feeTypeCn=" + this.getFeeTypeCn() + ", carCn=" + this.getCarCn() + ")";
	}
}
