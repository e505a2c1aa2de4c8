/*
 * Maps one gate check of a ticket to the prefixed pass-record table. The device and ticket record
 * are left-joined on device_id and record_id, so a row with no matching device or ticket still
 * loads with those parts empty. The device_id column is written and read through device.deviceId,
 * so the Device object carries that key. timePart, condition, touristType, startTime and endTime
 * are not listed among the table columns.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Range;

/**
 * 游客检票记录对象 project_tourist_pass_record
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "${_prefix}project_tourist_pass_record", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "id", isPK = true),
        @Column(name = "record_id", attrName = "recordId", label = "record_id"),
        @Column(name = "visit_time", attrName = "visitTime", label = "游览检票时间"),
        @Column(name = "visit_num", attrName = "visitNum", label = "检票人数"),
        @Column(name = "check_type", attrName = "checkType", label = "0:检入", comment = "0:检入（默认），1:检出"),
        @Column(name = "device_id", attrName = "device.deviceId", label = "检票的闸机id"),
        @Column(name = "created_at", attrName = "createdAt", label = "created_at"),
        @Column(name = "updated_at", attrName = "updatedAt", label = "updated_at"),

}, joinTable = {
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Device.class, alias="o",
                on="o.device_id = a.device_id", columns = {
                @Column(includeEntity = Device.class),
        }),
        @JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = TicketsRecord.class, alias="tr",
                on="tr.id = a.record_id", columns = {
                @Column(includeEntity = TicketsRecord.class),
        }),
}, orderBy = "a.id DESC")
public class TouristPassRecord extends DataEntity<TouristPassRecord> {
    private static final long serialVersionUID = 1L;
    // Filled from the columns of the left join on tr.id = a.record_id.
    private TicketsRecord ticketsRecord;    //票务记录
    private Date visitTime;    //游览检票时间
    // Allows 0 to 99 inclusive. A null count is not checked.
    @Range(min = 0, max = 99, message = "检票人数设置错误")
    private Integer visitNum;    //检票人数
    // getDirectionCn reads values 1 and 2 through DIRECTION_IN and DIRECTION_OUT.
    private Integer checkType;    //检票方向（1:进方向，2:出方向）
    private Device device;    //检票闸机
    private Date createdAt;    //created_at
    private Date updatedAt;    //updated_at
    // This is the key the ticket-record join matches against tr.id.
    private String recordId;    //票务记录id
    private String timePart;    //时间段
    private String condition;    //比较类型
    private Integer touristType;    //游客类型（1:散客，2:团体）
    private String startTime;    //开始时间
    private String endTime;    //结束时间
    public static final Integer DIRECTION_IN = 1;     //进方向
    public static final Integer DIRECTION_OUT = 2;     //出方向
    private String directionCn;   //方向描述

    public TouristPassRecord() {
        this(null);
    }

    public TouristPassRecord(String id) {
        super(id);
    }

    // An id longer than 15 characters is stored as null. A null id or one of 15 characters or
    // fewer is kept as given.
    @Override
    public void setId(String id) {
        if (ObjectUtils.anyNotNull(id)) {
            if (id.length() > 15) {
                //如果入参超过15位则将ID置空
                this.id = null;
            }else {
                this.id = id;
            }
        }else {
            this.id = id;
        }
    }

    // The label is derived from checkType on each call and never from the directionCn field. A
    // value of 1 gives 进方向, 2 gives 出方向, and null or any other value gives an empty string.
    public String getDirectionCn() {
        if(null != this.checkType) {
            if(this.checkType == DIRECTION_IN) {
                return "进方向";
            }else if(this.checkType == DIRECTION_OUT) {
                return "出方向";
            }else {
                return "";
            }
        }else {
            return "";
        }
    }

    // The value is stored, but getDirectionCn never returns it.
    public void setDirectionCn(String directionCn) {
        this.directionCn = directionCn;
    }
}
