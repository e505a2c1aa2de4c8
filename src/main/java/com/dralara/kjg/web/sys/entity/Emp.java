/*
 * Maps one employee row of the project_emp table, with its office and face-feature rows added by
 * left joins and results ordered newest registration first, and exposes it to persistence, JSON
 * output, bean validation and Excel export. The table annotation binds columns to fields. Fields
 * outside that list are not written through the mapping, and they hold values set by callers,
 * joined data or labels computed at read time. setOffice copies the office name into department.
 * setOfficeCode_in and setStatus_in append IN filters to the inherited query map. getEmpStatus and
 * getEmpTypeCn turn stored codes into dictionary labels each time they are read.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.utils.excel.annotation.ExcelField;
import com.jeesite.common.utils.excel.annotation.ExcelField.Align;
import com.jeesite.common.utils.excel.annotation.ExcelField.Type;
import com.jeesite.modules.sys.entity.DictData;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.utils.DictUtils;

import java.util.Date;
import java.util.List;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;
import org.springframework.stereotype.Component;

/**
 * 用户信息表Entity
 */
@Table(name = "${_prefix}project_emp", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "id", isPK = true),
        @Column(name = "avatar", attrName = "avatar", label = "avatar"),
        @Column(name = "birthday", attrName = "birthday", label = "birthday"),
        @Column(name = "face_audit_status", attrName = "faceAuditStatus", label = "face_audit_status"),
        @Column(name = "face_id", attrName = "faceId", label = "face_id", queryType = QueryType.EQ),
        @Column(name = "face_image_name", attrName = "faceImageName", label = "face_image_url"),
        @Column(name = "gender", attrName = "gender", label = "gender"),
        @Column(name = "in_black_list", attrName = "inBlackList", label = "in_black_list"),
        @Column(name = "last_active_time", attrName = "lastActiveTime", label = "last_active_time"),
        @Column(name = "nick_name", attrName = "nickName", label = "nick_name", queryType = QueryType.LIKE),
        @Column(name = "phone_number", attrName = "phoneNumber", label = "phone_number"),
        @Column(name = "real_name", attrName = "realName", label = "real_name", queryType = QueryType.LIKE),
        @Column(name = "register_time", attrName = "registerTime", label = "register_time"),
        @Column(name = "status", attrName = "status", label = "status"),
        @Column(name = "email", attrName = "email", label = "email"),
        @Column(name = "job_number", attrName = "jobNumber", label = "job_number"),
        @Column(name = "department", attrName = "department", label = "department", queryType = QueryType.LIKE),
        @Column(name = "job", attrName = "job", label = "job"),
        @Column(name = "entry_time", attrName = "entryTime", label = "job"),
        @Column(name = "emp_type", attrName = "empType", label = "emp_type"),
        @Column(name = "start_date", attrName = "startDate", label = "start_date"),
        @Column(name = "end_date", attrName = "endDate", label = "end_date"),
        @Column(name = "start_time", attrName = "startTime", label = "start_time"),
        @Column(name = "end_time", attrName = "endTime", label = "end_time"),
        @Column(name = "active", attrName = "active", label = "active"),
        @Column(name = "face_expire_work", attrName = "faceExpireWork", label = "face_expire_work"),
        @Column(name = "office_code", attrName = "office.officeCode", label = "机构编码"),
        @Column(name = "shift_type", attrName = "shiftType", label = "班次"),
        @Column(name = "next_shift_type", attrName = "nextShiftType", label = "下一班次"),
        @Column(name = "shift_valid_time", attrName = "shiftValidTime", label = "下一班次生效时间"),
        @Column(name = "card_no", attrName = "cardNo", label = "卡号"),
}, joinTable = {
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Office.class, alias = "o",
                on = "o.office_code = a.office_code", columns = {
                @Column(includeEntity = Office.class)
        }),
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = EmpFaceFeature.class, alias = "e",
                on = "e.emp_id = a.id", columns = {
                @Column(includeEntity = EmpFaceFeature.class)
        })
}, orderBy = "a.register_time DESC")
@Component
public class Emp extends DataEntity<Emp> {

