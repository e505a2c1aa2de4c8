// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.mapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.reflection.DefaultReflectorFactory;
import org.apache.ibatis.reflection.MetaClass;

import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

/**
 * The mapping an entity class declares with @Table: its own columns, the tables joined to it with
 * the attribute their columns fill, and its primary key.
 */
public class EntityTable {

	private static final Map<Class<?>, EntityTable> CACHE = new ConcurrentHashMap<>();

	/** A column read as (table alias).(name) into attr, a dotted path from the queried entity. */
	public static class Col {
		public final String alias;
		public final String name;
		public final String attr;
		public final QueryType queryType;
		public final boolean pk;

		Col(String alias, String name, String attr, QueryType queryType, boolean pk) {
			this.alias = alias;
			this.name = name;
			this.attr = attr;
			this.queryType = queryType;
			this.pk = pk;
		}

		/** The qualified, quoted column, e.g. a.`office_code`. */
		public String ref() {
			return alias + ".`" + name + "`";
		}
	}

	/** A joined table; attr is the attribute of the queried entity that holds the joined entity, or null. */
	public static class Join {
		public final JoinTable def;
		public final String attr;
		public final List<Col> columns = new ArrayList<>();

		Join(JoinTable def, String attr) {
			this.def = def;
			this.attr = attr;
		}
	}

	public final Table table;
	public final List<Col> columns = new ArrayList<>();
	public final List<Join> joins = new ArrayList<>();
	public final List<Col> pks = new ArrayList<>();
	/** What a query selects: the own and the joined columns, deeper attributes first. */
	public final List<Col> selectColumns = new ArrayList<>();
	/** The column of attribute "id", else the first primary key column: what getId() and id_in address. */
	public final Col idCol;
	public final Col statusCol;
	public final Col createDateCol;

	/** The mapping of the class or of its nearest superclass with @Table; null when there is none. */
	public static EntityTable of(Class<?> type) {
		Class<?> c = type;
		while (c != null && !c.isAnnotationPresent(Table.class)) {
			c = c.getSuperclass();
		}
		return c == null ? null : CACHE.computeIfAbsent(c, EntityTable::new);
	}

	private EntityTable(Class<?> type) {
		this.table = type.getAnnotation(Table.class);
		addColumns(columns, table.columns(), table.alias(), "");
		Col id = null, status = null, createDate = null;
		for (Col c : columns) {
			if (c.pk) {
				pks.add(c);
			}
			if (c.attr.equals("id") && id == null) {
				id = c;
			} else if (c.name.equalsIgnoreCase("status") && status == null) {
				status = c;
			} else if (c.attr.equals("createDate") && createDate == null) {
				createDate = c;
			}
		}
		this.idCol = id != null ? id : pks.isEmpty() ? null : pks.get(0);
		this.statusCol = status;
		this.createDateCol = createDate;
		selectColumns.addAll(columns);
		addIdAlias(selectColumns, columns, table.alias(), "");
		MetaClass meta = MetaClass.forClass(type, new DefaultReflectorFactory());
		for (JoinTable jt : table.joinTable()) {
			Join join = new Join(jt, attrOfType(meta, jt.entity()));
			for (Column c : jt.columns()) {
				if (c.includeEntity() != Class.class) {
					if (join.attr != null) {
						List<Col> included = new ArrayList<>();
						addColumns(included, new Column[] { c }, jt.alias(), join.attr + ".");
						join.columns.addAll(included);
						addIdAlias(join.columns, included, jt.alias(), join.attr + ".");
					}
				} else {
					join.columns.add(new Col(jt.alias(), c.name(), c.attrName(), c.queryType(), false));
				}
			}
			joins.add(join);
			selectColumns.addAll(join.columns);
		}
		// A nested object is made (its setter called) before the plain attributes of its holder
		// are set, so a setter's side effect on them does not stay.
		selectColumns.sort(Comparator.comparingInt((Col c) -> c.attr.split("\\.").length).reversed());
	}

	/**
	 * An entity whose single primary key is not its "id" attribute gets the key in id as well, so
	 * a loaded entity answers getId() and is no new record.
	 */
	private static void addIdAlias(List<Col> into, List<Col> entityCols, String alias, String attrPrefix) {
		List<Col> pk = new ArrayList<>();
		for (Col c : entityCols) {
			if (c.attr.equals(attrPrefix + "id")) {
				return;
			}
			if (c.pk) {
				pk.add(c);
			}
		}
		if (pk.size() == 1) {
			into.add(new Col(alias, pk.get(0).name, attrPrefix + "id", QueryType.EQ, false));
		}
	}

	/** Adds the columns, an includeEntity one standing for all the columns of that entity's own table. */
	private static void addColumns(List<Col> into, Column[] cols, String alias, String attrPrefix) {
		for (Column c : cols) {
			if (c.includeEntity() != Class.class) {
				Table t = c.includeEntity().getAnnotation(Table.class);
				if (t != null) {
					addColumns(into, t.columns(), alias, attrPrefix);
				}
			} else {
				into.add(new Col(alias, c.name(), attrPrefix + c.attrName(), c.queryType(), c.isPK()));
			}
		}
	}

	/** The readable and writable attribute of this type, preferring the one named after the type. */
	private static String attrOfType(MetaClass meta, Class<?> type) {
		String found = null;
		for (String name : meta.getSetterNames()) {
			if (meta.getSetterType(name) == type && meta.hasGetter(name)) {
				if (name.equalsIgnoreCase(type.getSimpleName())) {
					return name;
				}
				if (found == null) {
					found = name;
				}
			}
		}
		return found;
	}
}
