// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.service;

import java.lang.reflect.ParameterizedType;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.entity.BaseEntity;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.entity.Page;
import com.jeesite.common.idgen.IdGen;
import com.jeesite.common.service.api.CrudServiceApi;

/** The usual operations of an entity service, carried out through its DAO. */
@Transactional(readOnly = true)
public abstract class CrudService<D extends CrudDao<T>, T extends DataEntity<?>> implements CrudServiceApi<T> {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	protected D dao;

	@SuppressWarnings("unchecked")
	protected T newEntity(String id) {
		Class<?> c = getClass();
		while (!(c.getGenericSuperclass() instanceof ParameterizedType)
				|| ((ParameterizedType) c.getGenericSuperclass()).getRawType() != CrudService.class) {
			c = c.getSuperclass();
		}
		Class<T> type = (Class<T>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[1];
		try {
			T entity = type.getDeclaredConstructor().newInstance();
			((BaseEntity<?>) entity).setId(id);
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public T get(String id) {
		return dao.get(newEntity(id));
	}

	/** The stored entity, or a new one with this id when none is stored or a new record is asked for. */
	@Override
	public T get(String id, boolean isNewRecord) {
		T entity = StringUtils.isBlank(id) || isNewRecord ? null : get(id);
		if (entity == null) {
			entity = newEntity(id);
			entity.setIsNewRecord(true);
		}
		return entity;
	}

	@Override
	public T get(T entity) {
		return dao.get(entity);
	}

	@Override
	public List<T> findList(T entity) {
		return dao.findList(entity);
	}

	@Override
	public long findCount(T entity) {
		return dao.findCount(entity);
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Page<T> findPage(Page<T> page, T entity) {
		((DataEntity) entity).setPage(page);
		if (!page.isNotPaged()) {
			page.setCount(dao.findCount(entity));
		}
		page.setList(dao.findList(entity));
		if (page.isNotPaged()) {
			page.setCount(page.getList().size());
		}
		return page;
	}

	/** The page the entity carries, or the first page of the default size. */
	@SuppressWarnings("unchecked")
	public Page<T> findPage(T entity) {
		Page<T> page = (Page<T>) entity.getPage();
		return findPage(page != null ? page : new Page<>(), entity);
	}

	@Override
	@Transactional(readOnly = false)
	public void save(T entity) {
		if (entity.getIsNewRecord()) {
			insert(entity);
		} else {
			update(entity);
		}
	}

	@Override
	@Transactional(readOnly = false)
	public void insert(T entity) {
		if (StringUtils.isBlank(entity.getId())) {
			entity.setId(IdGen.uuid());
		}
		Date now = new Date();
		if (entity.getCreateDate() == null) {
			entity.setCreateDate(now);
		}
		if (entity.getUpdateDate() == null) {
			entity.setUpdateDate(now);
		}
		if (entity.getStatus() == null) {
			entity.setStatus(DataEntity.STATUS_NORMAL);
		}
		dao.insert(entity);
		entity.setIsNewRecord(false);
	}

	@Override
	@Transactional(readOnly = false)
	public void update(T entity) {
		entity.setUpdateDate(new Date());
		dao.update(entity);
	}

	@Transactional(readOnly = false)
	public void updateStatus(T entity) {
		dao.updateStatus(entity);
	}

	@Override
	@Transactional(readOnly = false)
	public void delete(T entity) {
		dao.delete(entity);
	}
}
