// Stand-in for the missing library (com.lenovo.nowgo.common): written from this project's callers.
package com.lenovo.nowgo.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The message of a response code field: msg[i] is the text in language lang[i] (Chinese, "zh",
 * unless given). A #p0# in a message marks where a runtime detail goes.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResponseMessage {

	String[] msg();

	String[] lang() default { "zh" };
}
