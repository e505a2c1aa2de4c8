/*
 * Manages employee records together with the login user, office placement, face images, face
 * features, device authorisation mappings and daily attendance that belong to each employee. The
 * class-level transaction is read-only, and every write method opts into a writable one. Face work
 * follows one pattern: upload the image through ImageUtil, have the face service check it, store
 * the feature JSON in the EmpFaceFeature table, then re-stamp the employee's AuthMapping rows. A
 * re-stamp writes one millisecond timestamp string to both the Redis key
 * "<deviceId>:face-latest-ts" and the device's latestAuthTs. The employee status value "0" decides
 * whether a timestamp is pushed to devices at all.
 */
package com.dralara.kjg.web.sys.service.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.entity.Extend;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.service.CrudService;
import com.jeesite.modules.sys.dao.OfficeDao;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.entity.UserRole;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.PwdUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.constant.ResponseCode;
import com.dralara.kjg.web.sys.dao.AccessControlDao;
import com.dralara.kjg.web.sys.dao.AuthHandleDao;
import com.dralara.kjg.web.sys.dao.AuthMappingDao;
import com.dralara.kjg.web.sys.dao.EmpAccessControlDao;
import com.dralara.kjg.web.sys.dao.EmpAttendanceDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.EmpDeviceDao;
import com.dralara.kjg.web.sys.dao.EmpFaceFeatureDao;
import com.dralara.kjg.web.sys.dao.EmpUserRoleDao;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.dto.EmpDTO;
import com.dralara.kjg.web.sys.entity.AuthHandle;
import com.dralara.kjg.web.sys.entity.AuthMapping;
import com.dralara.kjg.web.sys.entity.CheckRecords;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;
import com.dralara.kjg.web.sys.entity.EmpAttendance;
import com.dralara.kjg.web.sys.entity.EmpDevice;
import com.dralara.kjg.web.sys.entity.EmpFaceFeature;
import com.dralara.kjg.web.sys.entity.OfficeDevice;
import com.dralara.kjg.web.sys.entity.ResponseInfo;
import com.dralara.kjg.web.sys.service.AccessControlService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpAccessControlService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.FaceRecognizationService;
import com.dralara.kjg.web.sys.service.OfficeDeviceService;
import com.dralara.kjg.web.sys.service.ShiftService;
import com.dralara.kjg.web.sys.service.UserDataScopeService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.ImageUtil;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.tasks.UnsupportedFormatException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * (TEmployee)Service接口实现类
 */
@Service
@Transactional(readOnly = true)
public class EmpServiceSupport extends CrudService<EmpDao, Emp> implements EmpService {

    @Autowired
    private EmpDao empDao;

    @Autowired
    private OfficeService officeService;

    @Autowired
    private UserDataScopeDao userDataScopeDao;

    @Autowired
    private UserDataScopeService userDataScopeService;

    @Autowired
    private FaceRecognizationService faceRecognizationService;

    @Autowired
    private DeviceService deviceService;

    @Autowired
    private AccessControlService accessControlService;

    /**
     * Several write paths call insert, update and get through this injected EmpService bean rather
     * than on this, so those calls go through the Spring proxy and its transaction settings.
     */
    @Autowired
    private EmpService empService;

    @Autowired
    private ImageUtil imageUtil;

    @Autowired
    private ShiftService shiftService;

    @Autowired
    private EmpDeviceDao empDeviceDao;

    @Autowired
    private UserExtraDao userExtraDao;

    @Value("${attendance.shift.defaultId}")
    private String shiftDefaultId;

    @Value("${faceFile.register.compress}")
    private String faceFileRegisterCompressPath;

    /**
     * Root folder for registered face images; compressed copies go under its "/compress/"
     * subfolder.
     */
    @Value("${faceFile.register.path}")
    private String faceFileRegisterPath;

    @Value("${faceFile.register.url}")
    private String faceImageUrl;

    @Value("${file.imageAllowSuffixes}")
    private String imageAllowSuffixes;

    /**
     * Office code used when a request names no office, and the office that executeUpdateInfo moves
     * the previous members of an office into.
     */
    @Value("${office.defaultOffice}")
    private String defaultOffice;

    /**
     * Compared with LOCAL_STORAGE; only when it equals "1" does addFace write a compressed or
     * cropped copy to disk.
     */
    @Value("${faceFile.storageType}")
    private String storageType;

    /**
     * Reads the same property as faceFileRegisterPath; updateFace uses it to locate the uploaded
     * original for base64 conversion.
     */
    @Value("${faceFile.register.path}")
    private String imgPath;

    @Autowired
    private OfficeDao officeDao;

    @Autowired
    private AccessControlDao accessControlDao;

    @Autowired
    private EmpFaceFeatureDao empFaceFeatureDao;

    @Autowired
    private FaceServiceSupport faceServiceSupport;

    /**
     * Number of years added to today to get the end date of door permission in addFace.
     */
    private final static Integer DEFAULT_DOOR_PERMISSION_TIME = 1;

    /**
     * 图像裁剪(按类型 toCut = rect)
     */
    private final static String IMG_CUT = "rect";

    /**
     * 坐标系
     */
    private final static int COORDINATE_SYSTEM = 4;

    /**
     * 本地存储
     */
    private final static String LOCAL_STORAGE = "1";

    /**
     * State value written into every new employee access-control link created by save.
     */
    private final static Integer DEFAULT_EMP_DEVICE_STATUS = 1;

    @Autowired
    private AuthHandleDao authHandleDao;

    @Autowired
    private AuthMappingDao authMappingDao;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    RedisUtils redisUtils;

    @Autowired
    OfficeDeviceService officeDeviceService;

    @Autowired
    EmpAccessControlService empAccessControlService;

    @Autowired
    private UserService userService;

    @Autowired
    private EmpUserRoleDao empUserRoleDao;

    @Autowired
    private EmpAccessControlDao empAccessControlDao;

    @Autowired
    private EmpAttendanceDao empAttendanceDao;


