/*
 * Extends the shared response type with a timestamp string. Each constructor that takes a status
 * fills it from DateUtils.getMillsSecondsDouble() when the object is created, while the
 * no-argument one leaves it null until setTimestamp is called.
 */
package com.dralara.kjg.http;

import com.dralara.kjg.web.sys.utils.DateUtils;

public class MyResponse extends com.lenovo.nowgo.common.http.response.MyResponse {
    private static final long serialVersionUID = 1L;

    /**
     * Set once by the status constructors; the setter can overwrite it afterwards.
     */
    private String timestamp;

    public MyResponse() {
        super();
    }

    public MyResponse(Integer status) {
        super(status);
        timestamp = DateUtils.getMillsSecondsDouble();
    }

    public MyResponse(Integer status, String errMsg) {
        super(status, errMsg);
        this.timestamp = DateUtils.getMillsSecondsDouble();
    }

    public MyResponse(Integer status, String errMsg, Object data) {
        super(status, errMsg, data);
        this.timestamp = DateUtils.getMillsSecondsDouble();
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
