// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.mapper;

import java.lang.reflect.Array;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.keygen.Jdbc3KeyGenerator;
import org.apache.ibatis.executor.keygen.NoKeyGenerator;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.parsing.PropertyParser;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;
import org.springframework.core.ResolvableType;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.entity.BaseEntity;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.entity.Page;
import com.jeesite.common.mybatis.mapper.EntityTable.Col;
import com.jeesite.common.mybatis.mapper.EntityTable.Join;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.mybatis.mapper.query.QueryWhere;

/**
 * The SQL of one {@link CrudDao} method, built at each call from the entity's @Table mapping and
 * the entity passed in; every value goes to the statement as a parameter.
 */
public class CrudSqlSource implements SqlSource {

	/** The CrudDao methods whose SQL is built here. */
	public enum Op {
		get, findList, findCount, insert, insertBatch, update, updateStatus, delete, deleteByEntity
	}

	private final Configuration configuration;
	private final EntityTable table;
	private final Op op;

	public CrudSqlSource(Configuration configuration, EntityTable table, Op op) {
		this.configuration = configuration;
		this.table = table;
		this.op = op;
	}

	/**
	 * Adds the statements of the CrudDao methods to a mapper extending CrudDao, except those its
	 * mapper XML (already loaded) declares itself.
	 */
	public static void register(Configuration configuration, Class<?> mapper) {
		Class<?> entity = ResolvableType.forClass(mapper).as(CrudDao.class).resolveGeneric(0);
		EntityTable table = entity == null ? null : EntityTable.of(entity);
		if (table == null) {
			return;
		}
		for (Op op : Op.values()) {
			String id = mapper.getName() + "." + op.name();
			if (configuration.hasStatement(id)) {
				continue;
			}
			SqlCommandType type = op.ordinal() <= Op.findCount.ordinal() ? SqlCommandType.SELECT
					: op == Op.insert || op == Op.insertBatch ? SqlCommandType.INSERT
					: op == Op.delete || op == Op.deleteByEntity ? SqlCommandType.DELETE : SqlCommandType.UPDATE;
			MappedStatement.Builder b = new MappedStatement.Builder(configuration, id,
					new CrudSqlSource(configuration, table, op), type)
					.resource(mapper.getName() + " (built from " + entity.getName() + ")")
					.flushCacheRequired(type != SqlCommandType.SELECT).useCache(type == SqlCommandType.SELECT)
					.keyGenerator(NoKeyGenerator.INSTANCE);
			if (type == SqlCommandType.SELECT) {
				Class<?> resultType = op == Op.findCount ? Long.class : entity;
				b.resultMaps(Collections.singletonList(
						new ResultMap.Builder(configuration, id + "-Result", resultType, new ArrayList<>()).build()));
			} else if (op == Op.insert && table.pks.size() == 1) {
				b.keyGenerator(new GeneratedKey()).keyProperty(table.pks.get(0).attr);
			}
			configuration.addMappedStatement(b.build());
		}
	}

	/** Sets the key the database generated (AUTO_INCREMENT) on an entity inserted without one. */
	static class GeneratedKey extends Jdbc3KeyGenerator {
		@Override
		public void processAfter(Executor executor, MappedStatement ms, Statement stmt, Object parameter) {
			if (ms.getConfiguration().newMetaObject(parameter).getValue(ms.getKeyProperties()[0]) == null) {
				super.processAfter(executor, ms, stmt, parameter);
			}
		}
	}

