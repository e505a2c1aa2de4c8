/*
 * Serves the JSON endpoints under /api for access-control pads, an MQTT broker's client-auth hook,
 * SMS verification codes, manager review of pending registrations, signed export of pass records
 * and a parking system's car push. A pad first calls reg, then activate, which stores its bound
 * serial and auth code and copies them to Redis. Later pad calls (sync-face, upload-pass,
 * dev_authcheck) must pass commonCheck, which recomputes an MD5 over devId, bound serial,
 * timestamp and auth code. Pass records written by upload and pushCarPassRecords land in
 * CheckRecords, which getPassRecords reads back through a per-record Redis cache.
 */
package com.dralara.kjg.web.sys.web.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.dysmsapi20170525.models.SendSmsResponse;
import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.LogUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.http.MyResponse;
import com.dralara.kjg.web.config.RecordStatus;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.constant.ResponseCode;
import com.dralara.kjg.web.sys.dao.AccessControlDao;
import com.dralara.kjg.web.sys.dao.AuditRecordsDao;
import com.dralara.kjg.web.sys.dao.AuthMappingDao;
import com.dralara.kjg.web.sys.dao.CheckRecordsDao;
import com.dralara.kjg.web.sys.dao.DeviceExtDao;
import com.dralara.kjg.web.sys.dao.DevicePackageVersionDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.EmpFaceFeatureDao;
import com.dralara.kjg.web.sys.dao.EmpUserRoleDao;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.dao.VisitRecordsDao;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.AuditRecords;
import com.dralara.kjg.web.sys.entity.AuthMapping;
import com.dralara.kjg.web.sys.entity.CheckRecords;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.DeviceExt;
import com.dralara.kjg.web.sys.entity.DevicePackageVersion;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.service.CheckRecordsService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpAttendanceService;
import com.dralara.kjg.web.sys.service.support.EmpServiceSupport;
import com.dralara.kjg.web.sys.service.support.FaceServiceSupport;
import com.dralara.kjg.web.sys.utils.ApiSignUtil;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.ImageUtil;
import com.dralara.kjg.web.sys.utils.OfficeEmpUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;
import com.dralara.kjg.web.sys.utils.SendUtil;
import com.dralara.kjg.web.sys.web.BaseController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import me.chanjar.weixin.common.error.WxErrorException;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 通用接口，提供外部系统调用时的相关接口数据
 */
@RestController
@RequestMapping(value = "/api", produces = "application/json;charset=UTF-8")
public class CommonApiController extends BaseController {

    @Autowired
    private DeviceService deviceService;

    @Autowired
    private CheckRecordsService checkRecordsService;

    @Autowired
    private ImageUtil imageUtil;

    @Autowired
    private EmpServiceSupport empService;

    @Autowired
    private AuthMappingDao authMappingDao;

    /**
     * Used directly, instead of RedisUtils, for the atomic retry counter and its expiry in
     * validateCodeMms.
     */
    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Autowired
    RedisUtils redisUtils;

    @Autowired
    private UserService userService;
    @Autowired
    private EmpDao empDao;

    @Autowired
    private FaceServiceSupport faceServiceSupport;

    @Autowired
    private SendUtil sendUtil;

    @Autowired
    private EmpFaceFeatureDao empFaceFeatureDao;

    @Autowired
    private EmpUserRoleDao empUserRoleDao;

    /**
     * Typed as UserExtraDao. checkReg uses it to delete login accounts and pushCarPassRecords uses
     * it to find the host user by login code.
     */
    @Autowired
    private UserExtraDao userDao;

    @Autowired
    private AuditRecordsDao auditRecordsDao;

    @Autowired
    private CheckRecordsDao checkRecordsDao;

    @Autowired
    private DeviceExtDao deviceExtDao;

    /**
     * Launched by invokeStep.
     */
    @Autowired
    private Job singleStepJob;

    @Autowired
    private Job multiBoundStepsJob;

    @Autowired
    private JobLauncher jobLauncher;
    @Autowired
    private VisitRecordsDao visitRecordsDao;
    @Autowired
    private AccessControlDao accessControlDao;
    @Autowired
    private EmpAttendanceService empAttendanceService;
    /**
     * Directory whose VERSION file devVersion reads.
     */
    @Value("${backup.padPath}")
    private String padBackupPath;

    @Autowired
    private  DevicePackageVersionDao devicePackageVersionDao;
    /**
     * 設備通用sign驗證
     *
     * @param devId
     * @param timestamp
     * @param sign
     * @return
     */
    public MyResponse commonCheck(String devId, String timestamp, String sign) {
        // Only letters, digits, underscore and hyphen are accepted, and the sign check below also
        // rejects an empty or null value.
        String regexZS = "[0-9A-Za-z_-]+";
        if (!(StringUtils.isNotEmpty(devId) && devId.matches(regexZS))) {
            return output(ResponseCode.ILLEGAL_PARAMETER, "devId");
        }
        if (!(StringUtils.isNotEmpty(sign) && sign.matches(regexZS))) {
            return output(ResponseCode.ILLEGAL_PARAMETER, "sign");
        }
        // The stored device supplies the bound serial and auth code that go into the sign. Without
        // a row there is nothing to check against.
        Device device = deviceService.findByDevId(devId);
        if (!ObjectUtils.anyNotNull(device)) {
            return output(ResponseCode.PARAM_ID_NOT_EXIST_RECORD, devId);
        }
        System.err.println("----------sign check start----------");
        // Parts are joined in a fixed order: devId + bound serial + timestamp + auth code. With
        // devId "d1", serial "S1", timestamp "123" and auth code "ab", the hash is taken over
        // "d1S1123ab". The timestamp is not pattern-checked, and a missing one joins as the text
        // "null".
        String signSource = devId + device.getBindDeviceSn() + timestamp + device.getAuthCode();
        String signStr = DigestUtils.md5DigestAsHex(signSource.getBytes());
        System.err.println("----------sign check end----------");

        // md5DigestAsHex gives 32 lowercase hex characters and the comparison is case-sensitive,
        // so a sign in uppercase hex fails.
        if (!sign.equals(signStr)) {
            return output(ResponseCode.AUTH_NOT_PASS);
        }
        return outputSuccess();
    }

