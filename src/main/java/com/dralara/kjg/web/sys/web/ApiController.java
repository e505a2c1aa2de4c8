/*
 * Exposes the /api/v1 endpoints used by devices and other callers: online and offline face upload,
 * device password fetch, door-open result reporting, and jasypt encrypt and decrypt helpers. Each
 * handler checks its required parameters, delegates to FaceHistoryService, DeviceService or
 * PasswordLogService, and wraps the outcome in a MyResponse with a ResponseCode through the output
 * helpers from BaseController. Only jasyptDecrypt declares a permission in this class.
 */
package com.dralara.kjg.web.sys.web;

import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.idgen.IdGen;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.shiro.session.SessionManager;
import com.jeesite.modules.sys.service.OfficeService;
import com.dralara.kjg.web.sys.dto.HistoryRecord;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.FaceHistory;
import com.dralara.kjg.web.sys.entity.PasswordLog;
import com.dralara.kjg.web.sys.entity.ResponseInfo;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.FaceHistoryService;
import com.dralara.kjg.web.sys.service.PasswordLogService;
import com.dralara.kjg.web.sys.utils.JasyptUtil;
import com.lenovo.nowgo.common.constant.ResponseCode;
import com.lenovo.nowgo.common.http.response.MyResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 对外开放接口控制类
 */
@Controller
@RequestMapping(value = "/api/v1")
public class ApiController extends BaseController {

    @Value("${faceFile.register.url}")
    private String faceImageUrl;

    @Value("${biz.display.pushTime.begin}")
    private String beginPushTime;

    @Value("${biz.display.pushTime.finish}")
    private String finishPushTime;

    @Value("${HOST_IP}")
    private String hostIp;

    @Autowired
    private FaceHistoryService faceHistoryService;

    @Autowired
    private DeviceService deviceService;

    @Autowired
    private EmpService empService;

    @Autowired
    private PasswordLogService passwordLogService;
    @Autowired
    private OfficeService officeService;
    @Autowired
    private SessionManager sessionManager;


    @Value("jasypt.encryptor.password")
    private String jasyptPwd;


    /**
     * 上传图片临时文件
     *
     * @param faceHistory {locationId：locationId，filePath：filePath，faceId：faceId}
     * @return 1. filePath 为空，返回参数错误，消息：filePath。
     * 2. locationId 为空，返回参数错误，消息：locationId。
     * 3. 其余情况返回上传处理的结果。
     */
    @PostMapping(value = "/face/upload-face", consumes = "application/json")
    @ResponseBody
    public MyResponse uploadFace(@RequestBody FaceHistory faceHistory) {
        // filePath is checked before locationId, so a request missing both reports filePath.
        if (StringUtils.isEmpty(faceHistory.getFilePath())) {
            return output(ResponseCode.ILLEGAL_PARAMETER, "filePath");
        }

        if (StringUtils.isEmpty(faceHistory.getLocationId())) {
            logger.info("locationId not found");
            return output(ResponseCode.ILLEGAL_PARAMETER, "locationId");
        }

        logger.info("upload face: faceId = "
                + (faceHistory.getFaceId() == null ? "null" : faceHistory.getFaceId()) + ", locationId = " + faceHistory.getLocationId());
        // The service result is mapped by priority: a message wins over data, and with neither set
        // only the code is returned.
        ResponseInfo responseInfo = faceHistoryService.uploadFace(faceHistory);
        if (responseInfo.getMsg() != null) {
            return output(responseInfo.getCode(), responseInfo.getMsg());
        }
        if (responseInfo.getData() != null) {
            return outputData(responseInfo.getCode(), responseInfo.getData());
        }

        return output(responseInfo.getCode());
    }