	@Override
	public BoundSql getBoundSql(Object param) {
		Sql s = new Sql();
		String tableName = resolve(table.table.name());
		String alias = table.table.alias();
		switch (op) {
		case get:
			select(s, false);
			key(s, param, alias + ".");
			break;
		case findList:
		case findCount:
			select(s, op == Op.findCount);
			where(s, param);
			if (op == Op.findList) {
				orderAndPage(s, param);
			}
			break;
		case insert:
		case insertBatch:
			insert(s, tableName, op == Op.insert ? Collections.singletonList(param) : rows(param));
			break;
		case update:
			s.sb.append("UPDATE ").append(tableName).append(" SET ");
			MetaObject mo = configuration.newMetaObject(param);
			String sep = "";
			for (Col c : table.columns) {
				if (!c.pk) {
					s.sb.append(sep).append('`').append(c.name).append("` = ").append(s.param(raw(mo, c.attr)));
					sep = ", ";
				}
			}
			key(s, param, "");
			break;
		case updateStatus:
			if (table.statusCol == null) {
				s.sb.append("DO 0");
				break;
			}
			Object status = raw(configuration.newMetaObject(param), table.statusCol.attr);
			s.sb.append("UPDATE ").append(tableName).append(" SET `").append(table.statusCol.name).append("` = ")
					.append(s.param(status));
			key(s, param, "");
			break;
		case delete:
			s.sb.append("DELETE FROM ").append(tableName);
			key(s, param, "");
			break;
		case deleteByEntity:
			s.sb.append("DELETE ").append(alias).append(" FROM ").append(tableName).append(' ').append(alias);
			joins(s);
			where(s, param);
			break;
		}
		BoundSql bs = new BoundSql(configuration, s.sb.toString(), s.mappings, param);
		s.values.forEach(bs::setAdditionalParameter);
		return bs;
	}

	/** ${_prefix} and other configuration variables replaced. */
	private String resolve(String text) {
		return PropertyParser.parse(text, configuration.getVariables());
	}

	private void select(Sql s, boolean count) {
		s.sb.append("SELECT ");
		if (count) {
			s.sb.append("COUNT(1)");
		} else {
			String sep = "";
			for (Col c : table.selectColumns) {
				s.sb.append(sep).append(c.ref()).append(" AS `").append(c.attr).append('`');
				sep = ", ";
			}
		}
		s.sb.append(" FROM ").append(resolve(table.table.name())).append(' ').append(table.table.alias());
		joins(s);
	}

	private void joins(Sql s) {
		for (Join j : table.joins) {
			EntityTable jt = EntityTable.of(j.def.entity());
			if (jt != null) {
				s.sb.append(' ').append(j.def.type().name().replace('_', ' ')).append(' ')
						.append(resolve(jt.table.name())).append(' ').append(j.def.alias())
						.append(" ON ").append(resolve(j.def.on()));
			}
		}
	}

	/** WHERE by the primary key, or by getId() in the id column when the key attributes are not all set. */
	private void key(Sql s, Object entity, String qualifier) {
		MetaObject mo = configuration.newMetaObject(entity);
		boolean allSet = !table.pks.isEmpty() && table.pks.stream().allMatch(c -> raw(mo, c.attr) != null);
		s.sb.append(" WHERE ");
		if (allSet) {
			String sep = "";
			for (Col c : table.pks) {
				s.sb.append(sep).append(qualifier).append('`').append(c.name).append("` = ").append(s.param(raw(mo, c.attr)));
				sep = " AND ";
			}
		} else if (table.idCol != null) {
			Object id = entity instanceof BaseEntity ? ((BaseEntity<?>) entity).getId() : null;
			s.sb.append(qualifier).append('`').append(table.idCol.name).append("` = ").append(s.param(id));
		} else {
			s.sb.append("1 = 0");
		}
	}

