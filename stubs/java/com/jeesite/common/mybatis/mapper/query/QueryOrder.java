// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.mapper.query;

import java.io.Serializable;

/** The ORDER BY a list query takes in place of the table's default. */
public class QueryOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderBy;

	public String getOrderBy() {
		return orderBy;
	}

	public QueryOrder setOrderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}
}
