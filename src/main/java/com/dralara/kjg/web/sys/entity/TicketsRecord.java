/*
 * Holds one ticket reservation row as a JeeSite data entity: the class annotation maps it onto the
 * project_tickets_record table and left-joins its session and tourist rows into nested objects.
 * Status, tourist type and ID type are stored as integer codes, and getters derive Chinese labels
 * and a background colour from those codes at read time. Fields tagged with ExcelField form an
 * export-only spreadsheet layout. setId discards over-long ids, and equals, hashCode and toString
 * all read through the getters, so the derived labels take part in them as well.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.utils.excel.annotation.ExcelField;

import java.util.Date;

import org.hibernate.validator.constraints.Length;

/**
 * Both joins are LEFT JOINs, so a reservation whose session_id or tourist_id has no matching row
 * is still returned, with the joined columns empty. The o and t aliases are the prefixes for the
 * joined columns. The default sort puts the newest visit date first and breaks ties by the newest
 * creation time.
 */
@Table(name = "${_prefix}project_tickets_record", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "id", isPK = true),
        @Column(name = "tourist_id", attrName = "touristId", label = "tourist_id"),
        @Column(name = "session_id", attrName = "sessionId", label = "session_id"),
        @Column(name = "tourist_phone", attrName = "touristPhone", label = "tourist_phone"),
        @Column(name = "tourist_id_type", attrName = "touristIdType", label = "tourist_id_type"),
        @Column(name = "tourist_person_id", attrName = "touristPersonId", label = "tourist_person_id"),
        @Column(name = "tourist_type", attrName = "touristType", label = "tourist_type"),
        @Column(name = "tourist_count", attrName = "touristCount", label = "tourist_count"),
        @Column(name = "checked_count", attrName = "checkedCount", label = "checked_count"),
        @Column(name = "source", attrName = "source", label = "source"),
        @Column(name = "visit_date", attrName = "visitDate", label = "visit_date"),
        @Column(name = "emp_id", attrName = "empId", label = "操作人"),
        @Column(name = "record_status", attrName = "recordStatus", label = "record_status"),
        @Column(name = "created_at", attrName = "createdAt", label = "created_at"),
        @Column(name = "updated_at", attrName = "updatedAt", label = "updated_at"),
}, joinTable = {
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = TicketSession.class, alias = "o",
                on = "o.id = a.session_id",
                columns = {
                        @Column(includeEntity = TicketSession.class),
                }),
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Tourist.class, alias = "t",
                on = "t.id = a.tourist_id",
                columns = {
                        @Column(includeEntity = Tourist.class),
                })
}, orderBy = "a.visit_date DESC,a.created_at DESC"
)
public class TicketsRecord extends DataEntity<TicketsRecord> {

    private static final long serialVersionUID = 1L;
    // The joined Tourist from alias t. The export reads its touristName for the first spreadsheet
    // column (sort 10).
    @ExcelField(title = "姓名", attrName = "tourist.touristName", sort = 10, type = ExcelField.Type.EXPORT, align = ExcelField.Align.CENTER)
    private Tourist tourist;
    // The joined TicketSession from alias o. Its sessionName is exported in column position 50,
    // which places it between visit date (40) and reservation time (60).
    @ExcelField(title = "场次", attrName = "ticketSession.sessionName", sort = 50, type = ExcelField.Type.EXPORT, align = ExcelField.Align.CENTER)
    private TicketSession ticketSession;
    // The stored code is compared against TYPE_TOURIST_SINGLE and TYPE_TOURIST_GROUP in
    // getTouristTypeCn.
    private Integer touristType;//客户类型1-散客预约   2-团队预约
    private Integer source;//数据来源
    // The Excel export writes only the date part (yyyy-MM-dd) of this value, even though the
    // field's JSON pattern also includes the time.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @ExcelField(title = "参观日期", attrName = "visitDate", sort = 40, width = 6400, type = ExcelField.Type.EXPORT, dataFormat = "yyyy-MM-dd", align = ExcelField.Align.CENTER)
    private Date visitDate;//参观日期
    private String empId;//操作人ID
    // The code doubles as an index into the colors array in getColor and as the switch key in
    // getStatusCn. Both expect a value from 0 to 5, matching the TICKET_STATUS_* constants.
    private Integer recordStatus;//预约状态  0-已取消  1-待游览  2-已游览  3-待确认  4-已过期  5-已部分检票
    @ExcelField(title = "预约时间", attrName = "createdAt", sort = 60, width = 6400, type = ExcelField.Type.EXPORT, dataFormat = "yyyy-MM-dd HH:mm:ss", align = ExcelField.Align.CENTER)
    private Date createdAt;//创建时间
    private Date updatedAt;//更新时间
    // Counted alongside touristCount. Status 5 marks a reservation where only part of the booked
    // party has been checked in.
    private Integer checkedCount;//已检人数