	private void where(Sql s, Object entity) {
		MetaObject mo = configuration.newMetaObject(entity);
		s.open(null, " WHERE ");
		// the set attributes of a joined entity (e.g. emp.department) are conditions on its table too
		List<Col> cols = new ArrayList<>(table.columns);
		table.joins.stream().filter(j -> j.attr != null).forEach(j -> cols.addAll(j.columns));
		QueryWhere own = entity instanceof DataEntity ? ((DataEntity<?>) entity).getSqlMap().getWhere() : null;
		for (Col c : cols) {
			Object v = raw(mo, c.attr);
			// a column that the caller's own where searches with LIKE (a search box) stands there in place of this one
			if (v != null && !(v instanceof CharSequence && v.toString().trim().isEmpty()) && !isPrimitiveDefault(mo, c.attr, v)
					&& !(table.columns.contains(c) && names(own, c.name, QueryType.LIKE))) {
				s.cond("AND", condition(s, c.ref(), c.queryType, v));
			}
		}
		if (entity instanceof DataEntity) {
			DataEntity<?> de = (DataEntity<?>) entity;
			if (table.createDateCol != null) {
				s.cond("AND", condition(s, table.createDateCol.ref(), QueryType.GTE, de.getCreateDate_gte()));
				s.cond("AND", condition(s, table.createDateCol.ref(), QueryType.LTE, de.getCreateDate_lte()));
			}
			if (table.idCol != null) {
				s.cond("AND", condition(s, table.idCol.ref(), QueryType.IN, de.getId_in()));
			}
			QueryWhere qw = de.getSqlMap().getWhere();
			group(s, qw, table.table.alias());
			for (Join j : table.joins) {
				Object joined = j.attr == null ? null : mo.getValue(j.attr);
				if (joined instanceof DataEntity) {
					group(s, ((DataEntity<?>) joined).getSqlMap().getWhere(), j.def.alias());
					// and the joined entity's id_in on its id column (e.g. passwordLog.device.id_in)
					EntityTable jt = EntityTable.of(j.def.entity());
					if (jt != null && jt.idCol != null) {
						s.cond("AND", condition(s, j.def.alias() + ".`" + jt.idCol.name + "`", QueryType.IN, ((DataEntity<?>) joined).getId_in()));
					}
				}
			}
			if (table.statusCol != null && qw.isAutoAddStatusWhere() && raw(mo, table.statusCol.attr) == null
					&& !names(qw, table.statusCol.name, null)) {
				s.cond("AND", condition(s, table.statusCol.ref(), QueryType.EQ, DataEntity.STATUS_NORMAL));
			}
		}
		s.close("");
	}

	/** Whether the where conditions name this column of the queried table (with this comparison, unless null). */
	private boolean names(QueryWhere qw, String column, QueryType type) {
		return qw != null && qw.getConditions().stream().anyMatch(c -> !c.isCloseBracket() && (type == null || c.type == type)
				&& c.column.replaceFirst("^" + table.table.alias() + "\\.", "").equalsIgnoreCase(column));
	}

	/** The conditions of a sqlMap, in a bracket of their own; a plain column name takes the table alias. */
	private void group(Sql s, QueryWhere qw, String alias) {
		int depth = s.frames.size();
		s.open("AND", "(");
		for (QueryWhere.Condition c : qw.getConditions()) {
			if (c.isCloseBracket()) {
				if (s.frames.size() > depth + 1) {
					s.close(")");
				}
				continue;
			}
			if (c.openBracket) {
				s.open(c.conjunction, "(");
			}
			String column = c.column.matches("\\w+") ? alias + "." + c.column : c.column;
			s.cond(c.conjunction, condition(s, column, c.type, c.value));
		}
		while (s.frames.size() > depth) {
			s.close(")");
		}
	}

	/** One comparison, or null when the value is null or blank (IN: empty), which leaves it out. */
	private static String condition(Sql s, String column, QueryType type, Object value) {
		if (type == QueryType.IS_NULL || type == QueryType.IS_NOT_NULL) {
			return column + " " + type.operator();
		}
		if (value == null || value instanceof CharSequence && value.toString().trim().isEmpty()) {
			return null;
		}
		switch (type) {
		case IN:
		case NOT_IN:
			List<?> values = values(value);
			if (values.isEmpty()) {
				return null;
			}
			StringBuilder sb = new StringBuilder(column).append(' ').append(type.operator()).append(" (");
			for (int i = 0; i < values.size(); i++) {
				sb.append(i > 0 ? ", " : "").append(s.param(values.get(i)));
			}
			return sb.append(')').toString();
		case LIKE:
			return column + " LIKE CONCAT('%', " + s.param(value) + ", '%')";
		case RIGHT_LIKE:
			return column + " LIKE CONCAT(" + s.param(value) + ", '%')";
		default:
			return column + " " + type.operator() + " " + s.param(value);
		}
	}

	private void orderAndPage(Sql s, Object entity) {
		String order = table.table.orderBy();
		Page<?> page = null;
		if (entity instanceof DataEntity) {
			DataEntity<?> de = (DataEntity<?>) entity;
			page = de.getPage();
			String o = de.getSqlMap().getOrder().getOrderBy();
			if (o != null && !o.trim().isEmpty()) {
				order = o;
			} else if (page != null && page.getOrderBy() != null && !page.getOrderBy().trim().isEmpty()) {
				order = page.getOrderBy();
			}
		}
		if (!order.trim().isEmpty()) {
			s.sb.append(" ORDER BY ").append(resolve(order));
		}
		if (page != null && page.getPageSize() > 0) {
			s.sb.append(" LIMIT ").append(s.param(page.getPageSize())).append(" OFFSET ").append(s.param(page.getFirstResult()));
		}
	}