    private static final long serialVersionUID = 1L;
    private String avatar;        // 头像
    private Date birthday;        // 出生日期
    private Integer faceAuditStatus;        // 审核状态
    private Integer faceId;            // 人脸对应的 ID
    // Export columns are ordered by their sort values, not by field order: photo 10, name 20,
    // company 30, type 35, register date 38, access end date 60. This field becomes the first
    // column, written as an image whose location comes from the configured imagePath key.
    @ExcelField(title = "头像", attrName = "faceImageName", sort = 10, type = Type.EXPORT, imagePath = "faceFile.register.compress", align = Align.CENTER)
    private String faceImageName;        // 头像保存路径
    private Long gender;        // 性别
    private String inBlackList;        // 是否拉黑
    private Date lastActiveTime;        // 最后活跃时间
    private String nickName;        // 昵称
    private String phoneNumber;        // 电话号码
    @ExcelField(title = "姓名", attrName = "realName", sort = 20, type = Type.EXPORT, align = Align.CENTER)
    private String realName;        // 真实姓名
    // The width is 100 * 64 = 6400 export units. The yyyy-MM-dd format drops the time of day in
    // the sheet, while JSON keeps it through getRegisterTime's pattern.
    @ExcelField(title = "注册日期", attrName = "registerTime", width = 100 * 64, sort = 38, type = Type.EXPORT, dataFormat = "yyyy-MM-dd", align = Align.CENTER)
    private Date registerTime;        // 注册时间
    private String email;        // 电子邮箱
    private String jobNumber;        // 工号
    private String job;        // 职位
    private Date entryTime;        // 入职时间
    // The export uses the sys_emp_type dictionary, the same dictionary getEmpTypeCn reads.
    @ExcelField(title = "员工类型", attrName = "empType", sort = 35, type = Type.EXPORT, dictType = "sys_emp_type", align = Align.CENTER)
    private String empType;        // 员工类型
    // Persisted only through its officeCode, mapped to office_code. Its other fields come from the
    // left join on alias o.
    private Office office;            // 机构
    // Exported under the title 公司. setOffice overwrites this value with the office name when
    // that office has a name.
    @ExcelField(title = "公司", attrName = "department", sort = 30, type = Type.EXPORT, align = Align.CENTER)
    private String department;        // 部门
    // These four dates and times are kept as plain strings rather than Date values, so no JSON
    // date pattern applies to them.
    private String startDate;        // 开始生效日期
    @ExcelField(title = "门禁有效期", attrName = "endDate", width = 100 * 64, sort = 60, type = Type.EXPORT, dataFormat = "yyyy-MM-dd", align = Align.CENTER)
    private String endDate;        // 结束日期
    private String startTime;        // 开始时间
    private String endTime;        // 结束时间
    // Not in the mapped column list, so saving this entity does not write this value.
    private Date updateTime;        //更新时间
    private String faceExpireWork;//人脸失效考勤
    private String active;
    private String shiftType;   // 班次
    // Not a mapped column, so callers must fill it in themselves.
    private String shiftName;
    private String nextShiftType;   // 下一班次
    private Date shiftValidTime;   // 下一班次生效时间

    // These two sit outside the column mapping. Setting them leaves next_shift_type and
    // shift_valid_time unchanged until their values are copied into nextShiftType and
    // shiftValidTime.
    private String nextShiftTypeTmp;   // 修改界面的下一班次
    private Date shiftValidTimeTmp;   // 修改界面的下一班次生效时间