    /**
     * 设备激活通用验证，只验证devId和devSn
     *
     * @param devId
     * @param devSn
     * @param isReg 是否注册验证 如果为false则为激活验证
     * @return
     */
    public MyResponse commonCheck(String devId, String devSn, boolean isReg) {
        String regexZS = "[0-9A-Za-z_-]+";
        // Both values must be present before either is pattern-checked. Otherwise matches would be
        // called on null.
        if (!(StringUtils.isNotEmpty(devSn) && StringUtils.isNotEmpty(devId))) {
            return output(ResponseCode.ILLEGAL_PARAMETER, "devSn或devId");
        }
        if (!(devSn.matches(regexZS) && devId.matches(regexZS))) {
            return output(ResponseCode.ILLEGAL_PARAMETER, "devSn或devId");
        }
        // Registration refuses a devId or serial that already exists. Activation (isReg false)
        // only gets the format checks and leaves the lookup to the caller.
        if (isReg) {
            Device device = deviceService.findByDevId(devId);
            if (ObjectUtils.anyNotNull(device)) {
                return output(ResponseCode.PARAM_ID_EXIST_RECORD);
            }
            device = deviceService.findByDeviceSn(devSn);
            if (ObjectUtils.anyNotNull(device)) {
                return output(ResponseCode.PARAM_SN_EXIST_RECORD);
            }
        }
        return outputSuccess();
    }

    public MyResponse commonCheck(Device device, String sign) {
        // This variant has no timestamp and takes the id from the entity's getId(), not from a
        // request devId. The same device therefore always yields the same expected sign.
        String signSource = device.getId() + device.getBindDeviceSn() + device.getAuthCode();
        String signStr = DigestUtils.md5DigestAsHex(signSource.getBytes());
        if (!sign.equals(signStr)) {
            return output(ResponseCode.AUTH_NOT_PASS, "devSn或devId");
        }
        return outputSuccess();
    }