    /**
     * Replaces the employee's access-control links, creates or refreshes the matching login user,
     * then persists the employee; writable transaction.
     */
    @Override
    @Transactional(readOnly = false)
    public void save(Emp emp, List<String> accessControlIds) {
        // Existing links are removed first so the list passed in fully replaces them; a null or
        // empty list leaves the employee with no links.
        empAccessControlDao.deleteByEmpId(emp.getId());
        List<EmpAccessControl> empAccessControlList = Lists.newArrayList();
        if (null != accessControlIds && accessControlIds.size() > 0) {
            for (String acId : accessControlIds) {
                // Blank ids are skipped rather than stored as empty links.
                if (StringUtils.isEmpty(acId)) {
                    continue;
                }
                EmpAccessControl empAccessControlInfo = new EmpAccessControl();
                empAccessControlInfo.setEmpId(emp.getId());
                empAccessControlInfo.setAccessControlId(acId);
                empAccessControlInfo.setState(DEFAULT_EMP_DEVICE_STATUS);
                empAccessControlInfo.setCreateDate(new Date());
                empAccessControlInfo.setUpdateDate(new Date());
                // Each new link starts with attendance and door opening both set to "1".
                empAccessControlInfo.setAttendanceStatus("1");
                empAccessControlInfo.setOpenDoorStatus("1");
                empAccessControlList.add(empAccessControlInfo);
            }
        }
        // The batch insert runs only when at least one non-blank id was collected.
        if (null != empAccessControlList && empAccessControlList.size() > 0) {
            empAccessControlDao.batchInsertEmpAccessControlInfo(empAccessControlList);
        }

        User u = new User();
        // The UUID has its dashes removed, leaving 32 hex characters; its first five become the
        // job-number suffix.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // 录入时新增用户
        if (emp.getIsNewRecord()) {
            // A new employee's job number gets a random suffix, e.g. "E100" becomes something like
            // "E100_3f9a2". This happens before the user fields are filled, so user code, login
            // code and job number all match.
            emp.setJobNumber(emp.getJobNumber() + "_" + uuid.substring(0, 5));
        }
        u.setMobile(emp.getPhoneNumber());
        u.setUserCode(emp.getJobNumber());
        u.setLoginCode(emp.getJobNumber());
        u.setAvatar(emp.getFaceImageName());
        u.setUserType("persion");
        // 密码：随机值的单向散列，不由手机号推出，也不可还原
        u.setPassword(PwdUtils.encryptPassword(UUID.randomUUID().toString()));
        u.setUserName(emp.getRealName());
        u.setMgrType("0");
        if (emp.getIsNewRecord()) {
            userExtraDao.insert(u);
        } else {
            // For an existing employee the user is looked up by the job number. If found, only
            // avatar and name are refreshed; if not, the freshly built user is inserted instead.
            User user = UserUtils.get(emp.getJobNumber());
            if (ObjectUtils.anyNotNull(user)) {
                user.setAvatar(emp.getFaceImageName());
                user.setUserName(emp.getRealName());
                userService.update(user);
            } else {
                userExtraDao.insert(u);
            }
        }
        // The employee row is saved last, after the user and the access-control links have been
        // written.
        super.save(emp);
    }

    /**
     * Writes the employee row, then rebuilds its access-control authorisations from the list
     * carried on the entity. addFace fills that list with the office's device ids.
     */
    @Override
    @Transactional(readOnly = false)
    public void insert(Emp emp) {
        super.insert(emp);
        empAccessControlService.reauthorizationAccessControl(emp.getId(), emp.getAccessControls());
    }

    /**
     * Removes the face from the recognition service, and only when that succeeds or the service
     * reports the face was never registered, removes the access-control links and marks the
     * employee deleted.
     */
    @Override
    @Transactional(readOnly = false)
    public void delete(Emp emp) {
        // 人脸 ID 删除人员信息
        Integer deleteStatus = 0;
        // Without a face id no remote call is made and deleteStatus stays 0.
        if (null != emp.getFaceId()) {
            deleteStatus = faceRecognizationService.deleteFaceInfo(emp.getFaceId());
        }
        // 删除人员对应的门禁授权
        if (deleteStatus.equals(ResponseCode.SUCCESS) || deleteStatus.equals(ResponseCode.CW_FACE_NO_REGISTER)) {
            // Any other status from the face service leaves the links and the employee row
            // untouched, with no error raised.
            empAccessControlService.deleteByEmpId(emp.getId());
            // 逻辑删除人员信息
            empDao.logicDeleteEmp(emp.getId());
        }
    }

    /**
     * Moves every employee whose office is officeCode into defaultOfficeCode in a single DAO call.
     */
    @Override
    @Transactional(readOnly = false)
    public void updateToDefaultOffice(String defaultOfficeCode, String officeCode) {
        empDao.updateToDefaultOffice(defaultOfficeCode, officeCode);
    }

