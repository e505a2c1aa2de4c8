// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.utils;

import com.jeesite.modules.sys.utils.Beans;

/** A Spring bean for code that Spring does not make, such as an entity. */
public class SpringUtils {

	public static <T> T getBean(Class<T> type) {
		return Beans.get(type);
	}
}
