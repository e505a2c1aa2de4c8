/*
 * Maps one visitor row of the prefixed tourist table to fields through the @Table/@Column list,
 * with the name searched by LIKE and rows ordered by id descending. Lombok generates the accessors
 * for plain fields, while setId, getId and getIdTypeCn are written by hand. Bean Validation
 * annotations check the name, phone and ID-number length, and the numeric ID-type code is turned
 * into a Chinese label when read.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

import java.util.Date;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.validator.constraints.Length;

/**
 * 游客对象 project_tourist
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "${_prefix}project_tourist", alias = "a", columns = {
        @Column(name = "id", attrName = "id", label = "id", isPK = true),
        @Column(name = "tourist_name", attrName = "touristName", label = "tourist_name", queryType = QueryType.LIKE),
        @Column(name = "tourist_phone", attrName = "touristPhone", label = "tourist_phone"),
        @Column(name = "tourist_id_type", attrName = "touristIdType", label = "tourist_id_type"),
        @Column(name = "tourist_person_id", attrName = "touristPersonId", label = "tourist_person_id"),
        @Column(name = "tourist_gender", attrName = "touristGender", label = "touristGender", comment = "0:男，1:女"),
        @Column(name = "tourist_type", attrName = "touristType", label = "touristType", comment = "1:散客，2:团体"),
        @Column(name = "tourist_openid", attrName = "touristOpenid", label = "tourist_openid", comment = "openid"),
        @Column(name = "tourist_status", attrName = "touristStatus", label = "touristStatus", comment = "0:正常，1:黑名单，此字段与黑名单表联动"),
        @Column(name = "company", attrName = "company", label = "company", comment = "单位"),
        @Column(name = "created_at", attrName = "createdAt", label = "created_at"),
        @Column(name = "updated_at", attrName = "updatedAt", label = "updated_at"),
}, orderBy = "a.id DESC")
public class Tourist extends DataEntity<Tourist> {

    private static final long serialVersionUID = 1L;
    @NotBlank(message = "游客姓名不允许为空")
    private String touristName;     //游客姓名
    private Integer touristGender;    //性别（0:男，1:女）
    // The phone must be exactly 11 digits: a 1, an allowed two-digit prefix, then 8 more digits.
    // For example, 13812345678 passes with prefix "38", while 14312345678 fails because 3 is
    // outside [4-9]. A null phone is not checked by @Pattern.
    @Pattern(regexp = "^1(?:3\\d|4[4-9]|5[0-35-9]|6[67]|7[013-8]|8\\d|9\\d)\\d{8}$", message = "请输入合法的手机号")
    private String touristPhone;     //手机号
    private Integer touristIdType;    //证件类型（1:身份证，2:驾驶证，3:护照，4:居住证,5:其他）
    // The length is counted in characters, from 6 to 18 inclusive. A null value is not checked.
    @Length(min = 6, max = 18, message = "证件号码长度范围为[6, 18]")
    private String touristPersonId;     //证件号码
    private Integer touristType;    //游客类型（1:散客，2:团体）
    private Long touristStatus;    //状态（0:正常，1:黑名单）
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createdAt;    //创建时间
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date updatedAt;    //更新时间
    private String company;    //单位
    private String touristOpenid;    //openid
    // Codes 1 to 5 match the cases in getIdTypeCn, which returns the _CN label of the same name.
    public static final Integer TYPE_ID_SFZ = 1;     //身份证
    public static final Integer TYPE_ID_JSZ = 2;     //驾驶证
    public static final Integer TYPE_ID_HZ = 3;    //护照
    public static final Integer TYPE_ID_JZZ = 4;    //居住证
    public static final Integer TYPE_ID_OTHER = 5;    //其他
    public static final String TYPE_ID_SFZ_CN = "身份证";     //身份证
    public static final String TYPE_ID_JSZ_CN = "驾驶证";     //驾驶证
    public static final String TYPE_ID_HZ_CN = "护照";    //护照
    public static final String TYPE_ID_JZZ_CN = "居住证";    //居住证
    public static final String TYPE_ID_OTHER_CN = "其他";    //其他
    public static final Integer TYPE_TOURIST_SINGLE = 1;     //散客
    public static final Integer TYPE_TOURIST_GROUP = 2;     //团体

    // getIdTypeCn only returns this value when the type code is null or outside 1 to 5. Otherwise
    // the value stored here is ignored on read.
    private String idTypeCn;

    public Tourist() {
        this(null);
    }

    public Tourist(String id) {
        super(id);
    }

    // An id longer than 15 characters is stored as null instead of being kept. A 16-character id
    // leaves the entity with no id. A null id or one of 15 characters or fewer is stored as given.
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

    // Returns the field directly, so it gives whatever setId last stored, including null for an id
    // that was too long.
    @Override
    public String getId() {
        return id;
    }

    // The label comes from the current type code on each call. For example, code 3 gives 护照
    // whatever idTypeCn holds, and code 7 or a null code gives the value last passed to
    // setIdTypeCn.
    public String getIdTypeCn() {
        if(null != this && null != this.getTouristIdType()){
            switch (this.getTouristIdType()) {
                case 1:
                    return TYPE_ID_SFZ_CN;
                case 2:
                    return TYPE_ID_JSZ_CN;
                case 3:
                    return TYPE_ID_HZ_CN;
                case 4:
                    return TYPE_ID_JZZ_CN;
                case 5:
                    return TYPE_ID_OTHER_CN;
                default:
                    return idTypeCn;
            }
        }else {
            return idTypeCn;
        }
    }

    public void setIdTypeCn(String idTypeCn) {
        this.idTypeCn = idTypeCn;
    }
}
