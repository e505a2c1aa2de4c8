/*
 * Holds ticket tallies per date and session: the original quantity, the sold count and the
 * remaining count. The date is kept as a Date and written to JSON with second precision. The setId
 * override discards any id longer than 15 characters and leaves the id null.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

/**
 * 票量统计Entity
 */
@Table(
        name = "${_prefix}project_ticket_count",
        alias = "a",
        columns = {
                @Column(name = "id", attrName = "id", label = "id", isPK = true),
                @Column(name = "date_str", attrName = "dateStr", label = "日期"),
                @Column(name = "session_id", attrName = "sessionId", label = "场次id"),
                @Column(name = "origin_count", attrName = "originCount", label = "原始票量"),
                @Column(name = "sell_count", attrName = "sellCount", label = "售出票"),
                @Column(name = "standby_count", attrName = "standbyCount", label = "余票")
        },
        orderBy = "a.id DESC"
)
public class TicketCount extends DataEntity<TicketCount> {

    private static final long serialVersionUID = 1L;
    /**
     * 日期
     */
    private Date dateStr;
    /**
     * 场次id
     */
    private Long sessionId;
    /**
     * 原始票量
     */
    private Integer originCount;
    /**
     * 售出票
     */
    private Integer sellCount;
    /**
     * 余票
     */
    private Integer standbyCount;

    public TicketCount() {
        // Delegates to the id constructor with null, so a new object starts with no id.
        this(null);
    }

    public TicketCount(String id) {
        super(id);
    }

    // JSON for dateStr uses the pattern year-month-day hour:minute:second, even though the field
    // holds a Date and not a string.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date getDateStr() {
        return dateStr;
    }

    public void setDateStr(Date dateStr) {
        this.dateStr = dateStr;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Integer getOriginCount() {
        return originCount;
    }

    public void setOriginCount(Integer originCount) {
        this.originCount = originCount;
    }

    public Integer getSellCount() {
        return sellCount;
    }

    public void setSellCount(Integer sellCount) {
        this.sellCount = sellCount;
    }

    public Integer getStandbyCount() {
        return standbyCount;
    }

    public void setStandbyCount(Integer standbyCount) {
        this.standbyCount = standbyCount;
    }

    @Override
    public void setId(String id) {
        // With one argument, anyNotNull is true only for a non-null id, which guards the length
        // call. For example, a 16-character id is replaced by null, while a 5-character id or a
        // null passes through unchanged.
        if(ObjectUtils.anyNotNull(id) && id.length() > 15){
            this.id = null;
        }else {
            this.id = id;
        }
    }
}
