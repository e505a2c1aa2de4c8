// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.mapper;

import java.io.Serializable;

import com.jeesite.common.mybatis.mapper.query.QueryOrder;
import com.jeesite.common.mybatis.mapper.query.QueryWhere;

/** The extra conditions and the order an entity's list query takes. */
public class SqlMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private final QueryWhere where = new QueryWhere();
	private final QueryOrder order = new QueryOrder();

	public QueryWhere getWhere() {
		return where;
	}

	public QueryOrder getOrder() {
		return order;
	}
}
