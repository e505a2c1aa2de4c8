// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.entity;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** An entity with a string primary key and a flag telling whether it is still to be inserted. */
public abstract class BaseEntity<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;

	protected boolean isNewRecord = false;

	public BaseEntity() {
	}

	public BaseEntity(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** A record is new when it was marked so, or when it has no id yet. */
	@JsonIgnore
	public boolean getIsNewRecord() {
		return isNewRecord || id == null || id.isEmpty();
	}

	public void setIsNewRecord(boolean isNewRecord) {
		this.isNewRecord = isNewRecord;
	}
}
