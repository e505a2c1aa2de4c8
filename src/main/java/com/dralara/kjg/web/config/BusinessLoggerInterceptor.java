/*
 * Wraps every outbound RestTemplate call in retries. A call whose URL lacks "/register" is retried
 * only when sending throws, and the first response that arrives is returned whatever its status. A
 * register call is retried until it gets HTTP 200. After that, while the JSON body's status is one
 * of three face error codes, it is re-sent up to three more times. The body is read here, so
 * callers can read it again only because the RestTemplate in Application buffers responses.
 */
package com.dralara.kjg.web.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.lenovo.nowgo.common.constant.ResponseCode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;

@Component
public class BusinessLoggerInterceptor implements ClientHttpRequestInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(BusinessLoggerInterceptor.class);

    private static final String REGISTER = "/register";
    /**
     * Caps both loops, so a register call may be sent up to 6 times: 3 attempts to get a 200, then
     * 3 re-sends on face errors.
     */
    private static final int TRY_TIME = 3;

    @Override
    public ClientHttpResponse intercept(HttpRequest request,
                                        byte[] body,
                                        ClientHttpRequestExecution execution) throws IOException {

        ClientHttpResponse execute = null;
        String responseBody = null;
        // The whole URI string is matched, so "/register" anywhere in it, including the query,
        // counts as a register call.
        String path = request.getURI().toString();
        Boolean isPass = false;
        Exception error = null;
        for(int i = 0; i < TRY_TIME; i++) {
            logger.info("Try {} times", i+1);
            try {
                execute = execution.execute(request, body);
            } catch(Exception e) {
                e.printStackTrace();
                error = e;
                // The exception is kept, and the next attempt reuses the same request and body.
                continue;
            }
            if(path.contains(REGISTER)) {
                try {
                    logger.info("http status {}", execute.getStatusCode());
                    if(execute.getStatusCode() == HttpStatus.OK) {
                        isPass = true;
                        // Only a 200 ends the loop. If all three attempts return, say, 500, isPass
                        // stays false and the last response reaches the caller unchanged.
                        break;
                    } else {
                        logger.info("URL {}, , HttpStatus {}", request.getURI(), execute.getStatusCode());
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The first attempt that does not throw is returned, even for a non-2xx status.
                return execute;
            }
        }

        // If all three tries threw, the last error goes to the caller.
        if(null == execute) {
            // intercept may only throw IOException, so any other exception is wrapped in one.
            throw error instanceof IOException ? (IOException) error : new IOException(error);
        }
        if(!path.contains(REGISTER)) {
            return execute;
        }
        if(isPass) {
            // 人脸注册返回失败状态时重新请求
            for(int j = 0; j < TRY_TIME; j++) {
                try {
                    InputStream inputStream = execute.getBody();
                    // Decodes the whole body of the current response as UTF-8. A body that fails
                    // to parse as JSON is logged, and the loop moves to its next pass.
                    responseBody = new String(ByteStreams.toByteArray(inputStream), StandardCharsets.UTF_8);
                    JSONObject resultJson = JSON.parseObject(responseBody);
                    // A body without a status key is handed back as it is.
                    if(!resultJson.containsKey("status")) {
                        return execute;
                    }
                    Integer auditStatus = resultJson.getInteger("status");
                    if(auditStatus.equals(ResponseCode.CW_FACE_NG) || auditStatus.equals(ResponseCode.CW_FACE_SQL_FAIL) || auditStatus.equals(ResponseCode.CW_FACE_IMG_NULL)) {
                        logger.info("Error face status, Try {} times", j+1);
                        // The re-sent response replaces execute and is checked only by the next
                        // pass. If all three passes see a face error, the third re-sent response
                        // is returned unchecked.
                        execute = execution.execute(request, body);
                    } else {
                        return execute;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return execute;
    }
}