    // Exported as the second column (sort 20). The value is stored on the record itself, not read
    // from the joined tourist.
    @ExcelField(title = "手机号", attrName = "touristPhone", sort = 20, type = ExcelField.Type.EXPORT, align = ExcelField.Align.CENTER)
    private String touristPhone;
    // getIdTypeCn turns this code into a label, and the TYPE_ID_* constants below use the same
    // numbering.
    private Integer touristIdType;  // 证件类型  1-身份证  2-驾驶证  3-护照  4-居住证   5-其他
    // Bean validation rejects an ID number shorter than 6 or longer than 18 characters. A null
    // value is not checked by this constraint.
    @Length(min = 6, max = 18, message = "证件号码长度范围为[6, 18]")
    private String touristPersonId;
    // Fallback label. getIdTypeCn returns it only when touristIdType is null or outside 1 to 5.
    private String idTypeCn;
    // These codes pair one-to-one with the TYPE_ID_*_CN labels below and with the cases in
    // getIdTypeCn.
    public final static Integer TYPE_ID_SFZ = 1;
    public final static Integer TYPE_ID_JSZ = 2;
    public final static Integer TYPE_ID_HZ = 3;
    public final static Integer TYPE_ID_JZZ = 4;
    public final static Integer TYPE_ID_OTHER = 5;

    public final static String TYPE_ID_SFZ_CN = "身份证";
    public final static String TYPE_ID_JSZ_CN = "驾驶证";
    public final static String TYPE_ID_HZ_CN = "护照";
    public final static String TYPE_ID_JZZ_CN = "居住证";
    public final static String TYPE_ID_OTHER_CN = "其他";

    //预约项状态
    public final static Integer TICKET_STATUS_REFUND = 0;
    // The status codes 0 to 5 here are the same values that getStatusCn and getColor branch on, so
    // any new status needs a matching case there and a new colors entry.
    public final static Integer TICKET_STATUS_NORMAL = 1;//预约成功  待进场
    public final static Integer TICKET_STATUS_COMPLETE = 2;//已进场
    public final static Integer TICKET_STATUS_CONFIRMING = 3;//待确认
    public final static Integer TICKET_STATUS_OUT_DATE = 4;//已过期
    public final static Integer TICKET_STATUS_CHECKING=5;//已部分进场 待完全进场
    //用户预约类型
    public final static Integer TYPE_TOURIST_SINGLE = 1;//散客
    // Only codes 1 and 2 are recognised by getTouristTypeCn, and every other value is shown as
    // unknown.
    public final static Integer TYPE_TOURIST_GROUP = 2;//团体

    // getTouristTypeCn never reads this field, so whatever setTouristTypeCn stores does not change
    // the label it returns.
    private String touristTypeCn;
    // 按预约状态索引的背景颜色
    private final static String[] colors={"#d1d3e2","#627CDB","#63C793","#EEC458","#EA3323","#112785"};

    private String sessionId;
    private String touristId;