    /**
     * Creates or updates an office, assigns the listed employees to it, and for callers who are
     * not the security admin grants the listed admins data rights on it. isNewOffice must be
     * non-null, because comparing it with true unboxes it.
     */
    @Override
    @Transactional(readOnly = false)
    public void executeAddInfo(Office office, String empIds, String adminIds, Boolean isNewOffice) {

        // All offices are loaded to find the highest tree sort; an empty list leaves maxSort at 0.
        List<Office> findList = officeService.findList(new Office());
        Integer maxSort = 0;
        if (null != findList && findList.size() > 0) {
            List<Integer> treeSorts = Lists.newArrayList();
            for (Office findOffice : findList) {
                Integer treeSort = findOffice.getTreeSort();
                treeSorts.add(treeSort);
            }
            maxSort = Collections.max(treeSorts);
        }
        // 名称拼接
        Office parent = office.getParent();
        Office po = null;
        if (ObjectUtils.anyNotNull(parent) && StringUtils.isNotEmpty(parent.getOfficeCode())) {
            po = officeDao.get(parent);
            office.setParentCode(po.getOfficeCode());
            // The parent chain is the parent's own chain plus the parent code, e.g. a parent "B"
            // whose chain is "A" gives "A,B". A parent with an empty chain gives just "B".
            office.setParentCodes(StringUtils.isNotEmpty(po.getParentCodes()) ? po.getParentCodes() + "," + po.getOfficeCode() : po.getOfficeCode());
            // Tree names join the parent's path and this office's full name with "/", e.g.
            // "Head/Sales".
            office.setTreeNames(po.getTreeNames() + "/" + office.getFullName());
        } else {
            // Without a parent, the office is a root: its tree name is its own full name and no
            // parent codes are set.
            office.setTreeNames(office.getFullName());
        }
        if (true == isNewOffice) {
            // New offices are placed after all others in steps of 30, e.g. existing sorts 30, 60,
            // 90 give 120, and an empty table gives 30.
            office.setTreeSort(maxSort + 30);
            Extend extend = new Extend();
            // New offices carry extend value S1 "1".
            extend.setExtendS1("1");
            office.setExtend(extend);
            officeService.save(office);
        } else {
            officeService.update(office);
        }
        // The office code is read only after save or update, so a code set during saving is the
        // one used below.
        String officeCode = office.getOfficeCode();
        if (!StringUtils.isEmpty(empIds)) {
            // empIds is a comma-separated id list; each id gets a fresh Emp carrying only id,
            // office and department name, passed to empDao.update.
            String[] empList = empIds.split(",");
            for (String empId : empList) {
                Emp emp = new Emp();
                emp.setId(empId);
                emp.setOffice(office);
                emp.setDepartment(office.getOfficeName());
                empDao.update(emp);
            }
        }
        String loginCode = UserUtils.getUser().getLoginCode();
        //不是管理员则赋予权限
        if (!BusinessUtils.isSecAdmin(loginCode)) {
            if (!StringUtils.isEmpty(adminIds)) {
                String[] adminList = adminIds.split(",");
                List<UserDataScope> userDataScopes = new ArrayList<UserDataScope>();
                for (String adminName : adminList) {
                    UserDataScope userDataScope = new UserDataScope();
                    // Admins are named by login code; codes that resolve to no user are skipped.
                    User user = UserUtils.getByLoginCode(adminName);
                    if (user != null) {
                        userDataScope.setUserCode(user.getUserCode());
                        userDataScope.setCtrlData(officeCode);
                        userDataScope.setCtrlType("Office");
                        // Each grant is an "Office" data-scope row on this office's code with the
                        // AUTHORITY_HAVE permission.
                        userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
                        userDataScopes.add(userDataScope);
                    }
                }
                userDataScopeDao.insertBatch(userDataScopes);
            }
        }
    }

    /**
     * Rebuilds an office's membership and admin rights by clearing them and then running the add
     * path again.
     */
    @Override
    @Transactional(readOnly = false)
    public void executeUpdateInfo(Office office, String empIds, String adminIds, Boolean isNewOffice) {
        //将原部门人员移至默认部门
        String oldOfficeCode = office.getOfficeCode();
        // Every current member is moved to the configured default office first. Employees missing
        // from empIds therefore stay there after executeAddInfo re-adds the listed ones.
        updateToDefaultOffice(defaultOffice, oldOfficeCode);
        //非管理员时删除该部门的数据权限，由新增方法重新插入
        String userCode = UserUtils.getUser().getUserCode();
        // Here the check uses the current user's user code. Only for such callers are the office's
        // data-scope rows deleted, so executeAddInfo can insert the new set without keeping old
        // grants.
        if (!BusinessUtils.isSecAdmin(userCode)) {
            userDataScopeService.deleteByOfficeCode(office.getOfficeCode());
        }
        executeAddInfo(office, empIds, adminIds, isNewOffice);
    }

