// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.spring;

import org.mybatis.spring.mapper.MapperFactoryBean;

import com.jeesite.common.mybatis.mapper.CrudSqlSource;

/** Makes a @MyBatisDao mapper and gives it the built statements of the CrudDao methods its XML lacks. */
public class CrudMapperFactoryBean<T> extends MapperFactoryBean<T> {

	public CrudMapperFactoryBean() {
	}

	public CrudMapperFactoryBean(Class<T> mapperInterface) {
		super(mapperInterface);
	}

	@Override
	protected void checkDaoConfig() {
		super.checkDaoConfig();
		CrudSqlSource.register(getSqlSession().getConfiguration(), getMapperInterface());
	}
}
