// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.mapper.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Conditions added to a list query, in order: each joined by AND or OR, some opening a bracket,
 * with closing brackets between them. A condition on the same column, with the same comparison
 * and key, replaces the earlier one.
 */
public class QueryWhere implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One condition, or (with column null) a closing bracket. */
	public static class Condition implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String conjunction;
		public final boolean openBracket;
		public final String column;
		public QueryType type;
		public Object value;
		public final int key;

		Condition(String conjunction, boolean openBracket, String column, QueryType type, Object value, int key) {
			this.conjunction = conjunction;
			this.openBracket = openBracket;
			this.column = column;
			this.type = type;
			this.value = value;
			this.key = key;
		}

		public boolean isCloseBracket() {
			return column == null;
		}
	}

	private final List<Condition> conditions = new ArrayList<>();
	private boolean autoAddStatusWhere = true;

	public List<Condition> getConditions() {
		return conditions;
	}

	public boolean isAutoAddStatusWhere() {
		return autoAddStatusWhere;
	}

	public QueryWhere disableAutoAddStatusWhere() {
		this.autoAddStatusWhere = false;
		return this;
	}

	private QueryWhere add(String conjunction, boolean bracket, String column, QueryType type, Object value, int key) {
		for (Condition c : conditions) {
			if (!c.isCloseBracket() && c.column.equals(column) && c.type == type && c.key == key) {
				c.type = type;
				c.value = value;
				return this;
			}
		}
		conditions.add(new Condition(conjunction, bracket, column, type, value, key));
		return this;
	}

	public QueryWhere and(String column, QueryType type, Object value) {
		return add("AND", false, column, type, value, 0);
	}

	public QueryWhere and(String column, QueryType type, Object value, Integer key) {
		return add("AND", false, column, type, value, key);
	}

	public QueryWhere or(String column, QueryType type, Object value) {
		return add("OR", false, column, type, value, 0);
	}

	public QueryWhere or(String column, QueryType type, Object value, Integer key) {
		return add("OR", false, column, type, value, key);
	}

	public QueryWhere andBracket(String column, QueryType type, Object value) {
		return add("AND", true, column, type, value, 0);
	}

	public QueryWhere andBracket(String column, QueryType type, Object value, Integer key) {
		return add("AND", true, column, type, value, key);
	}

	public QueryWhere orBracket(String column, QueryType type, Object value, Integer key) {
		return add("OR", true, column, type, value, key);
	}

	public QueryWhere endBracket() {
		conditions.add(new Condition(null, false, null, null, null, 0));
		return this;
	}

	public QueryWhere endBracket(Integer key) {
		return endBracket();
	}

	/** The conditions as SQL text with their values inline, for reading in a log. */
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		for (Condition c : conditions) {
			if (c.isCloseBracket()) {
				sb.append(")");
				continue;
			}
			sb.append(' ').append(c.conjunction).append(' ');
			if (c.openBracket) {
				sb.append('(');
			}
			sb.append(c.column).append(' ').append(c.type.operator());
			if (c.type != QueryType.IS_NULL && c.type != QueryType.IS_NOT_NULL) {
				sb.append(' ').append(c.value);
			}
		}
		return sb.toString().trim();
	}
}
