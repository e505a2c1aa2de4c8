// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Maps an entity to its table; "${_prefix}" in the name stands for the configured table prefix. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

	String name();

	String alias() default "a";

	Column[] columns();

	JoinTable[] joinTable() default {};

	String orderBy() default "";

	String extColumnKeys() default "";
}