    // A plain carrier with no column mapping. It is set and read only through its accessors.
    private String timePart; //部分
    private String touristName;
    // Exported last (sort 70) through getStatusCn. When a status code is present the export
    // therefore shows the derived label rather than this stored field.
    @ExcelField(title = "状态", attrName = "statusCn", sort = 70, type = ExcelField.Type.EXPORT, align = ExcelField.Align.CENTER)
    private String statusCn;//状态中文
    // Fallback colour, returned by getColor only when recordStatus is null.
    private String color;//背景颜色
    // Exported as the third column (sort 30), after name and phone.
    @ExcelField(title = "预约人数", attrName = "touristCount", sort = 30, type = ExcelField.Type.EXPORT, align = ExcelField.Align.CENTER)
    private Integer touristCount;//预约人数

    // Delegates to the id constructor with null, which yields a record that has no id yet.
    public TicketsRecord() {
        this(null);
    }

    // Passes the id to DataEntity. Whether the length check in setId applies here depends on the
    // superclass constructor.
    public TicketsRecord(String id) {
        super(id);
    }

    public Tourist getTourist() {
        return tourist;
    }

    public void setTourist(Tourist tourist) {
        this.tourist = tourist;
    }

    public TicketSession getTicketSession() {
        return ticketSession;
    }

    public void setTicketSession(TicketSession ticketSession) {
        this.ticketSession = ticketSession;
    }

    public Integer getTouristType() {
        return touristType;
    }

