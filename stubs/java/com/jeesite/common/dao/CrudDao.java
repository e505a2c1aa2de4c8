// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.dao;

import java.util.List;

/**
 * The SQL of these methods is built at run time from the entity's @Table mapping; a DAO's own
 * methods take theirs from its mapper XML.
 */
public interface CrudDao<T> {

	/** The row whose primary key the entity holds. */
	T get(T entity);

	/** The rows matching the entity's non-null attributes and its sqlMap, ordered and paged. */
	List<T> findList(T entity);

	/** How many rows findList would match without paging. */
	long findCount(T entity);

	long insert(T entity);

	long insertBatch(List<T> entityList);

	/** Updates every mapped column of the row by its primary key. */
	long update(T entity);

	/** Updates only the status of the row by its primary key. */
	long updateStatus(T entity);

	/** Deletes the row by its primary key. */
	long delete(T entity);

	/** Deletes the rows matching the entity's non-null attributes. */
	long deleteByEntity(T entity);
}
