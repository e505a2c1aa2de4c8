/*
 * Registers, updates and deletes face records on a remote face engine using signed form-encoded
 * POSTs through the shared RestTemplate. Each of the three methods builds the same headers (appId,
 * a millisecond timestamp and useMD5=n) and then adds its own form fields. It signs the request
 * with an MD5 hex digest of the SignUtil query string of those fields, followed by X-AppId,
 * X-Timestamp and secret. All calls go to one endpoint, and the trailing "register", "upload" or
 * "delete" argument fills any URI template variable in it. Image URLs come from a stored name of
 * the form "file?s=N", where N picks the base URL.
 */
package com.dralara.kjg.web.sys.service.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.service.FaceRecognizationService;
import com.dralara.kjg.web.sys.utils.SignUtil;
import com.lenovo.nowgo.common.constant.ResponseCode;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.DigestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * 人脸识别服务实现
 */
@Service
@Transactional
public class FaceRecognizationServiceSuppport implements FaceRecognizationService {

    /**
     * Base URL for images whose storage type is "1".
     */
    @Value("${faceFile.register.url}")
    private String faceImageUrl;

    /**
     * Base URL for images whose storage type is "2".
     */
    @Value("${faceFile.imgServer.url}")
    private String imageServerUrl;

    /**
     * Single engine endpoint, expanded as a URI template with the operation name.
     */
    @Value("${faceServer.faceEngine}")
    private String faceEngineServerEndpoint;

    @Value("${faceServer.appId}")
    private String faceServerAppId;

    /**
     * Goes only into the signed string and is never sent as a form field or header.
     */
    @Value("${faceServer.secret}")
    private String faceServerAppSecret;

    @Autowired
    private RestTemplate restTemplate;

    private static final Logger LOGGER = LoggerFactory.getLogger(FaceRecognizationServiceSuppport.class);

    /**
     * Runs on the "backExecutor" pool when called through the Spring proxy. The engine's raw
     * response body is wrapped in the returned Future, and a failed POST surfaces through that
     * Future rather than directly to the caller.
     */
    @Override
    @Async("backExecutor")
    public Future<String> recognizeFace(Emp emp) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set("useMD5", "n");
        headers.set("X-AppId", faceServerAppId);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        headers.set("X-Timestamp", timeStamp);
        String faceImageName = emp.getFaceImageName();
        System.out.println(faceImageName);
        // The face image name must contain "?s=". For example, "a.jpg?s=2" gives fileName "a.jpg"
        // and storageType "2", while a name without "?s=" makes array[1] throw.
        String[] array = emp.getFaceImageName().split("\\?s=");
        String fileName = array[0];
        String storageType = array[1];
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("uID", emp.getId());
        // Type "1" yields faceImageUrl/a.jpg and type "2" yields imageServerUrl/a.jpg?p=0; any
        // other type sends no url field at all.
        if("1".equals(storageType)){
            map.add("url", faceImageUrl + "/" + fileName);
        }else if("2".equals(storageType)){
            map.add("url", imageServerUrl + "/" + fileName + "?p=0");
        }
        LOGGER.info("ImageUrl: " + map.get("url"));
        map.add("location", "001");
        // Built from the single-valued view, so each key contributes exactly one value to the
        // signature.
        String paramStr = SignUtil.createLinkString(SignUtil.paraFilter(map.toSingleValueMap()));

        // The signed string is "<params>&X-AppId=..&X-Timestamp=..&secret=..". The "params&" part
        // is left out when paramStr is empty, so the string never starts with a stray "&".
        StringBuffer sb = new StringBuffer();
        if (!paramStr.isEmpty()) {
            sb.append(paramStr).append("&");
        }
        sb.append("X-AppId=").append(faceServerAppId);
        sb.append("&X-Timestamp=").append(timeStamp);
        sb.append("&secret=").append(faceServerAppSecret);
        // Uses the same timeStamp already set in the header, so the engine can recompute the
        // digest from the values it receives.
        String sign = DigestUtils.md5DigestAsHex(sb.toString().getBytes()).toLowerCase();
        headers.set("X-Sign", sign);
        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
        String result = restTemplate.postForObject(faceEngineServerEndpoint, entity, String.class, "register");
        LOGGER.debug("Face Engine return >> " + result);
        return new AsyncResult<>(result);
    }

    /**
     * Uses the same signing scheme as recognizeFace but runs synchronously. fileName must also
     * contain "?s=", and a storage type "2" URL gets no "?p=0" suffix here.
     */
    @Override
    public String updateFace(Integer faceId, String fileName) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set("useMD5", "n");
        headers.set("X-AppId", faceServerAppId);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        headers.set("X-Timestamp", timeStamp);
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        String[] array = fileName.split("\\?s=");
        String realFileName = array[0];
        String storageType = array[1];
        if("1".equals(storageType)){
            map.add("url", faceImageUrl + "/" + realFileName);
        }else if("2".equals(storageType)){
            map.add("url", imageServerUrl + "/" + realFileName);
        }
        // faceId is sent as its decimal string, so a null faceId goes out as "null".
        map.add("faceID", String.valueOf(faceId));
        String paramStr = SignUtil.createLinkString(SignUtil.paraFilter(map.toSingleValueMap()));

        StringBuffer sb = new StringBuffer();
        if (!paramStr.isEmpty()) {
            sb.append(paramStr).append("&");
        }
        sb.append("X-AppId=").append(faceServerAppId);
        sb.append("&X-Timestamp=").append(timeStamp);
        sb.append("&secret=").append(faceServerAppSecret);
        String sign = DigestUtils.md5DigestAsHex(sb.toString().getBytes()).toLowerCase();
        headers.set("X-Sign", sign);
        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
        String result = restTemplate.postForObject(faceEngineServerEndpoint, entity, String.class, "upload");
        LOGGER.info("Face Engine return >> " + result);
        return result;
    }

    /**
     * Returns the engine's JSON "status" value. Returns ResponseCode.DELETE_FAILURE instead when
     * the body is empty or any exception occurs during the exchange or the parsing.
     */
    @Override
    public Integer deleteFaceInfo(Integer faceId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set("useMD5", "n");
        headers.set("X-AppId", faceServerAppId);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        headers.set("X-Timestamp", timeStamp);
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("faceID", String.valueOf(faceId));
        String paramStr = SignUtil.createLinkString(SignUtil.paraFilter(map.toSingleValueMap()));

        StringBuffer sb = new StringBuffer();
        if (!paramStr.isEmpty()) {
            sb.append(paramStr).append("&");
        }
        sb.append("X-AppId=").append(faceServerAppId);
        sb.append("&X-Timestamp=").append(timeStamp);
        sb.append("&secret=").append(faceServerAppSecret);
        String sign = DigestUtils.md5DigestAsHex(sb.toString().getBytes()).toLowerCase();
        headers.set("X-Sign", sign);
        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
        try {
            ResponseEntity<String> response = restTemplate.exchange(
                    faceEngineServerEndpoint, HttpMethod.POST, entity, String.class,"delete");
            String result = response.getBody();
            if (StringUtils.isEmpty(result)) {
                return ResponseCode.DELETE_FAILURE;
            }
            LOGGER.info("Delete face info result : {}", result);
            JSONObject json = JSON.parseObject(result);
            // Yields null if the reply JSON has no "status" key.
            return json.getInteger("status");
        } catch (Exception e) {
            return ResponseCode.DELETE_FAILURE;
        }

    }
}