    // Not a mapped column. The employee-to-door links live in EmpAccessControl rows, not in this
    // table.
    private List<String> accessControls; // 门禁id集合
    private String timeRange;
    private String cardNo;
    // Its columns are selected through the left join on e.emp_id = a.id. It is empty-handed when
    // an employee has no feature row.
    private EmpFaceFeature empFaceFeature;
    private String base64;
    private String empStatus;
    private String empTypeCn;

    // Status codes are strings of up to two characters, matching the length rule on getStatus.
    // STATUS_ABLE_SHOW holds both audit codes plus four others, in the shape setStatus_in expects.
    public static final String STATUS_AVATAR_AUDIT = "10";
    public static final String STATUS_AVATAR_AUDIT_BACK = "11";
    public static final String[] STATUS_ABLE_SHOW = {"0", "1", "4", "5", "10", "11"};

    // Not a mapped column. It is serialized to JSON whenever the entity is.
    @JsonSerialize
    private List<ExtendRela> extendRelaList ;

    // Delegates with a null id, which gives a new entity that has no key yet.
    public Emp() {
        this(null);
    }

    public Emp(String id) {
        super(id);
    }

    // Length rules sit on getters, so bean validation checks the value the getter returns. A null
    // value passes.
    @Length(min = 0, max = 255, message = "avatar长度不能超过 255 个字符")
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Integer getFaceAuditStatus() {
        return faceAuditStatus;
    }

    public void setFaceAuditStatus(Integer faceAuditStatus) {
        this.faceAuditStatus = faceAuditStatus;
    }

    // Both bounds are inclusive: 0 and 99999999 pass, 100000000 fails, and null is not checked.
    @Range(min = 0, max = 99999999, message = "face_id 必须是小于99999999的正整数")
    public Integer getFaceId() {
        return faceId;
    }

    public void setFaceId(Integer faceId) {
        this.faceId = faceId;
    }

    @Length(min = 0, max = 128, message = "face_image_name长度不能超过 128 个字符")
    public String getFaceImageName() {
        return faceImageName;
    }

    public void setFaceImageName(String faceImageName) {
        this.faceImageName = faceImageName;
    }

    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    @Length(min = 0, max = 1, message = "in_black_list长度不能超过 1 个字符")
    public String getInBlackList() {
        return inBlackList;
    }

