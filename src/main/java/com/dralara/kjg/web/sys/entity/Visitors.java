package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * an_visitors 访客表
 * A visitor invited through the WeChat pages; visit records refer to it by visitor_id.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="an_visitors", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="name", attrName="name", label="name", comment="访客姓名"),
		@Column(name="phone", attrName="phone", label="phone", comment="手机号"),
	}, orderBy="a.id DESC"
)
public class Visitors extends DataEntity<Visitors> {

	private static final long serialVersionUID = 1L;

	private String name;			// 访客姓名
	private String phone;			// 手机号

	public Visitors() {
		super();
	}
}
