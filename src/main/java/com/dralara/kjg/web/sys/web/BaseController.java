/*
 * Gives controllers helpers that build MyResponse replies from numeric codes, and every output
 * overload ends in the four-argument form. Non-success codes take a Chinese text from
 * responseMessageMap, fill its #pN# placeholders from a parameter list and attach optional data.
 * Further helpers write an error straight to the servlet response, flatten request parameters into
 * a map and turn binding errors into a field-to-message map.
 */
package com.dralara.kjg.web.sys.web;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.dralara.kjg.http.MyResponse;
import com.lenovo.nowgo.common.constant.ResponseCode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

public abstract class BaseController extends com.jeesite.common.web.BaseController {
	/**
	 * Maps a response code to texts keyed by language, and only the zh entry is read here.
	 */
	@Autowired
	protected Map<Integer, Map<String,String>> responseMessageMap;


	protected Logger logger = LoggerFactory.getLogger(getClass());

	

	/**
	 * 默认语言为应用配置中文
	 */
	protected static final String LANGUAGE_CHINESE = "zh";

	/**
	 * 默认消息提示文字为空
	 */
	protected static final String EMPTY_STRING = "";

	/**
	 * 默认日期格式
	 */
	protected static String DATE_FORMAT = "yyyyMMdd";

	/**
	 * 获得配置响应提示
	 * 
	 * @param code
	 * @return
	 */
	protected String getResponseText(final Integer code) {
		return responseMessageMap.get(code).get(LANGUAGE_CHINESE);
	}

	/**
	 * 输出响应结果
	 * 
	 * @param code
	 * @return
	 */
	protected MyResponse output(final Integer code) {
		return output(code, EMPTY_STRING);
	}

	/**
	 * 输出响应结果
	 * 
	 * @param code
	 * @param rows
	 * @return
	 */
	protected MyResponse output(final Integer code, final Integer rows) {
		// rows is an affected-row count: any positive count gives the plain success reply, while
		// zero or less gives the text for code.
		if (rows > 0)
			return outputSuccess();
		return output(code);
	}

	/**
	 * 输出响应结果
	 * 
	 * @param code
	 * @param replaceParameter
	 * @return
	 */
	protected MyResponse output(final Integer code, final String replaceParameter) {
		return output(code, replaceParameter, null);
	}

	/**
	 * 默认的成功
	 * 
	 * @return
	 */
	protected MyResponse outputSuccess() {
		return outputSuccess(null);
	}

	/**
	 * 默认的成功
	 * 
	 * @param data
	 * @return
	 */
	protected MyResponse outputSuccess(Object data) {
		return output(ResponseCode.SUCCESS, EMPTY_STRING, data);
	}

	/**
	 * 输出结果及data
	 * 
	 * @param code
	 * @param replaceParameter
	 * @param data
	 * @return
	 */
	protected MyResponse output(final Integer code, final String replaceParameter, final Object data) {
		// A single parameter becomes a one-element list that fills #p0#; a null parameter is
		// replaced by an empty string.
		return output(code, Lists.newArrayList(replaceParameter), data);
	}

	/**
	 * 输出响应结果
	 * 
	 * @param code
	 * @param replaceParameters
	 * @return
	 */
	protected MyResponse output(final Integer code, final List<String> replaceParameters) {
		return output(code, replaceParameters, null);
	}

	/**
	 * 提示信息和数据
	 * 
	 * @param code
	 * @param data
	 * @return
	 */
	protected MyResponse outputData(final Integer code, final Object data) {
		// Passing an empty list removes a #p0# from the message.
		return output(code, Lists.newArrayList(), data);
	}

	/**
	 * 输出响应结果
	 * 
	 * @param code
	 * @param replaceParameters
	 * @param data
	 * @return
	 */
	protected MyResponse output(final Integer code, final List<String> replaceParameters, final Object data) {
		return output(code, replaceParameters, data, null);
	}