    /**
     * Registers a new employee from raw image bytes: uploads the image, has the face service
     * recognise it, stores a compressed or cropped copy, inserts the employee with the office's
     * devices, and re-stamps its auth mappings.
     */
    @Override
    @Transactional(readOnly = false)
    public ResponseInfo addFace(byte[] bytes, EmpDTO empDTO) throws IOException {
        String realName = empDTO.getRealName();
        String prefix;
        // The name has its last extension removed, e.g. "Zhang.San.jpg" gives "Zhang.San"; names
        // without a dot are kept whole.
        if (realName.contains(".")) {
            prefix = realName.substring(0, realName.lastIndexOf("."));
        } else {
            prefix = realName;
        }
        String officeCode = empDTO.getOfficeCode();
        if (StringUtils.isEmpty(officeCode)) {
            officeCode = defaultOffice;
        }
        Office office = officeService.get(officeCode);
        // An unknown office ends the request before any image is uploaded.
        if (null == office) {
            return new ResponseInfo(ResponseCode.DATA_NOT_EXISTS);
        }
        // 图像上传
        String newFileName = imageUtil.uploadImg(bytes, null);
        // resMap carries the stored file name back to the caller in the failure responses below.
        Map<String, String> resMap = new HashMap<String, String>();
        resMap.put("fileName", newFileName);
        Emp emp = new Emp();
        emp.setId(empDTO.getId());
        emp.setRealName(prefix);
        emp.setPhoneNumber(empDTO.getPhoneNumber());
        emp.setJob(empDTO.getTitle());
        emp.setRegisterTime(new Date());
        emp.setEmpType("1");
        emp.setFaceImageName(newFileName);
        emp.setInBlackList("0");
        emp.setOffice(office);
        emp.setDepartment(office.getOfficeName());
        emp.setActive("1");
        // The face is marked not yet valid ("0") until the face service accepts it further down.
        emp.setFaceExpireWork("0");
        emp.setStartDate(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
        emp.setStartTime("00:00:00");
        // Door permission runs from today 00:00:00 to the same calendar date
        // DEFAULT_DOOR_PERMISSION_TIME years later at 23:59:59.
        emp.setEndDate(DateUtils.formatDate(DateUtils.addYears(new Date(), DEFAULT_DOOR_PERMISSION_TIME), "yyyy-MM-dd"));
        emp.setEndTime("23:59:59");

        String result = "";
        Future<String> future = faceRecognizationService.recognizeFace(emp);
        try {
            // Blocks until the asynchronous recognition finishes. Interruption or a failed task
            // leaves result empty, which is answered with SAVE_FAILED.
            result = future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(result)) {
            return new ResponseInfo(ResponseCode.SAVE_FAILED, resMap);
        }
        JSONObject resultJson = JSON.parseObject(result);
        logger.info("resultJson {} ", resultJson);
        Integer auditStatus = resultJson.getInteger("status");
        // Status 0 means the service accepted the face; any other status is returned to the caller
        // as the response code, with the file name.
        if (auditStatus == 0) {
            JSONObject userInfo = resultJson.getJSONObject("data")
                    .getJSONObject("user");
            Integer faceId = userInfo.getInteger("faceID");
            String uId = userInfo.getString("uID");
            // The service must echo back this employee's id as uID; a different id is logged and
            // treated as a failed registration.
            if (emp.getId().equals(uId)) {
                try {
                    // 本地存储时保存压缩图像
                    if (storageType.equals(LOCAL_STORAGE)) {
                        ByteArrayInputStream fileStream = new ByteArrayInputStream(bytes);
                        // The stored name may carry a "?s=" suffix; only the part before it is
                        // used as the file name under /compress/.
                        String savePath = faceFileRegisterPath + "/compress/" + newFileName.split("\\?s=")[0];
                        // A "rect" object with exactly four keys (width, height, x, y) means a
                        // face box was returned, and the image is cropped around it with factor
                        // 2.3. Otherwise a half-size, half-quality thumbnail is written.
                        if (userInfo.containsKey(IMG_CUT) && userInfo.getJSONObject(IMG_CUT).size() == COORDINATE_SYSTEM) {
                            JSONObject rect = userInfo.getJSONObject(IMG_CUT);
                            imageUtil.rectImage(fileStream,
                                    rect.getInteger("width"),
                                    rect.getInteger("height"),
                                    rect.getInteger("x"),
                                    rect.getInteger("y"),
                                    2.3f, savePath);
                        } else {
                            Thumbnails.of(fileStream).scale(0.5).outputQuality(0.5).toFile(savePath);
                        }
                    }
                    emp.setFaceId(faceId);
                    emp.setFaceAuditStatus(auditStatus);
                    // 1 为人脸有效
                    emp.setFaceExpireWork("1");
                    // The new employee is authorised for every device of its office through
                    // insert, which rebuilds the access-control links from this list.
                    List<String> deviceIds = deviceService.getDeviceIdsByOfficeCode(officeCode);
                    emp.setAccessControls(deviceIds);
                    emp.setUpdateTime(new Date());
                    empService.insert(emp);

                    //当前更新有权限的设备群组
                    List<AuthMapping> authList = authMappingDao.getByEmp(emp.getId());
                    if (authList.size() > 0) {
                        // One timestamp is shared by all mappings updated in this pass.
                        String mis = DateUtils.getMillsSecondsDouble();
                        for (AuthMapping authMapping : authList) {
                            authMapping.setIsUpdFace(1);
                            authMapping.setUpdatedAt(mis);
                            authMappingDao.update(authMapping);
                            Device device = deviceService.findByDevId(authMapping.getDevId());
                            // Devices are notified only when the employee's status is "0"; this
                            // method itself never sets a status.
                            if (ObjectUtils.anyNotNull(device) && "0".equals(emp.getStatus())) {
                                redisUtils.setGroupString(authMapping.getDevId() + ":face-latest-ts", mis);
                                device.setLatestAuthTs(new BigDecimal(mis));
                                deviceService.update(device);
                            }
                        }
                    }
                    return new ResponseInfo(ResponseCode.SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure after the service accepted the face deletes that face by id
                    // before REGISTER_FAIL is returned, so the service does not keep a face with
                    // no stored employee.
                    faceRecognizationService.deleteFaceInfo(faceId);
                    return new ResponseInfo(ResponseCode.REGISTER_FAIL, resMap);
                }
            } else {
                logger.info("uid mismatch {}", uId);
                return new ResponseInfo(ResponseCode.REGISTER_FAIL, resMap);
            }
        } else {
            return new ResponseInfo(auditStatus, resMap);
        }
    }

    /**
     * Replaces an existing employee's face image: stores it, checks it with the face service,
     * upserts the feature, activates the employee and its user, and re-grants all device mappings.
     */
    @Override
    @Transactional(readOnly = false)
    public ResponseInfo updateFace(MultipartFile file, String id) {
        try {
            // 图像上传
            String newFileName = imageUtil.uploadImg(file.getBytes(), file);
            Emp emp = empService.get(id);
            if (null == emp) {
                // An unknown employee id returns UNREGISTER, after the upload has already stored
                // the file.
                return new ResponseInfo(ResponseCode.UNREGISTER);
            }
            // 存储压缩的图像
            String savePath = faceFileRegisterPath + "/compress/" + newFileName.split("\\?s=")[0];
            Thumbnails.of(file.getInputStream()).scale(0.5).outputQuality(0.5).toFile(savePath);
            //拿到并转换当前更新人脸用于注册验证的原图
            String filePath = imgPath + "/" + newFileName.replaceFirst("\\?s=1", "");
            String base64Image = ImageUtil.convertFileToBase64(filePath);
            String hasAuthorize = Global.getConfig("faceServerI.hasAuthorize");
            // Boolean.parseBoolean yields true only for "true", case-insensitive; anything else,
            // including a missing value, means no token is fetched.
            boolean hasAuthApi = Boolean.parseBoolean(hasAuthorize);
            String token = "";
            if (hasAuthApi) {
                token = faceServiceSupport.getToken();
            }
            //前置查重判断
            JSONObject hasObj = faceServiceSupport.regCheckFace("", "", base64Image);
            if (0 != hasObj.getInteger("status")) {
                return new ResponseInfo(ResponseCode.FACE_FETCH_FAIL, hasObj.getString("errMsg"));
            }
            JSONObject obj = faceServiceSupport.hasface(token, id, base64Image);
            JSONObject faceRectangle = obj.getJSONObject("data");
            int status = obj.getInteger("status");
            if (status != 0) {
                return new ResponseInfo(ResponseCode.FACE_FETCH_FAIL, obj.getString("errMsg"));
            }

            // A missing data object or an empty faceRectangle means no face was found in the
            // image.
            if (!ObjectUtils.anyNotNull(faceRectangle) || faceRectangle.getJSONObject("faceRectangle").isEmpty()) {
                return new ResponseInfo(ResponseCode.CW_FACE_IMG_NO_FACE, "no face");
            }



            Date date = new Date();
            emp.setUpdateTime(date);
            //发送请求做了人脸验证，更新表
            emp.setFaceImageName(newFileName);

            // The feature array is stored as its JSON text; the employee's existing feature row is
            // updated, or a new one is inserted when none exists.
            JSONArray array = faceRectangle.getJSONArray("feature");
            //更新特征值，没数据则插入到特征表
            EmpFaceFeature empFaceFeature = new EmpFaceFeature();
            empFaceFeature.setEmpId(id);
            EmpFaceFeature eff = empFaceFeatureDao.get(empFaceFeature);
            if (ObjectUtils.anyNotNull(eff)) {
                eff.setFaceFeature(array.toJSONString());
                empFaceFeatureDao.update(eff);
                emp.setEmpFaceFeature(eff);
            } else {
                empFaceFeature.setFaceFeature(array.toJSONString());
                empFaceFeatureDao.insert(empFaceFeature);
                emp.setEmpFaceFeature(empFaceFeature);
            }
            // The employee becomes status "0" here, before updAuthMapping runs, so that call
            // pushes fresh timestamps to the devices.
            emp.setStatus("0");
            empService.update(emp);
            //用户表更新人脸路径与状态
            User user = UserUtils.get(emp.getJobNumber());
            if (ObjectUtils.anyNotNull(user)) {
                user.setAvatar(newFileName);
                //更新用户状态为正式员工
                Extend extend = new Extend();
                // The user's extend S1 value "0" marks them as a regular employee, matching the
                // employee status.
                extend.setExtendS1("0");
                user.setExtend(extend);
                userExtraDao.update(user);
            }
            //更新设备与人员对照表
            updAuthMapping(emp);
            return new ResponseInfo(ResponseCode.SUCCESS);
        } catch (UnsupportedFormatException e) {
            return new ResponseInfo(ResponseCode.FILE_FORMAT_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            return new ResponseInfo(ResponseCode.FILE_UPLOAD_FAIL);
        }
    }


    @Override
    public List<Map<String, Object>> findByShowDeviceId(String deviceId) {
        return empDao.findByShowDeviceId(deviceId);
    }

    @Override
    public Long findEmployeeCountByOfficeCode(String officeCode) {
        return empDao.findEmployeeCountByOfficeCode(officeCode);
    }

    @Override
    public List<Emp> findEmployeesByOfficeCode(String officeCode) {
        return empDao.findEmployeesByOfficeCode(officeCode);
    }

    /**
     * 更新员工考勤信息
     *
     * @param checkRecords
     */
    @Override
    @Transactional(readOnly = false)
    public void updateOrInsertAttendance(CheckRecords checkRecords) {
        if (StringUtils.isEmpty(checkRecords.getUserId())) {
            return;
        }
        String userId = checkRecords.getUserId();

        Emp emp = this.get(userId);
        if (null == emp) {
            return;
        }
        //1 上班
        //2 下班
        int direction = checkRecords.getDirection();
        Date checkTime = checkRecords.getCheckTime();

        // The day key is the check time formatted as yyyy-MM-dd, so every event on the same date
        // finds the same row.
        String checkTimeDateStr = DateUtils.formatDate(checkTime, "yyyy-MM-dd");
        System.err.println(checkTimeDateStr);
        if (StringUtils.isEmpty(checkTimeDateStr)) {
            return;
        }
        //查询当前打卡时间对应的是否有考勤记录
        EmpAttendance empAttendance = empAttendanceDao.findByEmpAndDate(userId, checkTimeDateStr);
        if (null != empAttendance) {
            System.err.println("update attendance");
            //存在当前日期的考勤
            if (direction == 1) {
                //上班打卡
                //上班未打卡,直接赋值
                if (null == empAttendance.getCheckInTime()) {
                    // Only the first check-in of the day is kept; later check-ins leave it
                    // unchanged.
                    empAttendance.setCheckInTime(checkTime);
                }
            } else if (direction == 2) {
                //下班打卡,直接覆盖
                empAttendance.setCheckOutTime(checkTime);
            }
            if (null != empAttendance.getCheckInTime() && null != empAttendance.getCheckOutTime()) {
                Date cin = empAttendance.getCheckInTime();
                Date cout = empAttendance.getCheckOutTime();
                // Once both times exist, the work duration is their difference in minutes, e.g.
                // 09:00 in and 18:30 out gives 570.
                Integer diffMin = DateUtils.dateDiffMin(cin, cout);
                empAttendance.setWorkDuration(diffMin);
            }
            // 更新考勤记录
            empAttendanceDao.update(empAttendance);

        } else {
            // 插入新数据
            System.err.println("insert attendance");
            EmpAttendance ea = new EmpAttendance();

            // Formatting to whole seconds and parsing back drops the milliseconds of the check
            // time before it is stored.
            Date checkDate = DateUtils.parseStrToDate(DateUtils.formatDate(checkTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");

            if (direction == 1) {
                ea.setCheckInTime(checkDate);
            } else if (direction == 2) {
                ea.setCheckOutTime(checkDate);
            }
            ea.setIsNewRecord(true);
            ea.setEmpName(emp.getRealName());
            ea.setDateStr(checkTimeDateStr);
            ea.setRecordId(userId);
            // A new row starts with zero duration, since only one of the two times can be set by a
            // single event.
            ea.setWorkDuration(0);
            ea.setCreatedAt(new Date());
            ea.setUpdatedAt(new Date());
            empAttendanceDao.insert(ea);
        }

    }

    @Override
    public List<Map<String, Object>> findFaceIdByDeviceId(String deviceId) {
        return empDao.findFaceIdByDeviceId(deviceId);
    }

    @Override
    public Map<String, Object> findFaceInfoByFaceId(String faceId) {
        return empDao.findFaceInfoByFaceId(faceId);
    }

    /**
     * Returns the DAO used by the direct empDao calls in this class.
     */
    public EmpDao getEmpDao() {
        return empDao;
    }

    /**
     * Replaces the DAO used by the direct empDao calls in this class.
     */
    public void setEmpDao(EmpDao empDao) {
        this.empDao = empDao;
    }

    /**
     * Applies an authorisation change in three passes: revoke the removed devices, grant the added
     * ones, then re-stamp every device in the full list. An id present in both the delete and add
     * lists therefore ends up granted.
     */
    @Override
    public void handleAuth(List<String> delAccessControlIds, List<String> addAccessControlIds, List<String> accessControlIds, Emp emp) {
        // 删除对应的授权操作
        if (null != delAccessControlIds && delAccessControlIds.size() > 0) {
            for (String acId : delAccessControlIds) {
                authMapping(acId, emp, true);
            }
        }
        // 增加对应的授权操作
        if (null != addAccessControlIds && addAccessControlIds.size() > 0) {
            for (String acId : addAccessControlIds) {
                authMapping(acId, emp, false);
            }
        }
        //更新授权后的平板触发信息
        updMappingTs(accessControlIds, emp);
    }

    /**
     * Records one authorisation action for an employee against a device, tagged with the current
     * user's code; nothing is written when no device matches acId.
     */
    public void authHandle(String acId, String empId, int type) {
        AuthHandle authHandle = new AuthHandle();
        Device device = deviceService.findByDevId(acId);
        if (ObjectUtils.anyNotNull(device)) {
            authHandle.setModelId(empId);
            authHandle.setAuthDevId(device.getDeviceId());
            authHandle.setAction(type);
            authHandle.setUserCode(UserUtils.getUser().getUserCode());
            authHandle.setIsNewRecord(true);
            authHandleDao.insert(authHandle);
        }
    }

    /**
     * 更新与设备权限群组实时数据信息
     *
     * @param acId
     * @param emp
     */
    public void authMapping(String acId, Emp emp, boolean isDel) {
        AuthMapping authMapping = new AuthMapping();
        String empId = emp.getId();
        authMapping.setEmpId(empId);
        AuthMapping am = authMappingDao.getByEmpAndDev(acId, empId);
        //非正常状态的人员，时间戳为0
        String mis = DateUtils.getMillsSecondsDouble();
        // Employees whose status is not "0" get timestamp "0", which also blocks the pad
        // notification below because its check requires a value above zero.
        if (!"0".equals(emp.getStatus())) {
            mis = "0";
        }
        //有则更新，时间需重置，无则新加
        if (ObjectUtils.anyNotNull(am)) {
            // The existing row is re-pointed to acId and gets the new authorisation flag and
            // timestamp.
            am.setDevId(acId);
            authMapping.setIsUpdFace(1);
            am.setHasAuth(isDel ? 0 : 1);
            am.setUpdatedAt(mis);
            authMappingDao.update(am);
        } else {
            authMapping.setIsUpdFace(1);
            authMapping.setDevId(acId);
            authMapping.setHasAuth(isDel ? 0 : 1);
            authMapping.setIsNewRecord(true);
            authMapping.setUpdatedAt(mis);
            authMappingDao.insert(authMapping);
        }
        // 更新 Redis 设备最新触发时间
        List<Device> padList = accessControlDao.findPadByAcId(acId);
        for (Device device : padList) {
            if (ObjectUtils.anyNotNull(device) && Double.parseDouble(mis) > 0) {
                redisUtils.setGroupString(device.getDeviceId() + ":face-latest-ts", mis);
                device.setLatestAuthTs(new BigDecimal(mis));
                deviceService.update(device);
            }
        }
    }

    /**
     * 更新与设备群组更新时间
     *
     * @param accessControlIds
     * @param emp
     */
    public void updMappingTs(List<String> accessControlIds, Emp emp) {
        if (null != accessControlIds && accessControlIds.size() > 0) {
            // One timestamp is taken before the loop and used for every device. Unlike
            // authMapping, the employee status is not checked here.
            String mis = DateUtils.getMillsSecondsDouble();
            for (String acId : accessControlIds) {
                AuthMapping authMapping = new AuthMapping();
                String empId = emp.getId();
                authMapping.setEmpId(empId);
                AuthMapping am = authMappingDao.getByEmpAndDev(acId, empId);
                //有则更新，时间需重置，无则新加
                if (ObjectUtils.anyNotNull(am)) {
                    // An existing mapping keeps its hasAuth value; only the face-update flag and
                    // timestamp change.
                    am.setIsUpdFace(1);
                    am.setUpdatedAt(mis);
                    authMappingDao.update(am);
                } else {
                    authMapping.setIsUpdFace(1);
                    authMapping.setDevId(acId);
                    authMapping.setHasAuth(1);
                    authMapping.setIsNewRecord(true);
                    authMapping.setUpdatedAt(mis);
                    authMappingDao.insert(authMapping);
                }
                // 更新 Redis 设备最新触发时间
                List<Device> padList = accessControlDao.findPadByAcId(acId);
                for (Device device : padList) {
                    if (ObjectUtils.anyNotNull(device) && Double.parseDouble(mis) > 0) {
                        redisUtils.setGroupString(device.getDeviceId() + ":face-latest-ts", mis);
                        device.setLatestAuthTs(new BigDecimal(mis));
                        deviceService.update(device);
                    }
                }
            }
        }
    }

    /**
     * 人员新增、修改时候，建立设备与人员对应关系表
     *
     * @param emp
     */
    public void addAuthMapping(Emp emp) {
        String officeCode = emp.getOffice().getOfficeCode();
        if (!StringUtils.isNotEmpty(officeCode)) {
            return;
        }
        OfficeDevice officeDevice = new OfficeDevice();
        officeDevice.setOfficeId(officeCode);
        List<OfficeDevice> list = officeDeviceService.findList(officeDevice);
        if (list.size() > 0) {
            for (OfficeDevice od : list) {
                AuthMapping authMapping = new AuthMapping();
                String empId = emp.getId();
                authMapping.setEmpId(empId);
                authMapping.setIsUpdFace(1);
                authMapping.setDevId(od.getDeviceId());
                authMapping.setHasAuth(0);
                authMapping.setIsNewRecord(true);
                authMapping.setUpdatedAt("0");
                authMappingDao.insert(authMapping);
            }
        }
    }

    /**
     * 人员注册后全员对应授权
     *
     * @param emp
     */
    public void updAuthMapping(Emp emp) {
        // Grants every existing mapping of the employee; no new mapping rows are created.
        updAuthMapping(emp, 1);//所有人都有权限
    }

    /**
     * Revokes every existing mapping of the employee by setting hasAuth to 0; the rows themselves
     * stay.
     */
    public void delMappingByEmp(Emp emp) {
        updAuthMapping(emp, 0);//所有人都无权限
    }

    /**
     * 删除对应考勤机
     *
     * @param device
     */
    public void delMappingByDevice(Device device) {
        if (ObjectUtils.anyNotNull(device)) {
            authMappingDao.deleteByDevId(device.getDeviceId());
        }
    }

    /**
     * 更新该人员对应的全部设备权限
     *
     * @param emp
     */
    public void updAuthMapping(Emp emp, int hasAuth) {
        List<AuthMapping> list = authMappingDao.getByEmp(emp.getId());
        if (list.size() > 0) {
            String mis = DateUtils.getMillsSecondsDouble();
            for (AuthMapping am : list) {
                am.setUpdatedAt(mis);
                am.setHasAuth(hasAuth);
                am.setIsUpdFace(1);
                authMappingDao.update(am);
                // 获取触发的设备
                Device device = deviceService.findByDevId(am.getDevId());
                if (ObjectUtils.anyNotNull(device) && "0".equals(emp.getStatus())) {
                    redisUtils.setGroupString(am.getDevId() + ":face-latest-ts", mis);
                    device.setLatestAuthTs(new BigDecimal(mis));
                    deviceService.update(device);
                }
            }
        }
    }

    /**
     * 员工部门调整后改变权限
     *
     * @param office
     * @param hasAuth
     */
    public void updAuthMapping(Office office, int hasAuth) {
        if (ObjectUtils.anyNotNull(office)) {
            List<Emp> list = empService.findEmployeesByOfficeCode(office.getOfficeCode());
            for (Emp emp : list) {
                if (ObjectUtils.anyNotNull(emp)) {
                    updAuthMapping(emp, hasAuth);
                }
            }
        }

    }

    public void updAuthMappingAfterChangeOffice(Emp emp) {
    }

    /**
     * 注册
     *
     * @param user
     * @param emp
     */
    @Transactional(readOnly = false)
    public void reg(User user, Emp emp) {
        save(emp);
        userExtraDao.insert(user);
        //对应插入新的员工与门禁设备关系表
        OfficeDevice od = new OfficeDevice();
        od.setOfficeId(emp.getOffice().getOfficeCode());
        List<OfficeDevice> list = officeDeviceService.findList(od);
        // An office with no devices gives an empty list, which is still passed to insertBatch.
        List<EmpDevice> edList = Lists.newLinkedList();
        list.forEach(officeDevice -> {
            EmpDevice ed = new EmpDevice();
            ed.setDeviceId(officeDevice.getDeviceId());
            ed.setEmpId(emp.getId());
            edList.add(ed);
        });
        empDeviceDao.insertBatch(edList);
        addAuthMapping(emp);
    }

    /**
     * 注销 或 恢复
     *
     * @param emp
     * @param status
     */
    @Transactional(readOnly = false)
    public void updEmpStatus(Emp emp, String status) {
        System.err.println("emp job number-START");
        System.err.println(emp.getJobNumber());
        System.err.println("emp job number----END");
        User user = userExtraDao.findUserByLoginCode(emp.getJobNumber());
        Extend extend = new Extend();
        emp.setStatus(status);
        extend.setExtendS1(status);
        user.setExtend(extend);
        empDao.update(emp);
        userService.update(user);
    }

    /**
     * Changes the status, then with flag 1 adds role "001" for the user when they lack it, or with
     * flag 0 removes their roles. Any other flag changes only the status.
     */
    @Transactional(readOnly = false)
    public void updEmpStatus(Emp emp, String status, int userRoleFlag) {
        //修改状态
        this.updEmpStatus(emp, status);
        if (userRoleFlag == 1) {
            //添加用户角色
            UserRole userRole = new UserRole();
            // 如果没有查询到，则将角色设置为门禁用户
            userRole.setRoleCode("001");
            userRole.setUserCode(emp.getJobNumber());
            // The count check keeps the role from being inserted twice when the user already holds
            // it.
            long count = empUserRoleDao.findCount(userRole);
            if (count <= 0) {
                empUserRoleDao.insert(userRole);
            }
        } else if (userRoleFlag == 0) {
            //删除用户角色
            empUserRoleDao.delUserRoleByIds(new String[]{emp.getJobNumber()});
        }
    }

    /**
     * 初始化注册信息
     *
     * @param emp
     * @param u
     * @param o
     */
    public void regInit(Emp emp, User u, Office o) {
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        String userName = u.getLoginCode();
        u.setUserName(userName);
        String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
        // The submitted open id is DES-decoded with the configured login secret key before it is
        // stored.
        u.setWxOpenid(DesUtils.decode(u.getWxOpenid(), secretKey));
        u.setPassword(PwdUtils.encryptPassword(UUID.randomUUID().toString()));
        //用户 ID
        u.setLoginCode(userName + "_" + uuid.substring(0, 5));
        u.setIsNewRecord(true);
        u.setCorpCode("0");
        u.setCorpName("JeeSite");
        u.setUserType("persion");
        u.setMgrType("0");
        //用户状态（0正常 1删除 2停用）
        u.setStatus("0");
        u.setUserCode(u.getLoginCode());
        //添加用户状态
        Extend extend = new Extend();
        // Extend S1 "4" on the user matches employee status "4", meaning registered but not yet
        // verified.
        extend.setExtendS1("4");
        u.setExtend(extend);

        // An empty office code falls back to the configured default office, and the office must
        // exist, since its name is read below.
        if (!StringUtils.isNotEmpty(o.getOfficeCode())) {
            o.setOfficeCode(Global.getConfig("office.defaultOffice"));
        }
        Office office = officeDao.get(o);

        // The employee id is the full 32-character UUID whose first five characters also form the
        // login code suffix.
        emp.setId(uuid);
        emp.setNickName(userName);
        emp.setRealName(userName);
        emp.setJobNumber(u.getLoginCode());
        emp.setPhoneNumber(u.getMobile());
        emp.setIsNewRecord(true);
        emp.setEmpType("1");//员工状态 1,员工 0,访客
        emp.setStatus("4");//员工状态 4 注册未验证
        emp.setOffice(office);
        emp.setRegisterTime(new Date());
        emp.setDepartment(office.getOfficeName());
    }

    /**
     * faceReg
     *
     * @param emp
     * @return
     */
    public String faceReg(Emp emp) {
        String faceImage = emp.getBase64();
        if (StringUtils.isNotEmpty(faceImage)) {
            // Only the JPEG data-URL header is stripped; images with any other header are sent as
            // given.
            faceImage = faceImage.replaceAll("data:image/jpeg;base64,", "");//去掉头
            JSONObject faceResult = faceServiceSupport.hasface("", emp.getId(), faceImage);
            int status = faceResult.getInteger("status");
            JSONObject faceRectangle = faceResult.getJSONObject("data");
            String userName = emp.getRealName();
            if (status != 0) {
                return "抱歉，您的账号 " + userName + " 注册失败，" + faceResult.getString("errMsg");
            }
            if (!ObjectUtils.anyNotNull(faceRectangle) || faceRectangle.getJSONObject("faceRectangle").isEmpty()) {
                return "抱歉，您的账号 " + userName + " 注册失败，上传的头像未找到人脸！";
            }
            JSONObject json = imageUtil.base64ToStorage(faceImage, true);
            if (json.getBoolean("ok")) {
                String imgUrl = json.getString("imgUrl");
                emp.setFaceImageName(imgUrl);
                EmpFaceFeature empFaceFeature = new EmpFaceFeature();
                empFaceFeature.setEmpId(emp.getId());
                JSONArray array = faceRectangle.getJSONArray("feature");
                empFaceFeature.setFaceFeature(array.toJSONString());
                // A new feature row is always inserted here; there is no lookup for an existing
                // one.
                empFaceFeatureDao.insert(empFaceFeature);
                emp.setEmpFaceFeature(empFaceFeature);
            }
        }
        return "";
    }

    /**
     * 注册后变更用户状态
     *
     * @param emp
     * @param imgUrl
     * @param feature
     */
    public void faceUpdate(Emp emp, String imgUrl, String feature) {
        User findUser = new User();
        findUser.setLoginCode(emp.getJobNumber());
        User user = userService.getByLoginCode(findUser);
        user.setAvatar(imgUrl);
        // Status "4" marks a first registration and is kept; any other employee and user are moved
        // to STATUS_AVATAR_AUDIT to await review.
        if (!"4".equals(emp.getStatus())) {//如果是第一次注册,状态不变,如果平时更新人脸状态变为待校验
            Extend extend = new Extend();
            extend.setExtendS1(Emp.STATUS_AVATAR_AUDIT);
            user.setExtend(extend);
            emp.setStatus(Emp.STATUS_AVATAR_AUDIT);
        }
        userService.update(user);

        emp.setFaceImageName(imgUrl);
        EmpFaceFeature empFaceFeature = new EmpFaceFeature();
        empFaceFeature.setEmpId(emp.getId());
        // Upserts the feature: an existing row is overwritten, otherwise a new row is inserted.
        EmpFaceFeature eff = empFaceFeatureDao.get(empFaceFeature);
        if (ObjectUtils.anyNotNull(eff)) {
            eff.setFaceFeature(feature);
            empFaceFeatureDao.update(eff);
            emp.setEmpFaceFeature(eff);
        } else {
            empFaceFeature.setFaceFeature(feature);
            empFaceFeatureDao.insert(empFaceFeature);
            emp.setEmpFaceFeature(empFaceFeature);
        }
        empDao.update(emp);
    }

    /**
     * 重新获取人脸特征值
     *
     * @param emp
     * @return
     */
    public JSONObject reGetFeature(Emp emp) {
        JSONObject json = new JSONObject();
        try {
            JSONObject getJson = faceServiceSupport.getFeatureByLocal(emp.getFaceImageName(), emp.getId());
            int status = getJson.getInteger("status");
            String featureStr = "";
            if (0 == status) {
                featureStr = getJson.getString("feature");
            } else {
                return getJson;
            }
            EmpFaceFeature empFaceFeature = new EmpFaceFeature();
            empFaceFeature.setEmpId(emp.getId());
            EmpFaceFeature eff = empFaceFeatureDao.get(empFaceFeature);
            if (ObjectUtils.anyNotNull(eff)) {
                eff.setFaceFeature(featureStr);
                empFaceFeatureDao.update(eff);
                emp.setEmpFaceFeature(eff);
            } else {
                empFaceFeature.setFaceFeature(featureStr);
                empFaceFeatureDao.insert(empFaceFeature);
                emp.setEmpFaceFeature(empFaceFeature);
            }
            emp.setEmpFaceFeature(empFaceFeature);
        } catch (Exception e) {
            json.put("status", 500);
            json.put("errMsg", e.getMessage());
            return json;
        }
        json.put("status", 0);
        json.put("errMsg", "");
        return json;
    }


    /**
     * faceReg2
     *
     * @param emp
     * @return
     */
    public Emp faceReg2(Emp emp) {
        String faceImage = emp.getBase64();
        if (StringUtils.isNotEmpty(faceImage)) {
            faceImage = faceImage.replaceAll("data:image/jpeg;base64,", "");//去掉头
            JSONObject faceRectangle = faceServiceSupport.hasface("", emp.getId(), faceImage);
            int status = faceRectangle.getInteger("status");
            faceRectangle = faceRectangle.getJSONObject("data");
            // 未检测到人脸时不存图像，照片不变
            if (status != 0 || !ObjectUtils.anyNotNull(faceRectangle) || faceRectangle.getJSONObject("faceRectangle").isEmpty()) {
                return emp;
            }
            JSONObject json = imageUtil.base64ToStorage(faceImage, true);
            if (json.getBoolean("ok")) {
                String imgUrl = json.getString("imgUrl");
                emp.setFaceImageName(imgUrl);
                JSONArray array = faceRectangle.getJSONArray("feature");
                EmpFaceFeature empFaceFeature = new EmpFaceFeature();
                empFaceFeature.setEmpId(emp.getId());
                EmpFaceFeature eff = empFaceFeatureDao.get(empFaceFeature);
                if (ObjectUtils.anyNotNull(eff)) {
                    eff.setFaceFeature(array.toJSONString());
                    empFaceFeatureDao.update(eff);
                    emp.setEmpFaceFeature(eff);
                } else {
                    empFaceFeature.setFaceFeature(array.toJSONString());
                    empFaceFeatureDao.insert(empFaceFeature);
                    emp.setEmpFaceFeature(empFaceFeature);
                }
                empService.update(emp);
            }
        }
        return emp;
    }

    /**
     * Per-office employee counts, as rows returned by the DAO.
     */
    public List<Map<String, Object>> findCountByOffice() {
        return empDao.findCountByOffice();
    }

    /**
     * Passes the job number to the DAO and returns its long result.
     */
    public long delByJobNumber(String jobNumber) {
        return empDao.delByJobNumber(jobNumber);
    }

    /**
     * Passes the office code to the DAO's realDeleteByOffice and returns its long result.
     */
    public long realDeleteByOffice(String officeCode) {
        return empDao.realDeleteByOffice(officeCode);
    }

    /**
     * Passes the office code to the DAO's deleteByOffice and returns its long result.
     */
    public long deleteByOffice(String officeCode) {
        return empDao.deleteByOffice(officeCode);
    }

}