    public void setTouristType(Integer touristType) {
        this.touristType = touristType;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    // The getter's JSON pattern carries no time, which differs from the field's yyyy-MM-dd
    // HH:mm:ss annotation.
    @JsonFormat(pattern = "yyyy-MM-dd")
    public Date getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    // Bean validation limits the operator id to 32 characters, and the constraint sits on the
    // getter rather than the field.
    @Length(min = 0, max = 32, message = "操作人长度不能超过 32 个字符")
    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getTouristCount() {
        return touristCount;
    }

    public void setTouristCount(Integer touristCount) {
        this.touristCount = touristCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTouristId() {
        return touristId;
    }

    public void setTouristId(String touristId) {
        this.touristId = touristId;
    }

    // Derives the label from recordStatus whenever it is set. For example, status 3 returns 待确认
    // regardless of what setStatusCn stored.
    public String getStatusCn() {
        if(null != this && null != getRecordStatus()){
                    switch ( getRecordStatus()){
                        case 0:return "已取消";
                        case 1:return "待游览";
                        case 2:return "已游览";
                        case 3:return "待确认";
                        case 4:return "已过期";
                        case 5:return "已部分检票";
                    }
        }
        // Reached only when recordStatus is null or not 0 to 5. In that case the value from
        // setStatusCn is returned, and that may itself be null.
        return statusCn;
    }

    public String getTimePart() {
        return timePart;
    }

    public void setTimePart(String timePart) {
        this.timePart = timePart;
    }

    public String getTouristName() {
        return touristName;
    }

    public void setTouristName(String touristName) {
        this.touristName = touristName;
    }

    // Uses the status code as a direct array index. For example, status 1 gives #627CDB and status
    // 4 gives #EA3323, so the six entries must stay in the same order as the TICKET_STATUS_*
    // codes.
    public String getColor() {
        if(null != this && null != getRecordStatus()){
            return colors[getRecordStatus()];
        }
        // Only reached when recordStatus is null, because any non-null status returns from the
        // array.
        return color;
    }

    public Integer getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(Integer checkedCount) {
        this.checkedCount = checkedCount;
    }

    // Overrides the inherited id assignment so that the length limit applies whenever the
    // framework or a caller sets the id.
    @Override
    public void setId(String id) {
        // 超过15位的id视为无效
        if (ObjectUtils.anyNotNull(id) && id.length() > 15) {
            // A non-null id longer than 15 characters is dropped. For example, a 16-character id
            // leaves the record with a null id, while null and ids of 15 or fewer characters are
            // stored unchanged.
            this.id = null;
        } else {
            this.id = id;
        }
    }

    // Reads the inherited id field directly, so it returns exactly what setId kept.
    @Override
    public String getId() {
        return id;
    }

    // Switches on the same ID-type codes as the TYPE_ID_* constants. For example, code 3 returns
    // 护照.
    public String getIdTypeCn() {
        if(null != this && null != getTouristIdType()){
            switch ( getTouristIdType()){
                case 1:return "身份证";
                case 2:return "驾驶证";
                case 3:return "护照";
                case 4:return "居住证";
                case 5:return "其他";

            }
        }
        // Returns the stored idTypeCn only when the code is null or not 1 to 5.
        return idTypeCn;
    }

    public void setIdTypeCn(String idTypeCn) {
        this.idTypeCn = idTypeCn;
    }

    // Always returns one of three fixed strings and never null. Code 1 gives the
    // individual-booking label, code 2 the group label, and null or any other value gives 未知.
    public String getTouristTypeCn() {
        if(TYPE_TOURIST_SINGLE == touristType){return "散客预约";}
        if(TYPE_TOURIST_GROUP == touristType){return "团体预约";}
        return "未知";
    }

    public void setTouristTypeCn(String touristTypeCn) {
        this.touristTypeCn = touristTypeCn;
    }

    public String getTouristPhone() {
        return touristPhone;
    }

    public Integer getTouristIdType() {
        return touristIdType;
    }

    public String getTouristPersonId() {
        return touristPersonId;
    }

    public void setTouristPhone(final String touristPhone) {
        this.touristPhone = touristPhone;
    }

    public void setTouristIdType(final Integer touristIdType) {
        this.touristIdType = touristIdType;
    }

    public void setTouristPersonId(final String touristPersonId) {
        this.touristPersonId = touristPersonId;
    }

    public void setStatusCn(final String statusCn) {
        this.statusCn = statusCn;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    // Compares every property through its getter, including the derived statusCn, color, idTypeCn
    // and touristTypeCn. The inherited id is not compared, so two records with different ids but
    // identical properties are equal.
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TicketsRecord)) return false;
        final TicketsRecord other = (TicketsRecord) o;
        // The canEqual check on the other object keeps equality symmetric when a subclass
        // overrides canEqual to refuse plain TicketsRecord instances.
        if (!other.canEqual(this)) return false;
        final Object this$tourist = this.getTourist();
        final Object other$tourist = other.getTourist();
        if (this$tourist == null ? other$tourist != null : !this$tourist.equals(other$tourist)) return false;
        final Object this$ticketSession = this.getTicketSession();
        final Object other$ticketSession = other.getTicketSession();
        if (this$ticketSession == null ? other$ticketSession != null : !this$ticketSession.equals(other$ticketSession))
            return false;
        final Object this$touristType = this.getTouristType();
        final Object other$touristType = other.getTouristType();
        if (this$touristType == null ? other$touristType != null : !this$touristType.equals(other$touristType))
            return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$visitDate = this.getVisitDate();
        final Object other$visitDate = other.getVisitDate();
        if (this$visitDate == null ? other$visitDate != null : !this$visitDate.equals(other$visitDate)) return false;
        final Object this$empId = this.getEmpId();
        final Object other$empId = other.getEmpId();
        if (this$empId == null ? other$empId != null : !this$empId.equals(other$empId)) return false;
        final Object this$recordStatus = this.getRecordStatus();
        final Object other$recordStatus = other.getRecordStatus();
        if (this$recordStatus == null ? other$recordStatus != null : !this$recordStatus.equals(other$recordStatus))
            return false;
        final Object this$createdAt = this.getCreatedAt();
        final Object other$createdAt = other.getCreatedAt();
        if (this$createdAt == null ? other$createdAt != null : !this$createdAt.equals(other$createdAt)) return false;
        final Object this$updatedAt = this.getUpdatedAt();
        final Object other$updatedAt = other.getUpdatedAt();
        if (this$updatedAt == null ? other$updatedAt != null : !this$updatedAt.equals(other$updatedAt)) return false;
        final Object this$checkedCount = this.getCheckedCount();
        final Object other$checkedCount = other.getCheckedCount();
        if (this$checkedCount == null ? other$checkedCount != null : !this$checkedCount.equals(other$checkedCount))
            return false;
        final Object this$touristPhone = this.getTouristPhone();
        final Object other$touristPhone = other.getTouristPhone();
        if (this$touristPhone == null ? other$touristPhone != null : !this$touristPhone.equals(other$touristPhone))
            return false;
        final Object this$touristIdType = this.getTouristIdType();
        final Object other$touristIdType = other.getTouristIdType();
        if (this$touristIdType == null ? other$touristIdType != null : !this$touristIdType.equals(other$touristIdType))
            return false;
        final Object this$touristPersonId = this.getTouristPersonId();
        final Object other$touristPersonId = other.getTouristPersonId();
        if (this$touristPersonId == null ? other$touristPersonId != null : !this$touristPersonId.equals(other$touristPersonId))
            return false;
        // Because this goes through getIdTypeCn, two records with the same touristIdType of 1 to 5
        // match here even if their stored idTypeCn fallbacks differ.
        final Object this$idTypeCn = this.getIdTypeCn();
        final Object other$idTypeCn = other.getIdTypeCn();
        if (this$idTypeCn == null ? other$idTypeCn != null : !this$idTypeCn.equals(other$idTypeCn)) return false;
        final Object this$touristTypeCn = this.getTouristTypeCn();
        final Object other$touristTypeCn = other.getTouristTypeCn();
        if (this$touristTypeCn == null ? other$touristTypeCn != null : !this$touristTypeCn.equals(other$touristTypeCn))
            return false;
        final Object this$sessionId = this.getSessionId();
        final Object other$sessionId = other.getSessionId();
        if (this$sessionId == null ? other$sessionId != null : !this$sessionId.equals(other$sessionId)) return false;
        final Object this$touristId = this.getTouristId();
        final Object other$touristId = other.getTouristId();
        if (this$touristId == null ? other$touristId != null : !this$touristId.equals(other$touristId)) return false;
        final Object this$timePart = this.getTimePart();
        final Object other$timePart = other.getTimePart();
        if (this$timePart == null ? other$timePart != null : !this$timePart.equals(other$timePart)) return false;
        final Object this$touristName = this.getTouristName();
        final Object other$touristName = other.getTouristName();
        if (this$touristName == null ? other$touristName != null : !this$touristName.equals(other$touristName))
            return false;
        final Object this$statusCn = this.getStatusCn();
        final Object other$statusCn = other.getStatusCn();
        if (this$statusCn == null ? other$statusCn != null : !this$statusCn.equals(other$statusCn)) return false;
        final Object this$color = this.getColor();
        final Object other$color = other.getColor();
        if (this$color == null ? other$color != null : !this$color.equals(other$color)) return false;
        final Object this$touristCount = this.getTouristCount();
        final Object other$touristCount = other.getTouristCount();
        if (this$touristCount == null ? other$touristCount != null : !this$touristCount.equals(other$touristCount))
            return false;
        // Reached only when all the property pairs are equal or are both null.
        return true;
    }

