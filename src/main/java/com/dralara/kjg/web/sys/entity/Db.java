package com.dralara.kjg.web.sys.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 备份数据表说明：one line of the backup page's table list (name and what it holds).
 */
@Data
public class Db implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;			// 表名
	private String description;		// 说明
}
