// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.entity;

import java.io.Serializable;

/** Extra free fields carried by an entity (this project uses the first string field). */
public class Extend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String extendS1;

	public String getExtendS1() {
		return extendS1;
	}

	public void setExtendS1(String extendS1) {
		this.extendS1 = extendS1;
	}
}
