/*
 * Maps one device event code per row of the prefixed project_device_event_type table, keyed on id,
 * with the highest id listed first.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

import javax.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.Length;

/**
 * 设备事件代码Entity
 */
@Table(name = "${_prefix}project_device_event_type", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "id", isPK = true),
        @Column(name = "hex_code", attrName = "hexCode", label = "hexCode"),
        @Column(name = "code", attrName = "code", label = "code"),
        @Column(name = "name", attrName = "name", label = "name", queryType = QueryType.LIKE),
        @Column(name = "warn_level", attrName = "warnLevel", label = "报警级别", comment = "报警级别：0-正常，1-报警，2-错误"),
}, orderBy = "a.id DESC"
)
public class DeviceEventType extends DataEntity<DeviceEventType> {

    private static final long serialVersionUID = 1L;
    // Numeric form of the event code. hexCode holds a separate text form, and nothing in this
    // class keeps the two consistent.
    private Long code;        // code
    private String name;        // name
    // Alarm level, per the column comment: 0 is normal, 1 is an alarm and 2 is an error.
    private Long warnLevel;        // warn_level

    private String hexCode;  // hexCode

    public DeviceEventType() {
        this(null);
    }

    public DeviceEventType(String id) {
        super(id);
    }

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    // The constraints sit on the getter, so bean validation rejects a blank name or one longer
    // than 255 characters. Queries on name use LIKE, as set in the @Table mapping.
    @NotBlank(message = "name不能为空")
    @Length(min = 0, max = 255, message = "name长度不能超过 255 个字符")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getWarnLevel() {
        return warnLevel;
    }

    public void setWarnLevel(Long warnLevel) {
        this.warnLevel = warnLevel;
    }

    public String getHexCode() {
        return hexCode;
    }

    public void setHexCode(String hexCode) {
        this.hexCode = hexCode;
    }
}