    public void setInBlackList(String inBlackList) {
        this.inBlackList = inBlackList;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(Date lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    @Length(min = 0, max = 64, message = "nick_name长度不能超过 64 个字符")
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    // Allows up to 14 characters, so a number with a country prefix and separators must fit within
    // that limit.
    @Length(min = 0, max = 14, message = "phone_number长度不能超过 14 个字符")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Length(min = 0, max = 64, message = "real_name长度不能超过 64 个字符")
    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Date registerTime) {
        this.registerTime = registerTime;
    }

    @Length(min = 0, max = 255, message = "email长度不能超过 255 个字符")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Length(min = 0, max = 32, message = "job_number长度不能超过 32 个字符")
    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    // setOffice copies the office name into this field, so an office name longer than 32
    // characters makes this rule fail.
    @Length(min = 0, max = 32, message = "department长度不能超过 32 个字符")
    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    @Length(min = 0, max = 32, message = "job长度不能超过 32 个字符")
    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(Date entryTime) {
        this.entryTime = entryTime;
    }

    @Length(min = 0, max = 32, message = "emp_type长度不能超过 32 个字符")
    public String getEmpType() {
        return empType;
    }

    public void setEmpType(String empType) {
        this.empType = empType;
    }

    // Serialized as a date only, unlike the other Date getters here, which include the time of
    // day.
    @JsonFormat(pattern = "yyyy-MM-dd")
    public Date getShiftValidTime() {
        return shiftValidTime;
    }

    public void setShiftValidTime(Date shiftValidTime) {
        this.shiftValidTime = shiftValidTime;
    }

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public String getNextShiftType() {
        return nextShiftType;
    }

    public void setNextShiftType(String nextShiftType) {
        this.nextShiftType = nextShiftType;
    }

    public String getNextShiftTypeTmp() {
        return nextShiftTypeTmp;
    }

    public void setNextShiftTypeTmp(String nextShiftTypeTmp) {
        this.nextShiftTypeTmp = nextShiftTypeTmp;
    }

    public Date getShiftValidTimeTmp() {
        return shiftValidTimeTmp;
    }

    public void setShiftValidTimeTmp(Date shiftValidTimeTmp) {
        this.shiftValidTimeTmp = shiftValidTimeTmp;
    }

    public Office getOffice() {
        return office;
    }

    // Department takes the office name. A null office, or one with only its code (no name),
    // leaves department as it is.
    public void setOffice(Office office) {
        // The name check keeps a code-only Office from clearing department.
        if (office != null && office.getOfficeName() != null) {
            this.setDepartment(office.getOfficeName());
        }
        // Assigned even when the argument is null, which clears the office and therefore
        // office_code on save.
        this.office = office;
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

    public String getFaceExpireWork() {
        return faceExpireWork;
    }

    public void setFaceExpireWork(String faceExpireWork) {
        this.faceExpireWork = faceExpireWork;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public List<String> getAccessControls() {
        return accessControls;
    }

    public void setAccessControls(List<String> accessControls) {
        this.accessControls = accessControls;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public List<ExtendRela> getExtendRelaList() {
        return extendRelaList;
    }

    public void setExtendRelaList(List<ExtendRela> extendRelaList) {
        this.extendRelaList = extendRelaList;
    }

    // Each call appends another AND condition to the inherited sqlMap rather than replacing an
    // earlier one. Two calls therefore require office_code to be in both arrays.
    public void setOfficeCode_in(String[] ids) {
        sqlMap.getWhere().and("office_code", QueryType.IN, ids);
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public EmpFaceFeature getEmpFaceFeature() {
        return empFaceFeature;
    }

    public void setEmpFaceFeature(EmpFaceFeature empFaceFeature) {
        this.empFaceFeature = empFaceFeature;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    // Appends an AND status IN condition in the same way, for example with STATUS_ABLE_SHOW to
    // limit results to those six codes.
    public void setStatus_in(String[] statusAry) {
        sqlMap.getWhere().and("status", QueryType.IN, statusAry);
    }

    // Overrides the inherited getter only to attach a two-character limit to status.
    @Length(min = 0, max = 2, message = "状态长度不能超过 2 个字符")
    public String getStatus() {
        return status;
    }

    // The result is always derived from status, and the empStatus field plays no part in it. The
    // sys_status dictionary is fetched on every call. For example, status "0" returns the label of
    // the entry whose value is "0".
    public String getEmpStatus() {
        List<DictData> dlist = DictUtils.getDictList("sys_status");
        for (DictData d : dlist) {
            // The single-argument anyNotNull acts as a null check on status. The equals comparison
            // is case-sensitive.
            if (ObjectUtils.anyNotNull(getStatus()) && getStatus().equals(d.getDictValue())) {
                return d.getDictLabel();
            }
        }
        // Returned when status is null, when the dictionary is empty, or when no dictionary value
        // matches.
        return "未知";
    }

    public void setEmpStatus(String empStatus) {
        this.empStatus = empStatus;
    }

    // Works the same way as getEmpStatus but against sys_emp_type, and ignores the empTypeCn
    // field.
    public String getEmpTypeCn() {
        List<DictData> dlist = DictUtils.getDictList("sys_emp_type");
        for (DictData d : dlist) {
            // The comparison ignores case, so a stored "A" matches a dictionary value "a". Null
            // empType falls through to 未知.
            if (ObjectUtils.anyNotNull(getEmpType()) && getEmpType().equalsIgnoreCase(d.getDictValue())) {
                return d.getDictLabel();
            }
        }
        return "未知";
    }

    public void setEmpTypeCn(String empTypeCn) {
        this.empTypeCn = empTypeCn;
    }
}