	/** A multi-row INSERT of all the table's own columns; a null value takes the column's DEFAULT. */
	private void insert(Sql s, String tableName, List<?> rows) {
		if (rows.isEmpty()) {
			s.sb.append("DO 0");
			return;
		}
		s.sb.append("INSERT INTO ").append(tableName).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			s.sb.append(i > 0 ? ", " : "").append('`').append(table.columns.get(i).name).append('`');
		}
		s.sb.append(") VALUES ");
		for (int r = 0; r < rows.size(); r++) {
			MetaObject mo = configuration.newMetaObject(rows.get(r));
			s.sb.append(r > 0 ? ", (" : "(");
			for (int i = 0; i < table.columns.size(); i++) {
				Object v = raw(mo, table.columns.get(i).attr);
				s.sb.append(i > 0 ? ", " : "").append(v == null ? "DEFAULT" : s.param(v));
			}
			s.sb.append(')');
		}
	}

	/** The list an insertBatch was called with (MyBatis wraps it in a map as "list"). */
	private static List<?> rows(Object param) {
		if (param instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) param;
			param = m.containsKey("list") ? m.get("list") : m.get("collection");
		}
		return param == null ? Collections.emptyList() : values(param);
	}

	private static List<?> values(Object value) {
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		if (value.getClass().isArray()) {
			Object[] a = new Object[Array.getLength(value)];
			for (int i = 0; i < a.length; i++) {
				a[i] = Array.get(value, i);
			}
			return Arrays.asList(a);
		}
		return Collections.singletonList(value);
	}

	/** The attribute's value, null when a nested object on its path is null or it has no getter. */
	private static Object raw(MetaObject mo, String attr) {
		return mo.hasGetter(attr) ? mo.getValue(attr) : null;
	}

	/** A primitive attribute still at 0 or false is taken as not set. */
	private static boolean isPrimitiveDefault(MetaObject mo, String attr, Object v) {
		return mo.getGetterType(attr).isPrimitive()
				&& (v instanceof Number && ((Number) v).doubleValue() == 0 || Boolean.FALSE.equals(v) || Character.valueOf('\0').equals(v));
	}

	/** SQL text being written, its parameters, and the open brackets of its WHERE clause. */
	private final class Sql {
		final StringBuilder sb = new StringBuilder();
		final List<ParameterMapping> mappings = new ArrayList<>();
		final Map<String, Object> values = new LinkedHashMap<>();
		/** Each open bracket: where it starts in sb, and 1 once it holds a condition. */
		final Deque<int[]> frames = new ArrayDeque<>();

		String param(Object value) {
			String name = "_crud" + values.size();
			values.put(name, value);
			Class<?> type = value == null ? Object.class : value.getClass();
			mappings.add(new ParameterMapping.Builder(configuration, name,
					configuration.getTypeHandlerRegistry().hasTypeHandler(type) ? type : Object.class).build());
			return "?";
		}

		void open(String conjunction, String lead) {
			int[] top = frames.peek();
			int start = sb.length();
			if (top != null && top[1] == 1) {
				sb.append(' ').append(conjunction).append(' ');
			}
			sb.append(lead);
			frames.push(new int[] { start, 0 });
		}

		/** Closes the innermost bracket; one that holds no condition is taken out again. */
		void close(String tail) {
			int[] f = frames.pop();
			if (f[1] == 0) {
				sb.setLength(f[0]);
			} else {
				sb.append(tail);
				if (!frames.isEmpty()) {
					frames.peek()[1] = 1;
				}
			}
		}

		void cond(String conjunction, String text) {
			if (text == null) {
				return;
			}
			int[] top = frames.peek();
			if (top[1] == 1) {
				sb.append(' ').append(conjunction).append(' ');
			}
			sb.append(text);
			top[1] = 1;
		}
	}
}