    /**
     * 业务方密码请求接口
     *
     * @param locationId
     */
    @GetMapping("/password/get")
    @ResponseBody
    public MyResponse getPassword(String locationId) {
        if (locationId == null || locationId.isEmpty()) {
            return output(ResponseCode.ILLEGAL_PARAMETER);
        }
        // locationId is used directly as the device primary key.
        Device device = deviceService.get(locationId);
        if (device == null) {
            return output(ResponseCode.ILLEGAL_PARAMETER, "未找到对应设备");
        }
        String pwd = "";
        // The password is returned as the MD5 hex of the stored value, and a null password gives
        // an empty string.
        if (device.getPassword() != null) {
            pwd = device.getPassword();
            pwd = DigestUtils.md5DigestAsHex(pwd.getBytes());
        }
        String timeString = "";
        Date date = device.getExpireTime();
        // The expiry is formatted to the minute, as in "yyyy-MM-dd HH:mm", and is empty when no
        // expiry is set.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            timeString = sdf.format(date);
        }
        JSONObject json = new JSONObject();
        json.put("pwd", pwd);
        json.put("expireTime", timeString);
        return outputSuccess(json);

    }

    /**
     * 开门结果上报接口
     */
    @PostMapping(value = "/password/report", consumes = "application/json")
    @ResponseBody
    public MyResponse report(@RequestBody Map<String, String> map) {
        String locationId = map.get("locationId");
        String pass = map.get("pass");
        if (locationId == null || locationId.isEmpty()) {
            return output(ResponseCode.ILLEGAL_PARAMETER);
        }
        if (pass == null || pass.isEmpty()) {
            return output(ResponseCode.ILLEGAL_PARAMETER);
        }
        // 日志入库
        PasswordLog passwordLog = new PasswordLog(IdGen.uuid());
        Device device = deviceService.get(locationId);
        if (device != null) {
            passwordLog.setDevice(device);
            passwordLog.setPass(pass);
            // The log time is the server's clock at receipt, not a time sent by the device.
            passwordLog.setLogTime(new Date());
            passwordLogService.insert(passwordLog);
        } else {
            return output(ResponseCode.ILLEGAL_PARAMETER, "未找到对应设备");
        }
        return output(ResponseCode.SUCCESS);
    }

    /**
     * 闸机离线模式,保存多个放图片记录
     */
    @PostMapping(value = "/face/upload-face-offline", consumes = "application/json")
    @ResponseBody
    public MyResponse uploadFaceOffline(@RequestParam String padId, @RequestBody List<HistoryRecord> historyRecordList) {
        // padId is only checked for emptiness and is not passed to the service.
        if (StringUtils.isEmpty(padId)) {
            logger.info("locationId not found");
            return output(ResponseCode.ILLEGAL_PARAMETER, "padId");
        }

        ResponseInfo responseInfo = new ResponseInfo();
        // Any exception from the batch save becomes SAVE_FAILED carrying the exception message;
        // otherwise success is returned whatever the service returned.
        try {
            responseInfo = faceHistoryService.uploadFaceOffline(historyRecordList);
        } catch (Exception e) {
            e.printStackTrace();
            return output(ResponseCode.SAVE_FAILED, e.getMessage());
        }
        return outputSuccess();
    }

    /**
     * jasypt字符串加密测试（加密）
     *
     * @param pwd
     */
    @GetMapping("/jasypt")
    @ResponseBody
    public MyResponse jasypt2(@RequestParam(required = true) String pwd) {
        // Encrypts the given string with JasyptUtil and returns the ciphertext as data.
        String cryptStr = JasyptUtil.encrypt(pwd);
        System.err.println(cryptStr);

        return outputData(ResponseCode.SUCCESS, cryptStr);
    }

    /**
     * jasypt字符串加密测试(解密)
     *
     * @param cryptStr
     */
    @RequiresPermissions("sys:jasypt:decrypt")
    @GetMapping("/jasyptDecrypt")
    @ResponseBody
    public MyResponse jasyptDecrypt(@RequestParam(required = true) String cryptStr) {
        // Reverses jasypt2, turning a ciphertext back into the plain string, and is gated by
        // sys:jasypt:decrypt.
        String pwdStr = JasyptUtil.decrypt(cryptStr);
        return outputData(ResponseCode.SUCCESS, pwdStr);
    }


}
