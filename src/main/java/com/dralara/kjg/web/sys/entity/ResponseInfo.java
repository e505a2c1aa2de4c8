/*
 * Serializable result holder: a ResponseCode value with either a message argument or a data
 * payload, depending on which constructor is used.
 */
package com.dralara.kjg.web.sys.entity;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * 业务处理结果：结果码（ResponseCode），以及该码消息的参数（msg）或返回给调用方的数据
 */
@Data
public class ResponseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer code;			// 结果码（ResponseCode）
	private String msg;				// 消息参数
	private Object data;			// 返回数据

	public ResponseInfo() {
	}

	public ResponseInfo(Integer code) {
		this.code = code;
	}

	public ResponseInfo(Integer code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Takes a map as data, so msg stays null; the other constructors leave data null.
	 */
	public ResponseInfo(Integer code, Map<String, ?> data) {
		this.code = code;
		this.data = data;
	}
}
