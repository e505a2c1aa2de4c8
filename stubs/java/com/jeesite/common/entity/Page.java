// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One page of a list query: taken from the request's pageNo, pageSize and orderBy, rendered as
 * JSON with the rows in "list" and the number of all matching rows in "count".
 */
public class Page<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_PAGE_SIZE = 20;

	private int pageNo = 1;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private long count;
	private String orderBy = "";
	private List<T> list = new ArrayList<>();

	public Page() {
	}

	public Page(HttpServletRequest request, HttpServletResponse response) {
		String no = request.getParameter("pageNo");
		String size = request.getParameter("pageSize");
		if (no != null && no.matches("\\d+")) {
			setPageNo(Integer.parseInt(no));
		}
		if (size != null && size.matches("-?\\d+")) {
			setPageSize(Integer.parseInt(size));
		}
		String order = request.getParameter("orderBy");
		// Only column names, dots, commas, spaces and ASC/DESC reach the SQL.
		if (order != null && order.matches("[A-Za-z0-9_., ]*")) {
			this.orderBy = order;
		}
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = Math.max(pageNo, 1);
	}

	public int getPageSize() {
		return pageSize;
	}

	/** A page size of -1 or less means no paging. */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize == 0 ? DEFAULT_PAGE_SIZE : pageSize;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public List<T> getList() {
		return list;
	}

	public Page<T> setList(List<T> list) {
		this.list = list;
		return this;
	}

	@JsonIgnore
	public boolean isNotPaged() {
		return pageSize < 0;
	}

	@JsonIgnore
	public int getFirstResult() {
		return (pageNo - 1) * pageSize;
	}
}
