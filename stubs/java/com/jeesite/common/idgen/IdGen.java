// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.idgen;

import java.util.UUID;

/** Generates record ids. */
public class IdGen {

	/** A random UUID without its dashes. */
	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
