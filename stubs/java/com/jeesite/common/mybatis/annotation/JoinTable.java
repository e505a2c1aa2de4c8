// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A table joined to an entity's own; its columns fill the attribute whose type is the entity. */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface JoinTable {

	enum Type {
		JOIN, LEFT_JOIN
	}

	Type type() default Type.JOIN;

	Class<?> entity();

	String alias();

	String on();

	Column[] columns() default {};
}