    /**
     * 设备注册接口
     *
     * @param map
     * @return
     */
    @RequestMapping(value = "/dev_register", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public Object reg(@RequestBody JSONObject map) {
        String devSn = map.getString("devSn");
        String devId = map.getString("devId");
        String devName = map.getString("devName");
        String devAddr = map.getString("devAddr");
        String sign = map.getString("sign");

        // Runs the format and duplicate checks before the sign is checked, so a taken devId is
        // reported even when the sign is wrong.
        MyResponse myResponse = this.commonCheck(devId, devSn, true);

        if (myResponse.getStatus() != 0) {
            return myResponse;
        }
        //只有持有接口密钥的设备可注册：sign = md5(devId + devSn + 密钥)
        if (!ApiSignUtil.apiSign(devId + devSn).equals(sign)) {
            return output(ResponseCode.AUTH_NOT_PASS);
        }

        Device device = new Device();
        device.setDeviceName(devName);
        device.setBindDeviceSn(devSn);
        device.setDeviceId(devId);
        device.setAddress(devAddr);
        // Marks the entity as new so that save inserts a row.
        device.setIsNewRecord(true);
        device.setDeviceEnable(BusinessConsts.DEVICE_ENABLE.getCode());
        device.setDeviceType("pad");
        // The current time in milliseconds is folded into the hash, so registering the same devId
        // and serial at two moments gives two different auth codes.
        String authCode = ApiSignUtil.apiSign(devId + devSn + DateUtils.getMillsSecondsDouble());
        device.setAuthCode(authCode);

        deviceService.save(device);

        JSONObject json = new JSONObject();
        json.put("devId", devId);
        json.put("authCode", authCode);

        // The device receives its auth code only here. commonCheck needs that code for every later
        // signed call.
        return outputSuccess(json);
    }

    /**
     * 设备激活接口
     *
     * @param map
     * @return
     */
    @RequestMapping(value = "/dev_activate", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public Object activate(@RequestBody JSONObject map) {
        String devSn = map.getString("devSn");
        String devId = map.getString("devId");
        String devName = map.getString("devName");
        String devAddr = map.getString("devAddr");

        // The false flag skips the duplicate lookup. An existing row is exactly what activation
        // needs.
        MyResponse myResponse = this.commonCheck(devId, devSn, false);

        if (myResponse.getStatus() != 0) {
            return myResponse;
        }
        // Unlike reg, the code here depends only on devId and serial, so activation replaces the
        // registration code with a predictable one.
        String authCode = ApiSignUtil.apiSign(devId + devSn);

        // Activation needs a row already created by reg or by other means. A missing row ends with
        // DEVICE_NOT_FOUND at the bottom.
        Device device = deviceService.findByDevId(devId);
        System.err.println(devId);


        //已绑定序列号的设备不能重复激活
        if (ObjectUtils.anyNotNull(device)) {
            if (StringUtils.isNotEmpty(device.getBindDeviceSn())) {
                return output(ResponseCode.DEVICE_ALREADY_ACTIVATE);
            }
            device.setAuthCode(authCode);
            device.setBindDeviceSn(devSn);
            // Only an exact empty string keeps the old address. A field missing from the body is
            // null, which is not "", so it overwrites the address with null. The same applies to
            // devName below.
            if (!"".equals(devAddr)) {
                device.setAddress(devAddr);
            }
            if (!"".equals(devName)) {
                device.setDeviceName(devName);
            }
            // Status is set to normal before the update, so a reactivated device is stored as
            // normal whatever its earlier status was.
            device.setDevStatus(Device.DEV_STATUS_NORMAL);
            deviceService.update(device);

            // redis
            redisUtils.setGroupString(devId + ":auth-code", authCode);
            redisUtils.setGroupString(devId + ":face-latest-ts", device.getLatestAuthTs() != null ? String.valueOf(device.getLatestAuthTs()) : "0");
            redisUtils.setGroupString(devId + ":bind-sn", devSn);
            JSONObject json = new JSONObject();
            json.put("devId", devId);
            json.put("authCode", authCode);

            return outputSuccess(json);
        }

        return output(ResponseCode.DEVICE_NOT_FOUND);
    }

    /**
     * 设备同步人脸授权信息接口
     *
     * @param map
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/sync-face", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public Object syncFace(@RequestBody JSONObject map, HttpServletRequest request) {
        String deviceId = map.getString("devId");
        String timestamp = map.getString("timestamp");
        String nowTs = map.getString("now_ts");
        // getInteger returns an Integer that is unboxed here, so a body without max_cnt throws
        // before the sign is checked.
        int maxCnt = map.getInteger("max_cnt");
        String sign = map.getString("sign");
        MyResponse myResponse = this.commonCheck(deviceId, timestamp, sign);
        if (myResponse.getStatus() != 0) {
            return myResponse;
        }
        // A default-locale formatter with grouping off turns the double back into plain text.
        // "1.5E7" becomes "15000000". With the usual default of three fraction digits, "12.34567"
        // becomes "12.346". The decimal separator follows the server locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        System.err.println(nowTs);
        String ts = nf.format (Double.parseDouble(nowTs));

        AccessControl ac = accessControlDao.findAccessControlByDev(deviceId);
        //未关联门禁点的设备没有授权
        List<AuthMapping> list = ObjectUtils.anyNotNull(ac) ? authMappingDao.getByDevAndTime(ac.getAccessControlId(), ts, maxCnt) : null;

        JSONObject auth = new JSONObject ();

        if (ObjectUtils.anyNotNull(list) && list.size() > 0) {
            // Entries go into a JSON object keyed "0", "1", "2" in query order, not into an array.
            int index = 0;
            for (AuthMapping am : list) {
                // A mapping whose employee no longer exists is still sent, with empty name and
                // card number.
                Emp emp = empService.get(am.getEmpId());
                JSONObject json = new JSONObject();
                json.put("userId", am.getEmpId());

                if (ObjectUtils.anyNotNull(emp)) {
                    json.put("userName", emp.getRealName());
                    json.put("cardNum", emp.getCardNo());
                } else {
                    json.put("userName", "");
                    json.put("cardNum", "");
                }

                json.put("hasAuth", am.getHasAuth());

                // Feature data is included only when the mapping has isUpdFace equal to 1 and the
                // employee has a stored feature. The stored feature string is parsed back into
                // JSON. Every other case sends an empty list.
                if (ObjectUtils.anyNotNull(emp) && am.getIsUpdFace() == 1) {
                    json.put("feature", ObjectUtils.anyNotNull(emp.getEmpFaceFeature()) ? JSON.parse(emp.getEmpFaceFeature().getFaceFeature()) : new ArrayList<>());
                } else {
                    json.put("feature", new ArrayList<>());
                }

                // Each entry carries its mapping's updatedAt value.
                json.put("timestamp", am.getUpdatedAt());

                auth.put(String.valueOf(index++), json);
            }
        }

        JSONObject result = new JSONObject();
        result.put("devId", deviceId);
        result.put("auth", auth);
        return outputSuccess(result);
    }

    /**
     * 同步设备通行记录接口
     *
     * @param map
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/upload-pass", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional
    public Object upload(@RequestBody JSONObject map, HttpServletRequest request) {

        String deviceId = map.getString("devId");
        String timestamp = map.getString("timestamp");
        String cardNum = map.getString("cardNum");
        String userId = map.getString("userId");
        String authMode = map.getString("authMode");
        String authOk = map.getString("authOK");
        String direction = map.getString("direction");
        String faceScore = map.containsKey("faceScore") ? map.getString("faceScore") : "0";
        String imgbase64 = map.getString("imgbase64");

        String sign = map.getString("sign");

        MyResponse myResponse = this.commonCheck(deviceId, timestamp, sign);
        if (myResponse.getStatus() != 0) {
            return myResponse;
        }

        // Face mode (authMode "f", any case) needs a snapshot. Card and other modes may omit it.
        if ("f".equalsIgnoreCase(authMode) && (!StringUtils.isNotEmpty(imgbase64))) {
            return output(ResponseCode.CHECK_PARAMS_ERROR);
        }

        CheckRecords cr = new CheckRecords();
        cr.setDeviceId(deviceId);
        cr.setCardNo(cardNum);
        cr.setUserId(userId);
        // A direction that is not numeric throws NumberFormatException, which is outside the
        // ParseException catch below.
        cr.setDirection(ObjectUtils.anyNotNull(direction) ? Integer.valueOf(direction).intValue() : 0);

        Emp emp = empService.get(userId);
        if (ObjectUtils.anyNotNull(emp)) {
            cr.setUserName(emp.getRealName());
        }
        // "f" maps to 0, "c" to 1 and anything else, including null, to 2. For example, "C" gives
        // 1.
        cr.setAuthMode("f".equalsIgnoreCase(authMode) ? 0 : ("c".equalsIgnoreCase(authMode) ? 1 : 2));
        // "O" maps to 1 (passed), "N" to 0 and anything else to 2. Only a stored 1 leads to
        // attendance below.
        cr.setAuthOk("O".equalsIgnoreCase(authOk) ? 1 : ("N".equalsIgnoreCase(authOk) ? 0 : 2));
        // faceScore defaults to "0" only when the key is absent. A key present with a null value
        // reaches parseDouble as null.
        cr.setFaceScore(Double.parseDouble(faceScore));
        cr.setIsNewRecord(true);

        try {
            // Every dot is removed before the value is parsed as a long. "123.456" becomes 123456,
            // so a seconds value with exactly three decimals turns into milliseconds.
            timestamp = timestamp.replace(".", "");
            cr.setCheckTime(DateUtils.praseLongToDate(Long.parseLong(timestamp)));
        } catch (ParseException e) {
            e.printStackTrace();
            return output(ResponseCode.PARAMS_TYPE_ERROR, "timestamp");
        }

        if (StringUtils.isNotEmpty(imgbase64)) {
            // The storage helper reports ok, message and imgUrl. A failed store stops the request
            // before anything is saved.
            JSONObject json = imageUtil.base64ToStorage(imgbase64, false);
            if (!json.getBoolean("ok")) {
                return output(ResponseCode.REQUEST_OCCUR_EXCEPTION, json.getString("message"));
            }
            cr.setUserImgPath(json.getString("imgUrl"));
        }
        ///保存员工签到信息
        checkRecordsService.save(cr);

        //只有授权通过的通行记录才生成考勤数据
        if(cr.getAuthOk()==1){
            empService.updateOrInsertAttendance(cr);
        }



        return outputSuccess();
    }

    /**
     * 设备上报信息进行验证
     *
     * @param map
     * @return
     */
    @ResponseBody
    @RequestMapping(value = {"/dev_authcheck", "/dev_regcheck"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public Object regCheck(@RequestBody JSONObject map, HttpServletRequest request) {

        JSONObject jsonObject = new JSONObject();

        String devId = map.getString("devId");
        String devSn = map.getString("devSn");
        String timestamp = map.getString("timestamp");
        String sign = map.getString("sign");

        // Two checks run in sequence: the format of devId and devSn, then the timestamped sign.
        // The sign already covers the stored bound serial.
        MyResponse myResponse = this.commonCheck(devId, devSn, false);

        if (myResponse.getStatus() != 0) {
            return myResponse;
        }

        myResponse = this.commonCheck(devId, timestamp, sign);
        if (myResponse.getStatus() != 0) {
            return myResponse;
        }
        // The device cannot be null here, because the signed check above returns early when the
        // lookup finds nothing.
        Device device = deviceService.findByDevId(devId);
        jsonObject.put("devId", devId);
        jsonObject.put("devName", device.getDeviceName());
        jsonObject.put("devAddr", device.getAddress());
        return outputSuccess(jsonObject);
    }


    /**
     * mqtt的认证接口。该接口实现了 mqtt 客户端连接时的身份认证。
     * 参数说明：
     * username：设备ID，可带 "&" 后缀
     * password：username、设备绑定序列号与授权码拼接后的 MD5
     * clientip：mqtt客户端ip
     *
     * @param map
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/mqtt_auth", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public Object mqttAuth(@RequestBody JSONObject map, HttpServletResponse response) {

        String username = map.getString("username");
        String password = map.getString("password");
        String clientip = map.getString("clientip");
        String devId = username;
        // Only the part before the last "&" is used for the lookup. The hash below uses the full
        // username. For username "d1&x", device "d1" is looked up and the hash is taken over
        // "d1&x" + serial + auth code.
        int index=username.lastIndexOf("&");
        if(index>-1){
            devId=username.substring(0,index);
        }

        Device device = deviceService.findByDevId (devId);
        if (!ObjectUtils.anyNotNull(device)) {
            // The HTTP status is set as well as the body code: 404 for no device, 403 for a wrong
            // password, 400 when not activated.
            response.setStatus(404);
            return output(ResponseCode.DEVICE_NOT_FOUND);
        }
        // A device without both a bound serial and an auth code cannot connect, since the password
        // cannot be recomputed.
        if (StringUtils.isNotEmpty(device.getBindDeviceSn()) && StringUtils.isNotEmpty(device.getAuthCode())) {
            String signSource = username + device.getBindDeviceSn() + device.getAuthCode();
            System.err.println("======auth===ssss");
            System.err.println("======auth===eeee");
            String sign = DigestUtils.md5DigestAsHex(signSource.getBytes());
            if (!sign.equals(password)) {
                response.setStatus(403);
                return output(ResponseCode.AUTH_NOT_PASS);
            }
            return outputSuccess();
        } else {
            response.setStatus(400);
            return output(ResponseCode.DEVICE_NOT_ACTIVATED);
        }
    }

    @ResponseBody
    @RequestMapping("/testDb")
    public Object test() {
        // Inserts 100 rows in one batch. Each id is the first 12 characters of a random UUID, so
        // it contains the hyphen at position 8.
        List<AuthMapping> list = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            AuthMapping authMapping = new AuthMapping();
            authMapping.setId(UUID.randomUUID().toString().substring(0, 12));
            authMapping.setUpdatedAt(DateUtils.getMillsSecondsDouble());
            Timestamp timestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
            authMapping.setCreateAt(timestamp.toString());
            list.add(authMapping);
        }
        authMappingDao.insertBatch(list);
        return outputSuccess();
    }

    @ResponseBody
    @RequestMapping("/dev_version")
    public Object devVersion() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Lines of the file are joined with no separator, so a VERSION file with several lines
            // yields one run-together string.
            File file = new File(padBackupPath + "/VERSION");
            String s = "";
            InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader br = new BufferedReader(in);
            StringBuffer content = new StringBuffer();
            while ((s = br.readLine()) != null) {
                content.append(s);
            }
            jsonObject.put("version", content);
        } catch (IOException e) {
            // Any read failure, including a missing file, is returned as error 500 with the
            // exception message.
            return outputError(500, e.getMessage());
        }

        return outputSuccess(jsonObject);
    }

    @ResponseBody
    @RequestMapping("/pad_version")
    public Object padVersion() {
        JSONObject jsonObject = new JSONObject();

        // Looks up a package version with the fixed argument 1. When nothing is found,
        // FILE_NOT_FOUND is returned.
        DevicePackageVersion dpv = devicePackageVersionDao.findExactNew(1l);
        if(ObjectUtils.anyNotNull(dpv)){
            jsonObject.put("version", dpv.getVersion());
            jsonObject.put("url", dpv.getDownloadUrl());
            return outputSuccess(jsonObject);
        }else {
            return outputError(ResponseCode.FILE_NOT_FOUND,"未曾上传过版本");
        }
    }


    /**
     * 手机号验证发送验证码
     *
     * @param phone
     * @return
     */
    @RequestMapping("/sendCodeMms")
    @ResponseBody
    public MyResponse sendMms(String phone, int type) {

        // A six-digit code is stored only after the SMS send returns. If the send throws, any
        // earlier code stays in Redis unchanged.
        String code = StringUtils.getRandomNum(6);
        try {
            SendSmsResponse res = sendUtil.sendTempMmsCode(phone, code);
            String key = "regOrLogin:phone:" + phone;
            redisUtils.setDefaultString(key, code);
            // Deleting the retry counter gives each new code a fresh set of five attempts in
            // validateCodeMms.
            redisUtils.delKey(key + ":tries");
            return outputSuccess(res);
        } catch (Exception e) {
            e.printStackTrace();
            return output(ResponseCode.REQUEST_OCCUR_EXCEPTION, e.getMessage());
        }
    }

    /**
     * 验证验证码是否正确
     *
     * @param phone
     * @param code
     * @return
     */
    @RequestMapping("/validateCodeMms")
    @ResponseBody
    public MyResponse validateCodeMms(String phone, String code, int type) {
        String key = "regOrLogin:phone:" + phone;

        // A missing or already used code is reported separately from a wrong one.
        String originCode = redisUtils.getDefaultString(key);
        if (!StringUtils.isNotEmpty(originCode)) {
            return output(ResponseCode.PARAMS_MMS_CODE_ERROR, "系统未收到对应手机的验证码，请尝试重新获取！");
        }
        if (!originCode.equals(code)) {
            //最多输错5次，之后须重新获取验证码
            String tries = key + ":tries";
            // increment is atomic and returns the count after adding one. Misses 1 to 4 keep the
            // code, and the fifth deletes it, so a new code must be requested.
            if (stringRedisTemplate.opsForValue().increment(tries) >= 5) {
                redisUtils.delKey(key);
            }
            // The expiry is reset on every miss, so the counter lives 900 seconds after the most
            // recent wrong entry. A correct entry does not clear it; sendMms does.
            stringRedisTemplate.expire(tries, 900, TimeUnit.SECONDS);
            return output(ResponseCode.PARAMS_MMS_CODE_ERROR, "请查验后重新输入！");
        }
        //验证码只能使用一次
        redisUtils.delKey(key);

        return outputSuccess();
    }

    /**
     * 看是否有人脸
     *
     * @param faceImage
     * @return
     */
    @ResponseBody
    @RequestMapping("/has_face")
    public Object hasFace(String faceImage) {
        // Only the JPEG data-URL prefix is removed. Other prefixes are passed on unchanged.
        faceImage = faceImage.replaceAll("data:image/jpeg;base64,", "");
        JSONObject faceObject = faceServiceSupport.hasface("", "", faceImage);
        // The service reply may wrap its result in "data". It is unwrapped when present so
        // faceRectangle can be read from either shape.
        if(ObjectUtils.anyNotNull(faceObject.get("data"))){
            faceObject = faceObject.getJSONObject("data");
        }
        // A face counts as found only when faceRectangle exists and is non-empty. Only then is the
        // image stored.
        if (ObjectUtils.anyNotNull(faceObject) && ObjectUtils.anyNotNull(faceObject.getJSONObject("faceRectangle"))&& !faceObject.getJSONObject("faceRectangle").isEmpty()) {

           //保存头像信息
            JSONObject json = imageUtil.base64ToStorage(faceImage, false);
            if (!json.getBoolean("ok")) {
                return output(ResponseCode.FACE_FETCH_FAIL, json.getString("message"));
            }

            return outputSuccess();
        }
        return output(ResponseCode.CW_FACE_IMG_NO_FACE);

    }

    /**
     * 待审核人员审核结果
     *
     * @param emp
     * @return
     */
    @ResponseBody
    @RequestMapping("/check_reg")
    @Transactional
    //审核结果 type：0 不通过，其他为通过
    //remarks 为审核不通过的原因
    //openid 为审核人微信页面的令牌
    public MyResponse checkReg(Emp emp, int type, int remarks, String openid) {
        // The employee is reloaded by id so the reviewer's copy can be compared with what is
        // stored now.
        Emp fEmp = new Emp();
        fEmp.setId(emp.getId());

        Emp newEmp = empService.get(fEmp);
        if (ObjectUtils.anyNotNull(newEmp)) {

            // Name, face image and office from the request must still match the stored record. Any
            // change since the reviewer saw it stops the review.
            if (!newEmp.getRealName().equals(emp.getRealName())) {
                return output(ResponseCode.USER_INFO_HAS_CHANGED);
            }

            // The face image is compared only when the stored record has one.
            if (ObjectUtils.anyNotNull(newEmp.getFaceImageName())) {
                if (!newEmp.getFaceImageName().equals(emp.getFaceImageName())) {
                    return output(ResponseCode.USER_INFO_HAS_CHANGED);
                }
            }

            Office office = newEmp.getOffice();
            if (!ObjectUtils.anyNotNull(office)) {
                return output(ResponseCode.USER_INFO_HAS_CHANGED);
            }

            // The request's emp must carry an office, because its code is read here.
            if (!office.getOfficeCode().equals(emp.getOffice().getOfficeCode())) {
                return output(ResponseCode.USER_OFFICE_HAS_CHANGED);
            }


        }

        if (ObjectUtils.anyNotNull(newEmp)) {
            // The applicant's login account is found by job number, used as the login code.
            User user = UserUtils.getByLoginCode(newEmp.getJobNumber());

            User mgr = OfficeEmpUtils.getOfficeMgrUser(newEmp);
            //只有审核人（部门负责人）本人可审核
            String caller = StringUtils.substring(DesUtils.decode(openid, Global.getConfig("shiro.loginSubmit.secretKey")), 1);
            if (!ObjectUtils.anyNotNull(mgr) || StringUtils.isEmpty(caller) || !caller.equals(mgr.getWxOpenid())) {
                return output(ResponseCode.AUTH_NOT_PASS);
            }

            // The audit record starts with the review type, the applicant, the manager's login
            // code, the current time and the face image name. The result is set in each branch
            // below.
            AuditRecords auditRecords = new AuditRecords(AuditRecords.TYPE_REGISTER, type, newEmp.getId(), mgr.getLoginCode(), new Date(), newEmp.getFaceImageName(), "");
            auditRecords.setIsNewRecord(true);

            String msg = "";
//            审核不通过：原因为0时删除账号，否则重新返回为待验证
            if (type == 0) {
                auditRecords.setResult(RecordStatus.getResultNotAgree());
                String reason = String.valueOf(remarks);
                auditRecords.setRemarks(reason);
                // A reason of 0 means the account is removed, so the applicant is told to register
                // again. Any other reason asks only for a new face photo.
                String handleStr = reason.equals("0") ? "，请重新注册账号。" : "，请重新上传人脸照片";

                // Notification failures are added to msg and do not stop the review, so the status
                // changes below still run.
                try {

                    sendUtil.sendRegToUser(user, "抱歉，您的注册信息审核未被通过，原因：" + auditRecords.getRemarksCn() + handleStr, newEmp, null);
                } catch (WxErrorException wxErrorException) {
                    msg += wxErrorException.getMessage();
                    wxErrorException.printStackTrace();
                }

                // Removing the account takes three steps: drop the auth mappings, set the employee
                // status to "1", then delete the login account by job number.
                if ("0".equals(reason)) {
                    //删除授权映射
                    authMappingDao.deleteByEmp(newEmp.getId());
                    //状态改为1并更新人员信息
                    newEmp.setStatus("1");
                    empService.update(newEmp);

                    //删除登录账号
                    userDao.delByLoginCode(newEmp.getJobNumber());
                } else {
                    //更新状态为待验证
                    empService.updEmpStatus(newEmp, Emp.STATUS_AVATAR_AUDIT_BACK);
                    try {
                        // Writes "1" for estate users and "0" otherwise into the user's Redis
                        // variables, keyed by WeChat openid. A failure is only added to msg.
                        redisUtils.setUserVariables(user.getWxOpenid(), user.getUserType().equals("estate") ? "1" : "0");
                    } catch (Exception exception) {
                        msg += exception.getMessage();
                    }
                }
                auditRecordsDao.insert(auditRecords);
            } else {
                try {
                    auditRecords.setResult(RecordStatus.getResultAgree());
                    sendUtil.sendRegToUser(user, "恭喜你，您的信息审核已通过", newEmp, null);
                } catch (WxErrorException wxErrorException) {
                    msg += wxErrorException.getMessage();
                    wxErrorException.printStackTrace();
                }
                //更新个人状态
                empService.updEmpStatus(newEmp, "0", 1);

                //恢复授权映射
                empService.updAuthMapping(newEmp);

                //更新值redis
                try {
                    redisUtils.setUserVariables(user.getWxOpenid(), user.getUserType().equals("estate") ? "1" : "0");
                } catch (Exception exception) {
                    msg += exception.getMessage();
                }
                auditRecordsDao.insert(auditRecords);
            }
            LogUtils.saveLog(mgr,null,mgr.getUserName()+"审核"+user.getUserName()+"的注册信息","audit");
            // The result is always SUCCESS once the review runs. Partial failures from messaging
            // or Redis are reported only as text in errMsg.
            MyResponse myResponse = new MyResponse();
            myResponse.setStatus(ResponseCode.SUCCESS);
            myResponse.setErrMsg(msg);
            return myResponse;
        }

        // Reached only when no stored employee matches the id.
        return output(ResponseCode.EMP_NOT_FOUND);
    }

    /**
     * 人脸注册检测测试接口
     *
     * @param map
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/test-face", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional
    public Object testFace(@RequestBody JSONObject map, HttpServletRequest request) {
        String imageId = map.getString("imageId");
        String base64 = map.getString("base64");

        // Runs the registration face check on the posted image and returns the service reply as it
        // stands.
        JSONObject jsonObject = faceServiceSupport.regCheckFace("", imageId, base64);
        System.err.println("++++result++++s");
        System.err.println(jsonObject.toJSONString());

        System.err.println("++++result++++e");
        return jsonObject;
    }

    @ResponseBody
    @RequestMapping("/reg-check-face")
    public Object testFace2(String faceImage) {
        // Same face check as testFace, but takes the image as a request parameter.
        JSONObject jsonObject = faceServiceSupport.regCheckFace("", "", faceImage);
        System.err.println("++++result++++s");
        System.err.println(jsonObject.toJSONString());
        System.err.println("++++result++++e");
        return jsonObject;
    }

    @ResponseBody
    @RequestMapping(value = "/common/getPassRecords", method = RequestMethod.POST)
    public Object getPassRecords(@RequestBody JSONObject map, HttpServletRequest request) {

        String startTime = map.getString("start_time");
        String cnt = map.getString("cnt");
        String maxId = map.getString("max_id");

        // The true flag keeps insertion order, so the JSON is always serialized as start_time,
        // cnt, max_id. fastjson drops null values by default, so missing fields leave their keys
        // out of the signed text.
        JSONObject paramJson = new JSONObject(true);
        paramJson.put("start_time", startTime);
        paramJson.put("cnt", cnt);
        paramJson.put("max_id", maxId);

        String timeMs = request.getHeader("timeMs");
        String apiKey = request.getHeader("apiKey");
        String jsonStr = paramJson.toJSONString();
        System.err.println(jsonStr);
        System.err.println("get pass recorder  ===== sign");

        // The expected sign covers the JSON text, then the timeMs header, then the apiKey header,
        // in that order.
        String sign = ApiSignUtil.apiSign(jsonStr + timeMs + apiKey);


        String reqSign = request.getHeader("sign");
        System.err.println(reqSign);

        // timeMs must be present even though its value is not checked for freshness.
        if (!StringUtils.isNotEmpty(timeMs)) {
            return output(ResponseCode.ILLEGAL_PARAMETER);
        }

        // Signs are compared case-insensitively.
        if (sign.equalsIgnoreCase(reqSign)) {
            String endTime = map.getString("end_time");

            // Defaults are max_id 0 and 10 records. The time window defaults to the range given by
            // DateUtils.getStartTime and getDateTime.
            if (StringUtils.isEmpty(maxId)) maxId = "0";
            if (StringUtils.isEmpty(cnt)) cnt = "10";

            if (StringUtils.isEmpty(startTime)) startTime = DateUtils.getStartTime();
            if (StringUtils.isEmpty(endTime)) endTime = DateUtils.getDateTime();


            List<Map> checkRecords = checkRecordsDao.findPassList(Long.parseLong(maxId), Integer.valueOf(cnt), startTime, endTime);

            JSONArray jsonArray = new JSONArray();

            for (Map crs : checkRecords) {
                if (!ObjectUtils.anyNotNull(crs)) {
                    continue;
                }
                // Each record is cached as built JSON under its id. A cached record is returned as
                // stored, including the online status it had when first built.
                String key = "pass:records:" + crs.get("id").toString();

                if (redisUtils.hasKey(key)) {
                    String passStr = redisUtils.getDefaultString(key);
                    JSONObject json = JSONObject.parseObject(passStr);
                    jsonArray.add(json);
                } else {
                    Device device = null;
                    Emp emp = null;
                    // The device is enriched with its extension row only when the device exists.
                    String devId = (String) crs.get("device_id");
                    if (StringUtils.isNotEmpty(devId)) {
                        device = deviceService.findByDevId(devId);
                        DeviceExt deviceExt = new DeviceExt();
                        if (ObjectUtils.anyNotNull(device)) {
                            deviceExt.setDeviceId(devId);

                            deviceExt =deviceExtDao.get(deviceExt);
                            device.setDeviceExtInter(deviceExt);
                        }
                    }

                    String userId = (String) crs.get("user_id");

                    if (StringUtils.isNotEmpty(userId)) {
                        emp = empService.get(userId);
                    }

                    // The stored snapshot path gets the "/face02/" prefix, or an empty string when
                    // there is none.
                    String currentImgPath = ObjectUtils.anyNotNull(crs.get("user_img_path")) ? "/face02/" + crs.get("user_img_path") : "";
                    Date check = (Date) crs.get("check_time");

                    JSONObject temp = new JSONObject();
                    temp.put("id", crs.get("id"));
                    temp.put("name", crs.get("user_name"));
                    temp.put("card_no", crs.get("card_no"));
                    temp.put("direction", ObjectUtils.anyNotNull(crs.get("direction")) ? crs.get("direction") : 0);
                    // The employee's registered face (compressed, under "/face01/compress/") wins
                    // over the snapshot taken at the gate.
                    temp.put("face_url", ObjectUtils.anyNotNull(emp) && ObjectUtils.anyNotNull(emp.getFaceImageName()) ? "/face01/compress/" + emp.getFaceImageName() : currentImgPath);
                    // user_type is 1 when the row has an access_code and 0 otherwise.
                    temp.put("user_type", ObjectUtils.anyNotNull(crs.get("access_code")) ? 1 : 0);
                    temp.put("device_code", ObjectUtils.anyNotNull(device) ? device.getDeviceId() : "");

                    temp.put("check_time", DateUtils.formatDate(check, "yyyy-MM-dd HH:mm:ss"));

                    // A record with no known device reports status 0. Otherwise the device's
                    // online flag gives 1 or 0.
                    temp.put("status", ObjectUtils.anyNotNull(device) ? device.isOnline() ? 1 : 0 : 0);
                    redisUtils.setDefaultString(key, temp.toJSONString());

                    jsonArray.add(temp);
                }
            }
            return outputSuccess(jsonArray);
        }
        return output(ResponseCode.CHECK_PARAMS_ERROR);
    }

    @ResponseBody
    @RequestMapping(value = "/reDetect", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(readOnly = false)
    public Object reDetect(@RequestBody JSONObject map, HttpServletRequest request) {


        String jobNumber = map.getString("jobNumber");

        Emp emp = empDao.findByJobNum(jobNumber);

        // The employee is found by job number and the feature work is left to the service. A job
        // number that matches nothing passes null on.
        return empService.reGetFeature(emp);
    }


    @GetMapping("/job/step")
    public String invokeStep() throws Exception {
        // A fresh "time" parameter makes every launch a new job instance. Spring Batch would
        // otherwise refuse to rerun an instance that already completed with the same parameters.
        JobParameters jobParameters = new JobParametersBuilder().addLong("time", System.currentTimeMillis()).toJobParameters();
        jobLauncher.run(singleStepJob, jobParameters);
        return "The job is proceed.";
    }

    /**
     * 停车场推送访客车辆进出记录
     *
     * @param map
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/pushCarPassRecords", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public JSONObject pushCarPassRecords(@RequestBody JSONObject map) {
        System.err.println("========pushCarPassRecords  start======");
        System.err.println(map.toJSONString());

        JSONObject json = new JSONObject();
        // An empty or null body falls through to the result_code -1 reply at the end.
        if (ObjectUtils.anyNotNull(map) && map.size() > 0) {
            try {
                String command = map.getString("command");
                String parking_id = map.getString("parking_id");
                String message_id = map.getString("message_id");
                String timestamp = map.getString("timestamp");
                JSONObject contentJson = map.getJSONObject("content");
                System.err.println(contentJson.toJSONString());

                String carPlate = contentJson.getString("car_plate_no");

                // Reply codes: -2 for an empty plate, -3 for a car not linked to a visit, -1 for
                // errors and 0 for success.
                if (StringUtils.isEmpty(carPlate)) {
                    JSONObject replyContent = new JSONObject();

                    replyContent.put("result_code", "-2");
                    replyContent.put("message", "车牌号为空");
                    json.put("content", replyContent);
                    return json;
                }
                //根据车牌信息查询访客信息
                VisitRecords vr = visitRecordsDao.findByCarPlate(carPlate);
                if(!ObjectUtils.anyNotNull(vr)){
                    JSONObject replyContent = new JSONObject();

                    replyContent.put("result_code", "-3");
                    replyContent.put("message", "非访客车辆");
                    json.put("content", replyContent);
                    return json;
                }


                //记录访客车辆通行信息
                String checkTime = "";
                int direction = 0;
                boolean okFlag = true;
                String msg = "";

                // The full visit record is reloaded because the visitor's name is needed for the
                // host message.
                VisitRecords visitRecords = visitRecordsDao.get(vr);
                // Enter commands use enter_time with direction 0. Exit commands use exit_time with
                // direction 1.
                if ("HM_ENTER_COMMAND".equalsIgnoreCase(command)) {
                    System.err.println("-------enter------");
                    checkTime = contentJson.getString("enter_time");
                    direction = 0;

                    msg = "您邀约的访客" + visitRecords.getVisitors().getName() + "已驾车进入" + contentJson.getString("channel_name") + "，请做好接待准备";
                } else if ("HM_CAR_EXIT".equalsIgnoreCase(command)) {
                    System.err.println("-------exit------");
                    checkTime = contentJson.getString("exit_time");
                    direction = 1;
                    msg = "您邀约的访客" + visitRecords.getVisitors().getName() + "已驾车驶离" + contentJson.getString("channel_name");

                } else {
                    // Other commands are still acknowledged with result_code 0, but nothing is
                    // stored or sent.
                    okFlag = false;
                    System.err.println("-------other command------" + command);
                }

                if (okFlag) {

                    // The host is looked up by the employee code on the visit. The notice below is
                    // sent only when the host has a WeChat openid.
                    User user = userDao.findUserByLoginCode(vr.getEmpCode());
                    //将车辆信息保存成人行出入记录
                    CheckRecords cr = new CheckRecords();

                    cr.setAccessCode(vr.getAccessCode());
                    cr.setGateCode("");
                    cr.setDeviceId("");
                    cr.setUserName(vr.getVisitorName());
                    cr.setAuthOk(1);
                    cr.setDirection(direction);
                    // Car passes use auth mode 3, outside the 0 to 2 range set by upload-pass, and
                    // are always stored as passed.
                    cr.setAuthMode(3);
                    // Check times arrive as "yyyy-MM-dd HH:mm:ss" text, unlike the numeric
                    // timestamps from pads.
                    cr.setCheckTime(DateUtils.parseStrToDate(checkTime, "yyyy-MM-dd HH:mm:ss"));
                    checkRecordsDao.insert(cr);


                    // Any recorded entry or exit marks the visit as visited.
                    visitRecords.setRecordStatus(RecordStatus.getRecordStatusVisitorVisited());
                    visitRecordsDao.update(visitRecords);


                    if (ObjectUtils.anyNotNull(user) && StringUtils.isNotEmpty(user.getWxOpenid())) {
                        sendUtil.sendToUser(user, msg, visitRecords, SendUtil.TYPE_USER);
                    }

                }

                // The command, parking_id, message_id and timestamp are echoed back so the parking
                // system can match the reply to its push.
                json.put("command", command);
                json.put("parking_id", parking_id);
                json.put("message_id", message_id);
                json.put("timestamp", timestamp);
                JSONObject replyContent = new JSONObject();
                replyContent.put("result_code", "0");
                replyContent.put("message", "success");

                json.put("content", replyContent);
                System.err.println("========pushCarPassRecords  end======");
                return json;
            } catch (WxErrorException e) {
                e.printStackTrace();
                JSONObject replyContent = new JSONObject();
                replyContent.put("result_code", "-1");
                replyContent.put("message", e.getMessage());
                json.put("content", replyContent);
                System.err.println("========pushCarPassRecords  end======");
                return json;
            } catch (Exception e) {
                e.printStackTrace();
                JSONObject replyContent = new JSONObject();
                replyContent.put("result_code", "-1");
                replyContent.put("message", "请求参数缺失" + e.getMessage());
                json.put("content", replyContent);
                System.err.println("========pushCarPassRecords  end======");
                return json;
            }
        }
        JSONObject replyContent = new JSONObject();
        replyContent.put("result_code", "-1");
        replyContent.put("message", "参数为空或请求方式错误");
        json.put("content", replyContent);
        System.err.println("========pushCarPassRecords  end======");
        return json;
    }


}