	/**
	 * 默认响应信息输出为错误
	 * 
	 * @param code
	 * @param errorMessage
	 * @return
	 */
	protected MyResponse outputError(final Integer code, final String errorMessage) {
		// With a null parameter list only #p0# is stripped; when errorMessage is non-empty the map
		// is not consulted.
		return output(code, null, null, errorMessage);
	}

	/**
	 * 输出响应结果
	 * 
	 * @param code
	 * @param replaceParameters
	 * @param data
	 * @param errorMessage
	 * @return
	 */
	protected MyResponse output(final Integer code, final List<String> replaceParameters, final Object data,
			final String errorMessage) {
		// 控制器为单例，各请求并发调用，响应对象只放在局部变量中
		MyResponse message;
		if (ResponseCode.SUCCESS.equals(code)) {
			if (null == data) {
				message = new MyResponse(code);
			} else {
				message = new MyResponse(code, EMPTY_STRING, data);
			}
		} else {
			// A non-empty errorMessage takes the place of the configured text, which the code must
			// otherwise have in the map.
			String reponseText = StringUtils.isEmpty(errorMessage) ? responseMessageMap.get(code).get(LANGUAGE_CHINESE)
					: errorMessage;
			// Placeholders are numbered from 0 in list order: the template '#p0# must be #p1#'
			// with ['age','positive'] gives 'age must be positive'. Placeholders beyond the list
			// size stay as written.
			if (null != replaceParameters && replaceParameters.size() > 0) {
				for (int i = 0; i < replaceParameters.size(); i++) {
					reponseText = reponseText.replace("#p" + i + "#", Objects.toString(replaceParameters.get(i), ""));
				}
			} else {
				// With no parameters only #p0# is removed, and #p1# or higher remain.
				reponseText = reponseText.replace("#p0#", "");
			}
			if (null == data) {
				message = new MyResponse(code, reponseText);
			} else {
				message = new MyResponse(code, reponseText, data);
			}
		}
		return message;
	}

	/**
	 * 响应输出
	 * 
	 * @param response  响应对象
	 * @param code      响应代码
	 * @param paramName 验证参数结果
	 */
	protected void responseError(HttpServletResponse response, Integer code, String paramName) throws IOException {
		if (StringUtils.isEmpty(paramName))
			paramName = EMPTY_STRING;
		response.setCharacterEncoding("UTF-8");
		// paramName fills #p0#, and the raw configured text is passed as data, so the JSON holds
		// both the filled message and the template.
		MyResponse message = output(code, paramName, responseMessageMap.get(code).get(LANGUAGE_CHINESE));
		PrintWriter out = response.getWriter();
		out.append(JSON.toJSONString(message));
		out.flush();
		out.close();
	}

	/**
	 * 将前端传过来的Form表单内容直接转Map
	 * 
	 * @param request 请求上下文
	 * @return
	 */
	protected Map<String, String> form2Map(HttpServletRequest request) {
		// Only the first value of each parameter is kept, e.g. a=1&a=2 yields a=1.
		Map<String, String> formMap = new HashMap<String, String>(16);
		Map<String, String[]> params = request.getParameterMap();
		for (Map.Entry<String, String[]> entry : params.entrySet()) {
			formMap.put(entry.getKey(), entry.getValue()[0]);
		}
		return formMap;
	}
	
	public MyResponse outPutBindResultErrors(BindingResult result) {
		Map<String,String> errors = new HashMap<String, String>();
		result.getAllErrors().forEach(error -> {
			// Each error is read as a field error, and a later error on the same field overwrites
			// the earlier message.
			String fieldName = ((FieldError) error).getField();
			String errorMessage = error.getDefaultMessage();
			errors.put(fieldName, errorMessage);
		});
		System.err.println(errors);
		// Uses the module's own CHECK_PARAMS_RULE_ERROR code, not the imported ResponseCode class.
		return outputData(com.dralara.kjg.web.sys.constant.ResponseCode.CHECK_PARAMS_RULE_ERROR, errors);
	}
}
