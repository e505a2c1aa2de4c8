// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.jeesite.common.mybatis.mapper.query.QueryType;

/**
 * A column of a table and the entity attribute (a dotted path for nested entities) it maps to;
 * or, with includeEntity, all the columns of that entity's table.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	String name() default "";

	String attrName() default "";

	String label() default "";

	String comment() default "";

	boolean isPK() default false;

	QueryType queryType() default QueryType.EQ;

	Class<?> includeEntity() default Class.class;
}
