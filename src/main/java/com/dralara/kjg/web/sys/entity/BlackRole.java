/*
 * Maps one row of the prefixed project_black_role table to a JeeSite DataEntity: the @Table
 * annotation binds each column to a Java attribute, left-joins the tourist table as alias t on
 * t.id = a.tourist_id, and sorts query results by id, highest first. The Jackson date patterns and
 * length checks sit on the getters, so serialization and validation read values through them.
 * setId drops any id longer than 15 characters. equals, hashCode and toString all read the same
 * ten attributes through their getters, and none of them reads id.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

import org.hibernate.validator.constraints.Length;

/**
 * 黑名单角色Entity
 */
@Table(name = "${_prefix}project_black_role", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "id", isPK = true),
        @Column(name = "tourist_id", attrName = "touristId", label = "tourist_id"),
        @Column(name = "work_start_time", attrName = "workStartTime", label = "work_start_time"),
        @Column(name = "work_end_time", attrName = "workEndTime", label = "work_end_time"),
        @Column(name = "reason", attrName = "reason", label = "reason"),
        @Column(name = "emp_id", attrName = "empId", label = "emp_id"),
        @Column(name = "work_status", attrName = "workStatus", label = "0", comment = "0:不生效，1:生效"),
        @Column(name = "created_at", attrName = "createdAt", label = "created_at"),
        @Column(name = "updated_at", attrName = "updatedAt", label = "updated_at"),
}, joinTable = {
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Tourist.class, alias = "t",
                on = "t.id = a.tourist_id", columns = {
                        @Column(includeEntity = Tourist.class),
                }),

}, orderBy = "a.id DESC")
public class BlackRole extends DataEntity<BlackRole> {

    private static final long serialVersionUID = 1L;

    /**
     * 游客id
     */
    private Integer touristId;
    /**
     * 开始时间
     */
    private Date workStartTime;
    /**
     * 结束时间
     */
    private Date workEndTime;
    /**
     * 原因
     */
    private String reason;
    /**
     * 员工id
     */
    private String empId;
    /**
     * 工作状态
     * 0: 不生效
     * 1: 生效
     */
    private Integer workStatus;
    /**
     * 创建时间
     */
    private Date createdAt;
    /**
     * 更新时间
     */
    private Date updatedAt;

    // These are the workStatus values from the column comment: 1 means the entry takes effect and
    // 0 means it does not. workStatus is an Integer, so it can also be null.
    public static final Integer STATUS_ENABLE = 1;
    public static final Integer STATUS_DISABLE = 0;
    // touristName and tourist are not among the mapped columns of the @Table annotation, so they
    // live only on the object. equals and hashCode still compare them.
    private String touristName;
    private Tourist tourist;

    // Passes null as the id, so a new instance starts without one.
    public BlackRole() {
        this(null);
    }

    public BlackRole(String id) {
        super(id);
    }

    public Integer getTouristId() {
        return touristId;
    }

    public void setTouristId(Integer touristId) {
        this.touristId = touristId;
    }