    // Subclasses that add state can override this to return false for a plain TicketsRecord, which
    // keeps equals consistent in both directions.
    protected boolean canEqual(final Object other) {
        return other instanceof TicketsRecord;
    }

    @Override
    public int hashCode() {
        // Folds each property into the running hash as result * 59 + part, with 43 standing in for
        // a null property. For example, if the tourist is null the first step gives 1 * 59 + 43 =
        // 102.
        final int PRIME = 59;
        int result = 1;
        final Object $tourist = this.getTourist();
        // Properties are folded in the same order and through the same getters as equals, so equal
        // records always produce the same hash.
        result = result * PRIME + ($tourist == null ? 43 : $tourist.hashCode());
        final Object $ticketSession = this.getTicketSession();
        result = result * PRIME + ($ticketSession == null ? 43 : $ticketSession.hashCode());
        final Object $touristType = this.getTouristType();
        result = result * PRIME + ($touristType == null ? 43 : $touristType.hashCode());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        final Object $visitDate = this.getVisitDate();
        result = result * PRIME + ($visitDate == null ? 43 : $visitDate.hashCode());
        final Object $empId = this.getEmpId();
        result = result * PRIME + ($empId == null ? 43 : $empId.hashCode());
        final Object $recordStatus = this.getRecordStatus();
        result = result * PRIME + ($recordStatus == null ? 43 : $recordStatus.hashCode());
        final Object $createdAt = this.getCreatedAt();
        result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
        final Object $updatedAt = this.getUpdatedAt();
        result = result * PRIME + ($updatedAt == null ? 43 : $updatedAt.hashCode());
        final Object $checkedCount = this.getCheckedCount();
        result = result * PRIME + ($checkedCount == null ? 43 : $checkedCount.hashCode());
        final Object $touristPhone = this.getTouristPhone();
        result = result * PRIME + ($touristPhone == null ? 43 : $touristPhone.hashCode());
        final Object $touristIdType = this.getTouristIdType();
        result = result * PRIME + ($touristIdType == null ? 43 : $touristIdType.hashCode());
        final Object $touristPersonId = this.getTouristPersonId();
        result = result * PRIME + ($touristPersonId == null ? 43 : $touristPersonId.hashCode());
        final Object $idTypeCn = this.getIdTypeCn();
        result = result * PRIME + ($idTypeCn == null ? 43 : $idTypeCn.hashCode());
        final Object $touristTypeCn = this.getTouristTypeCn();
        result = result * PRIME + ($touristTypeCn == null ? 43 : $touristTypeCn.hashCode());
        final Object $sessionId = this.getSessionId();
        result = result * PRIME + ($sessionId == null ? 43 : $sessionId.hashCode());
        final Object $touristId = this.getTouristId();
        result = result * PRIME + ($touristId == null ? 43 : $touristId.hashCode());
        final Object $timePart = this.getTimePart();
        result = result * PRIME + ($timePart == null ? 43 : $timePart.hashCode());
        final Object $touristName = this.getTouristName();
        result = result * PRIME + ($touristName == null ? 43 : $touristName.hashCode());
        final Object $statusCn = this.getStatusCn();
        result = result * PRIME + ($statusCn == null ? 43 : $statusCn.hashCode());
        final Object $color = this.getColor();
        result = result * PRIME + ($color == null ? 43 : $color.hashCode());
        final Object $touristCount = this.getTouristCount();
        result = result * PRIME + ($touristCount == null ? 43 : $touristCount.hashCode());
        return result;
    }

    // Lists every property through its getter, so the output shows the derived status, colour and
    // type labels rather than the raw stored fallbacks, and it leaves out the id.
    @Override
    public String toString() {
        return "TicketsRecord(tourist=" + this.getTourist() + ", ticketSession=" + this.getTicketSession() + ", touristType=" + this.getTouristType() + ", source=" + this.getSource() + ", visitDate=" + this.getVisitDate() + ", empId=" + this.getEmpId() + ", recordStatus=" + this.getRecordStatus() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ", checkedCount=" + this.getCheckedCount() + ", touristPhone=" + this.getTouristPhone() + ", touristIdType=" + this.getTouristIdType() + ", touristPersonId=" + this.getTouristPersonId() + ", idTypeCn=" + this.getIdTypeCn() + ", touristTypeCn=" + this.getTouristTypeCn() + ", sessionId=" + this.getSessionId() + ", touristId=" + this.getTouristId() + ", timePart=" + this.getTimePart() + ", touristName=" + this.getTouristName() + ", statusCn=" + this.getStatusCn() + ", color=" + this.getColor() + ", touristCount=" + this.getTouristCount() + ")";
    }
}
