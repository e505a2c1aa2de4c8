// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.service.api;

import java.util.List;

import com.jeesite.common.entity.Page;

/** The operations every entity service offers. */
public interface CrudServiceApi<T> {

	T get(String id);

	T get(String id, boolean isNewRecord);

	T get(T entity);

	List<T> findList(T entity);

	long findCount(T entity);

	Page<T> findPage(Page<T> page, T entity);

	void save(T entity);

	void insert(T entity);

	void update(T entity);

	void delete(T entity);
}
