/*
 * Maps one custom property value for one extended record, with creation and update times. The
 * property id and record id together form the key, and rows are listed by property id.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 扩展属性值Entity
 * The value of one custom property (ExtendRela id) for one extended record (an employee's id);
 * the pair is the key.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_extend_val", alias="a", columns={
		@Column(name="property_id", attrName="propertyId", label="property_id", comment="扩展属性ID", isPK=true),
		@Column(name="extended_id", attrName="extendedId", label="extended_id", comment="被扩展记录ID", isPK=true),
		@Column(name="property_value", attrName="propertyValue", label="property_value", comment="属性值"),
		@Column(name="create_time", attrName="createTime", label="create_time", comment="创建时间"),
		@Column(name="update_time", attrName="updateTime", label="update_time", comment="修改时间"),
	}, orderBy="a.property_id ASC"
)
public class ExtendVal extends DataEntity<ExtendVal> {

	private static final long serialVersionUID = 1L;

	private String propertyId;		// 扩展属性ID
	// Forms the key together with propertyId, so a lookup needs both ids.
	private String extendedId;		// 被扩展记录ID
	// Every value is stored as a string, whatever the property's type.
	private String propertyValue;	// 属性值
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date createTime;		// 创建时间
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date updateTime;		// 修改时间

	public ExtendVal() {
		super();
	}
}
