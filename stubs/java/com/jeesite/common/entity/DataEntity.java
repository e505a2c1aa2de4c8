// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.entity;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jeesite.common.mybatis.mapper.SqlMap;

/**
 * An entity with status and create/update dates, the query conditions of its {@link SqlMap} and
 * the page a list query is limited to.
 */
public abstract class DataEntity<T> extends BaseEntity<T> {

	private static final long serialVersionUID = 1L;

	public static final String STATUS_NORMAL = "0";
	public static final String STATUS_DELETE = "1";

	protected String status;
	protected Date createDate;
	protected Date updateDate;

	protected transient SqlMap sqlMap = new SqlMap();
	protected transient Page<T> page;

	private Date createDate_gte;
	private Date createDate_lte;
	private String[] id_in;

	public DataEntity() {
	}

	public DataEntity(String id) {
		super(id);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@JsonIgnore
	public SqlMap getSqlMap() {
		return sqlMap;
	}

	@JsonIgnore
	public Page<T> getPage() {
		return page;
	}

	public Page<T> setPage(Page<T> page) {
		this.page = page;
		return page;
	}

	@JsonIgnore
	public Date getCreateDate_gte() {
		return createDate_gte;
	}

	public void setCreateDate_gte(Date createDate_gte) {
		this.createDate_gte = createDate_gte;
	}

	@JsonIgnore
	public Date getCreateDate_lte() {
		return createDate_lte;
	}

	public void setCreateDate_lte(Date createDate_lte) {
		this.createDate_lte = createDate_lte;
	}

	@JsonIgnore
	public String[] getId_in() {
		return id_in;
	}

	public void setId_in(String[] id_in) {
		this.id_in = id_in;
	}
}
