// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.mapper.query;

/** The comparison a query condition makes. */
public enum QueryType {

	EQ("="), NE("<>"), GT(">"), GTE(">="), LT("<"), LTE("<="),
	IN("IN"), NOT_IN("NOT IN"), LIKE("LIKE"), RIGHT_LIKE("LIKE"),
	IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL");

	private final String operator;

	QueryType(String operator) {
		this.operator = operator;
	}

	public String operator() {
		return operator;
	}
}
