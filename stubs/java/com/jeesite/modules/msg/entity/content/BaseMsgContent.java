// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.msg.entity.content;

import java.io.Serializable;

/** The content of a message: a title and a text (stored as JSON in the message row). */
public class BaseMsgContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
