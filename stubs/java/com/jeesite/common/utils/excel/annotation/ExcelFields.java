// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.utils.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Several Excel columns taken from one getter or field, usually through paths into its object. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface ExcelFields {

	ExcelField[] value();
}