    // Serializes to JSON with the pattern yyyy-MM-dd HH:mm:ss. All four Date getters of this class
    // use that same pattern.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getWorkStartTime() {
        return workStartTime;
    }

    public void setWorkStartTime(Date workStartTime) {
        this.workStartTime = workStartTime;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getWorkEndTime() {
        return workEndTime;
    }

    public void setWorkEndTime(Date workEndTime) {
        this.workEndTime = workEndTime;
    }

    // Bean validation rejects a reason longer than 64 characters. A null reason passes, because
    // @Length accepts null.
    @Length(min = 0, max = 64, message = "reason长度不能超过 64 个字符")
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    // Applies the same check as reason, with a limit of 32 characters. empId is a String while
    // touristId is an Integer.
    @Length(min = 0, max = 32, message = "emp_id长度不能超过 32 个字符")
    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public Integer getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(Integer workStatus) {
        this.workStatus = workStatus;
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

    @Override
    public void setId(String id) {
        // A non-null id longer than 15 characters is discarded, leaving the entity with a null id.
        // Null and shorter ids are stored as given. For example, a 16-character id becomes null,
        // while "42" stays "42".
        if (ObjectUtils.anyNotNull(id) && id.length() > 15) {
            this.id = null;
        } else {
            this.id = id;
        }
    }

    public String getTouristName() {
        return this.touristName;
    }

    public Tourist getTourist() {
        return this.tourist;
    }

    public void setTouristName(final String touristName) {
        this.touristName = touristName;
    }

    public void setTourist(final Tourist tourist) {
        this.tourist = tourist;
    }

    // Two BlackRole objects are equal when each of the ten compared attributes is equal, or null
    // on both sides. id and other inherited fields are not compared, so two rows with different
    // ids but identical values are equal. canEqual is asked of the other object, so a subclass
    // that overrides it can refuse equality in both directions.
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BlackRole)) {
            return false;
        } else {
            BlackRole other = (BlackRole)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Each block below uses the same null-safe test. Both values null counts as a
                // match, only one null fails, and otherwise the attribute's own equals decides.
                Object this$touristId = this.getTouristId();
                Object other$touristId = other.getTouristId();
                if (this$touristId == null) {
                    if (other$touristId != null) {
                        return false;
                    }
                } else if (!this$touristId.equals(other$touristId)) {
                    return false;
                }


                Object this$workStartTime = this.getWorkStartTime();
                Object other$workStartTime = other.getWorkStartTime();
                if (this$workStartTime == null) {
                    if (other$workStartTime != null) {
                        return false;
                    }
                } else if (!this$workStartTime.equals(other$workStartTime)) {
                    return false;
                }

                Object this$workEndTime = this.getWorkEndTime();
                Object other$workEndTime = other.getWorkEndTime();
                if (this$workEndTime == null) {
                    if (other$workEndTime != null) {
                        return false;
                    }
                } else if (!this$workEndTime.equals(other$workEndTime)) {
                    return false;
                }

                Object this$reason = this.getReason();
                Object other$reason = other.getReason();
                if (this$reason == null) {
                    if (other$reason != null) {
                        return false;
                    }
                } else if (!this$reason.equals(other$reason)) {
                    return false;
                }

                Object this$empId = this.getEmpId();
                Object other$empId = other.getEmpId();
                if (this$empId == null) {
                    if (other$empId != null) {
                        return false;
                    }
                } else if (!this$empId.equals(other$empId)) {
                    return false;
                }

                Object this$workStatus = this.getWorkStatus();
                Object other$workStatus = other.getWorkStatus();
                if (this$workStatus == null) {
                    if (other$workStatus != null) {
                        return false;
                    }
                } else if (!this$workStatus.equals(other$workStatus)) {
                    return false;
                }

                Object this$createdAt = this.getCreatedAt();
                Object other$createdAt = other.getCreatedAt();
                if (this$createdAt == null) {
                    if (other$createdAt != null) {
                        return false;
                    }
                } else if (!this$createdAt.equals(other$createdAt)) {
                    return false;
                }

                Object this$updatedAt = this.getUpdatedAt();
                Object other$updatedAt = other.getUpdatedAt();
                if (this$updatedAt == null) {
                    if (other$updatedAt != null) {
                        return false;
                    }
                } else if (!this$updatedAt.equals(other$updatedAt)) {
                    return false;
                }

                Object this$touristName = this.getTouristName();
                Object other$touristName = other.getTouristName();
                if (this$touristName == null) {
                    if (other$touristName != null) {
                        return false;
                    }
                } else if (!this$touristName.equals(other$touristName)) {
                    return false;
                }

                // The joined Tourist is compared with its own equals, so this step depends on how
                // Tourist defines equality.
                Object this$tourist = this.getTourist();
                Object other$tourist = other.getTourist();
                if (this$tourist == null) {
                    if (other$tourist != null) {
                        return false;
                    }
                } else if (!this$tourist.equals(other$tourist)) {
                    return false;
                }

                return true;
            }
        }
    }

    // A subclass that overrides this to accept only its own type makes equals fail in both
    // directions against a plain BlackRole.
    protected boolean canEqual(final Object other) {
        return other instanceof BlackRole;
    }

    // Folds the ten attributes in the same order as equals: each step multiplies by 59 and adds
    // the attribute's hash, or 43 for null, so equal objects get equal hashes. With every
    // attribute null, the first two steps give 1*59+43 = 102 and 102*59+43 = 6061. The fields are
    // mutable, so changing one after the object is placed in a hash-based collection changes its
    // hash.
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $touristId = this.getTouristId();
        result = result * PRIME + ($touristId == null ? 43 : $touristId.hashCode());
        Object $workStartTime = this.getWorkStartTime();
        result = result * PRIME + ($workStartTime == null ? 43 : $workStartTime.hashCode());
        Object $workEndTime = this.getWorkEndTime();
        result = result * PRIME + ($workEndTime == null ? 43 : $workEndTime.hashCode());
        Object $reason = this.getReason();
        result = result * PRIME + ($reason == null ? 43 : $reason.hashCode());
        Object $empId = this.getEmpId();
        result = result * PRIME + ($empId == null ? 43 : $empId.hashCode());
        Object $workStatus = this.getWorkStatus();
        result = result * PRIME + ($workStatus == null ? 43 : $workStatus.hashCode());
        Object $createdAt = this.getCreatedAt();
        result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
        Object $updatedAt = this.getUpdatedAt();
        result = result * PRIME + ($updatedAt == null ? 43 : $updatedAt.hashCode());
        Object $touristName = this.getTouristName();
        result = result * PRIME + ($touristName == null ? 43 : $touristName.hashCode());
        Object $tourist = this.getTourist();
        result = result * PRIME + ($tourist == null ? 43 : $tourist.hashCode());
        return result;
    }

    // Prints the ten compared attributes but not id. The nested tourist is printed through its own
    // toString.
    @Override
    public String toString() {
        return "BlackRole(touristId=" + this.getTouristId() + ", workStartTime=" + this.getWorkStartTime() + ", workEndTime=" + this.getWorkEndTime() + ", reason=" + this.getReason() + ", empId=" + this.getEmpId() + ", workStatus=" + this.getWorkStatus() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ", touristName=" + this.getTouristName() + ", tourist=" + this.getTourist() + ")";
    }
}
