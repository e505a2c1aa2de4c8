// Stand-in for the missing library (com.lenovo.nowgo.common): written from this project's callers.
package com.lenovo.nowgo.common.http.response;

import java.io.Serializable;

/** The JSON answer of an API: a status code (0 is success), an error message and the data. */
public class MyResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer status;
	private String errMsg;
	private Object data;

	public MyResponse() {
	}

	public MyResponse(Integer status) {
		this.status = status;
	}

	public MyResponse(Integer status, String errMsg) {
		this.status = status;
		this.errMsg = errMsg;
	}

	public MyResponse(Integer status, String errMsg, Object data) {
		this.status = status;
		this.errMsg = errMsg;
		this.data = data;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public Object getData() {
		return data;
	}
}
