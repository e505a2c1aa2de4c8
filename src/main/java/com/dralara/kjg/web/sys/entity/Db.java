/*
 * Serializable row of the backup page's table list: a table name and its description.
 */
package com.dralara.kjg.web.sys.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 备份数据表说明：备份页面数据表列表中的一行（表名及其内容）
 */
@Data
public class Db implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;			// 表名
	private String description;		// 说明
}
