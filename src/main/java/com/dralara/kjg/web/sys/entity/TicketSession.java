/*
 * Holds the settings of one ticket session: name, start and end times, duration, check-in lead
 * minutes, ticket quantity, an am/pm kind and a parent id read from pid. Lombok's @Data generates
 * the accessors and the equality methods, and searches on session_name use LIKE rather than
 * equality. setId drops ids longer than 15 characters. toJSONObject copies a subset of the fields
 * into a fastjson object.
 */
package com.dralara.kjg.web.sys.entity;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

import java.util.Date;

import lombok.Data;
import org.hibernate.validator.constraints.Length;

/**
 * 票务场次设置Entity
 */
@Table(name = "${_prefix}project_ticket_session", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "id", isPK = true),
        @Column(name = "pid", attrName = "parentId", label = "parentId"),
        @Column(name = "session_name", attrName = "sessionName", label = "session_name", queryType = QueryType.LIKE),
        @Column(name = "start_time", attrName = "startTime", label = "时分时间"),
        @Column(name = "end_time", attrName = "endTime", label = "时分时间"),
        @Column(name = "am_pm", attrName = "amPm", label = "上下午"),
        @Column(name = "duration", attrName = "duration", label = "duration"),
        @Column(name = "check_ahead_min", attrName = "checkAheadMin", label = "check_ahead_min"),
        @Column(name = "ticket_num", attrName = "ticketNum", label = "ticket_num"),
        @Column(name = "created_at", attrName = "createdAt", label = "created_at"),
        @Column(name = "updated_at", attrName = "updatedAt", label = "updated_at")
},
        orderBy = "a.id asc"
)
@Data
public class TicketSession extends DataEntity<TicketSession> {
    private static final Integer serialVersionUID = 1;
    // Validation rejects names over 32 characters with the given message; an empty name passes
    // because the minimum is 0.
    @Length(min = 0, max = 32, message = "session_name长度不能超过 32 个字符")
    private String sessionName;
    private String startTime;
    private String endTime;
    private Integer duration;
    private Integer checkAheadMin;
    private Integer ticketNum;
    // createdAt and updatedAt are written to JSON with the same second-precision pattern.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createdAt;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date updatedAt;
    /**
     * 是否是上午
     * 0 上下午
     * 1 上午
     * 2 下午
     */
    private int amPm;
    /**
     * 上午开始时间
     */
    private String amStartTime;
    /**
     * 上午结束时间
     */
    private String amEndTime;
    /**
     * 下午开始时间
     */
    private String pmStartTime;
    /**
     * 下午结束时间
     */
    private String pmEndTime;
    /**
     * 父级id
     */
    private Integer parentId;

    // These constants match amPm values 1 and 2 and give their display labels; value 0, which
    // covers both halves of the day, has no constant.
    public static final Integer TYPE_AM = 1;
    public static final String TYPE_AM_CN = "上午场";
    public static final Integer TYPE_PM = 2;
    public static final String TYPE_PM_CN = "下午场";

    public TicketSession() {
        this(null);
    }

    public TicketSession(String id) {
        super(id);
    }

    @Override
    public void setId(String id) {
        // Ids over 15 characters are set to null; for example, a 16-character id becomes null,
        // while null or a short id is kept as given.
        if (ObjectUtils.anyNotNull(id) && id.length() > 15) {
            this.id = null;
        } else {
            this.id = id;
        }
    }

    // Puts eight keys into a new object and leaves out parentId, createdAt, updatedAt and the
    // am/pm start and end strings. amPm is a primitive int, so it always has a value, 0 when never
    // set, while the other keys may hold null.
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        json.put("id", this.getId());
        json.put("sessionName", this.getSessionName());
        json.put("ticketNum", this.getTicketNum());
        json.put("amPm", this.getAmPm());
        json.put("checkAheadMin", this.getCheckAheadMin());
        json.put("duration", this.getDuration());
        json.put("endTime", this.getEndTime());
        json.put("startTime", this.getStartTime());
        return json;
    }
}
