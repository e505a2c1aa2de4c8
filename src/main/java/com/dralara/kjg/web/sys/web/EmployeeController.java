/*
 * Spring MVC controller that manages employee records: it uploads and replaces face photos,
 * deletes employees, exports them, renders the edit form, pages the lists and saves edits. Every
 * handler that takes an Emp receives the object returned by the @ModelAttribute get method, with
 * request parameters then bound onto it, so form, save and delete work on the stored record merged
 * with the submitted fields. Secondary admins (BusinessUtils.isSecAdmin) are narrowed to the
 * office codes from userDataScopeService, either through filterByDataScope or through direct IN
 * conditions. Persistence, face registration and access-control authorization go through
 * EmpServiceSupport; this class builds query conditions and view data.
 */
package com.dralara.kjg.web.sys.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.CommonConsts;
import com.dralara.kjg.web.sys.dao.AuthHandleDao;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.dto.EmpDTO;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;
import com.dralara.kjg.web.sys.entity.ExtendRela;
import com.dralara.kjg.web.sys.entity.ExtendVal;
import com.dralara.kjg.web.sys.entity.Shift;
import com.dralara.kjg.web.sys.service.AccessControlService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpAccessControlService;
import com.dralara.kjg.web.sys.service.ExtendsPropertyService;
import com.dralara.kjg.web.sys.service.MyOfficeService;
import com.dralara.kjg.web.sys.service.ShiftService;
import com.dralara.kjg.web.sys.service.UserDataScopeService;
import com.dralara.kjg.web.sys.service.support.EmpServiceSupport;
import com.dralara.kjg.web.sys.utils.BackupUtils;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;
import com.lenovo.nowgo.common.constant.ResponseCode;
import com.lenovo.nowgo.common.http.response.MyResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.coobird.thumbnailator.tasks.UnsupportedFormatException;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
* 员工Controller
*/
@Controller
@RequestMapping("${adminPath}/sys/emp")
public class EmployeeController extends BaseController {
    private static final int COORDINATE_SYSTEM = 4;

    @Autowired
    private DeviceService deviceService;


    @Autowired
    private AccessControlService accessControlService;

    @Autowired
    private EmpAccessControlService empAccessControlService;

    @Autowired
    private EmpServiceSupport empService;

    @Autowired
    private ShiftService shiftService;

    @Autowired
    private MyOfficeService officeService;

    @Autowired
    private UserDataScopeService userDataScopeService;

    @Autowired
    private ExtendsPropertyService extendsPropertyService;

    @Autowired
    private BackupUtils backupUtils;

    /**
     * Parent office code used as the parent filter when form and the list page load the selectable
     * offices.
     */
    @Value("${office.topOffice}")
    private String topOffice;


    /**
     * Directory of compressed face images, handed to the Excel export only when photos are
     * requested.
     */
    @Value("${faceFile.register.compress}")
    private String faceFileRegisterCompressPath;

    @Value("${faceFile.register.path}")
    private String faceFileRegisterPath;

    @Value("${faceFile.register.url}")
    private String faceImageUrl;

    /**
     * Allowed image suffixes as one string; checkFaceFile does a containment test against it with
     * a lower-cased suffix that includes the dot, such as ".jpg".
     */
    @Value("${file.imageAllowSuffixes}")
    private String imageAllowSuffixes;

    @Autowired
    private UserExtraDao userExtraDao;

    /**
     * 考勤权限标识
     */
    public static final String ATTENDANCE_STATUS = "1";

    /**
     * 开门权限标识
     */
    public static final String OPEN_DOOR_STATUS = "1";

    @Autowired
    private UserDataScopeDao userDataScopeDao;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private AuthHandleDao authHandleDao;

    /**
     * @Description 增加比对照片信息
     */
    @RequiresPermissions("user")
    @RequestMapping(value = "/add-face")
    @ResponseBody
    public MyResponse addFace(@RequestParam(required = true, value = "face") MultipartFile file,
                              @RequestParam(required = false, value = "officeCode") String officeCode,
                              HttpServletRequest request) {
        // A null result means the file passed validation; any other value is the error response
        // and is returned unchanged.
        MyResponse myResponse = checkFaceFile(file);
        if (myResponse != null) {
            return myResponse;
        }
        // officeCode is optional in the mapping but required here, so an empty value is rejected
        // with ILLEGAL_PARAMETER naming the field.
        if (StringUtils.isEmpty(officeCode)) {
            return output(ResponseCode.ILLEGAL_PARAMETER, "officeCode");
        }

        EmpDTO empDTO = new EmpDTO();

        // 生成ID
        String empId = UUID.randomUUID().toString().replaceAll("-", "");

        // The id is a random UUID with hyphens removed, giving 32 hex characters, the same form
        // save gives new employees.
        empDTO.setId(empId);
        empDTO.setOfficeCode(officeCode);
        // 姓名默认取图片文件名
        empDTO.setRealName(file.getOriginalFilename());

        // The original file name is echoed back with the success result and with both failure
        // codes, so each result can be matched to its upload.
        Map<String, String> resMap = new HashMap<>();
        resMap.put("fileName", file.getOriginalFilename());
        Integer code;
        try {
            // Success returns inside the try with the service's code. The image-format exception
            // is caught before the general IOException, so a bad image reports FILE_FORMAT_ERROR
            // and other read failures report FILE_UPLOAD_FAIL.
            code = empService.addFace(file.getBytes(), empDTO).getCode();
            return output(code, "", resMap);
        } catch (UnsupportedFormatException e) {
            code = ResponseCode.FILE_FORMAT_ERROR;
        } catch (IOException e) {
            code = ResponseCode.FILE_UPLOAD_FAIL;
        }
        return output(code, "", resMap);
    }

    /**
     * 更新图片信息
     * @param file 人脸图片
     * @param id 员工id
     * @return 处理结果
     */
    @RequiresPermissions("user")
    @RequestMapping(value = "/update-face")
    @ResponseBody
    public MyResponse updateFace(@RequestParam(required = true, value = "face") MultipartFile file, @RequestParam(value = "id", required = true) String id) {
        MyResponse myResponse = checkFaceFile(file);
        if (myResponse != null) {
            return myResponse;
        }
        // Validates the file the same way as add-face, then lets the service replace the image for
        // the given employee id; only the service's code is returned.
        return output(empService.updateFace(file, id).getCode());
    }


    /**
     * Checks run in order and the first failure wins: missing or empty file gives
     * CW_FACE_IMG_NULL, a blank name gives FILE_NAME_ERROR, and a name without a dot or with a
     * suffix not in the allowed list gives FILE_FORMAT_ERROR.
     */
    private MyResponse checkFaceFile(MultipartFile file) {
        if (null == file || file.isEmpty()) {
            return output(ResponseCode.CW_FACE_IMG_NULL);
        } else {
            // 防止无后缀文件传入，文件名无法从后缀名解析
            String fileName = file.getOriginalFilename();
            if (StringUtils.isEmpty(fileName)) {
                return output(ResponseCode.FILE_NAME_ERROR);
            }

            Integer dotIndex = fileName.lastIndexOf(".");
            if (dotIndex < 0) {
                return output(ResponseCode.FILE_FORMAT_ERROR);
            }
            // The suffix runs from the last dot and keeps it, so "a.b.PNG" yields ".PNG", which is
            // lower-cased to ".png" before the containment test.
            String suffix = fileName.substring(dotIndex);
            if (StringUtils.isEmpty(suffix) || !imageAllowSuffixes.contains(suffix.toLowerCase())) {
                return output(ResponseCode.FILE_FORMAT_ERROR);
            }
            return null;
        }
    }

    /**
     * @Description 删除员工：非正常状态的员工按工号删除，否则逻辑删除员工并删除其门禁权限对应关系
     */
    @RequiresPermissions("sys:emp:delete")
    @RequestMapping(value = "/delete")
    @Transactional(readOnly = false)
    @ResponseBody
    public String delete(Emp emp) {

        // emp is the record loaded by the @ModelAttribute method, so it carries the stored status
        // and job number.
        if(null == emp){
            return renderResult("false", "员工不存在");
        }

        // Employees whose status is not "0" are removed by job number. For status "0" the steps
        // are a logical delete, removal of access-control mappings, disabling the login user and
        // an authorization update; under @Transactional a runtime exception rolls back these
        // database writes together.
        if(!"0".equals(emp.getStatus())){
            empService.delByJobNumber(emp.getJobNumber());
        }else{
            // 逻辑删除员工
            empService.delete(emp);

            // 通过员工Id，删除门禁权限对应关系
            empService.delMappingByEmp(emp);

            // 停用对应的登录用户
            User user = UserUtils.getByLoginCode(emp.getJobNumber());

            // With a single argument this is a null check: a job number with no matching login
            // user skips the status change.
            if(ObjectUtils.anyNotNull(user)) {
                // Status "1" is written through userExtraDao so only the login user's status
                // column changes.
                user.setStatus("1");
                userExtraDao.updateStatus(user);
            }

            // 更新授权对应关系
            empService.updAuthMapping(emp,0);
        }

        return renderResult("true", "删除员工成功");
    }


    /**
     * 功能描述: 根据前端查询条件导出数据
     */
    @RequiresPermissions("sys:emp:view")
    @RequestMapping(value = "exportData")
    @ResponseBody
    public String exportData(Emp emp, Boolean containPhoto, HttpServletResponse response){
        // The export always restricts to status "0", whatever status the request carried.
        emp.setStatus("0");

        String userCode = UserUtils.getUser().getUserCode();
        List<Emp> list = new ArrayList<>();

        // A name search becomes one bracketed OR of LIKE on real_name and department. realName is
        // then cleared so the term is applied only through this bracket.
        if(!StringUtils.isEmpty(emp.getRealName())){
            emp.getSqlMap().getWhere()
                    .andBracket("real_name",QueryType.LIKE,emp.getRealName())
                    .or("department", QueryType.LIKE, emp.getRealName()).endBracket();
            emp.setRealName(null);
        }

        // A secondary admin with no scoped offices exports an empty list, because list stays the
        // empty ArrayList. Other users export without an office restriction.
        if(BusinessUtils.isSecAdmin(userCode)) {
            List<String> officeCodes = userDataScopeService.getOfficeCodeByUserCode(userCode);
            if (officeCodes != null && officeCodes.size() > 0) {
                emp.getSqlMap().getWhere().and("office_code", QueryType.IN, officeCodes);
                list = empService.findList(emp);
            }
        } else {
            list = empService.findList(emp);
        }

        if (null != list && list.size() > 0) {
            for (Emp empData : list) {
                if (StringUtils.isNotBlank(empData.getFaceImageName())) {
                    // The regex needs the escaped "?". Everything from "?s=" on is dropped, so
                    // "a.jpg?s=12" exports as "a.jpg".
                    empData.setFaceImageName(empData.getFaceImageName().split("\\?s=")[0]);
                }
            }
        }

        // An empty map exports data only. The compress path entry lets the export also include the
        // photos.
        Map<String, String> filePathMap = Maps.newHashMap();
        if (containPhoto) {
            filePathMap.put("faceFile.register.compress", faceFileRegisterCompressPath);
        }

        backupUtils.exportToExcel("员工数据", filePathMap, list, Emp.class);
        // The response only reports that the export has started; the file is fetched later from
        // the message centre.
        return renderResult("true", "导出中，请稍候到消息中心进行下载");
    }

    @RequiresPermissions("sys:emp:view")
    @RequestMapping(value = "form")
    public String form(Emp emp, Model model) {
        // A request without an id gets a blank Emp with an empty Office and an empty extend list,
        // so the view can read them. An existing employee gets the custom property values of its
        // office.
        if (null == emp.getId()) {
            emp = new Emp();
            emp.setOffice(new Office());
            emp.setExtendRelaList(new ArrayList<>());
        }else {
            setExtendValue(emp);
        }
        String noShiftName = "无考勤";

        //考勤日期合法校验
        if(StringUtils.isEmpty(emp.getStartDate())){
            // An empty start date becomes "", and an empty end date defaults to today as
            // yyyy-MM-dd.
            emp.setStartDate("");
        }

        if(StringUtils.isEmpty(emp.getEndDate())){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            emp.setEndDate(sdf.format(date));
        }

        //开门日期合法校验

        if (StringUtils.isEmpty(emp.getStartTime())) {
            emp.setStartTime("");
        }

        if (StringUtils.isEmpty(emp.getEndTime())) {
            emp.setEndTime("");
        }

        //时间段的值
        if (CommonConsts.START_TIME_OF_DAY.getCode().equals(emp.getStartTime())
                && CommonConsts.END_TIME_OF_DAY.getCode().equals(emp.getEndTime())) {
            // timeRange "1" marks the whole-day setting: start and end equal the day's start and
            // end constants. Any other pair, including the empty defaults, gives "0".
            emp.setTimeRange("1");
        } else {
            emp.setTimeRange("0");
        }

        // The displayed shift is the next shift once its valid time has passed. For example, a
        // next shift valid from yesterday is shown instead of the current shiftType.
        String shiftType = emp.getShiftType();

        if (!StringUtils.isEmpty(emp.getNextShiftType())) {
            if (emp.getShiftValidTime().before(new Date())) {
                shiftType = emp.getNextShiftType();
            }
        }
        Shift shift = shiftService.get(shiftType);
        if (shift != null) {
            emp.setShiftName(shift.getShiftName());
        } else {
            // No matching shift, for example a null or unknown shiftType, shows the fixed
            // no-attendance label.
            emp.setShiftName(noShiftName);
        }

        model.addAttribute("emp", emp);
        // The shifts model attribute holds only the employee's office's shifts. allShiftList is a
        // JSON array of every shift with its office code, id and name.
        Shift shiftinfo = new Shift();
        Office officeInfo = new Office();
        officeInfo.setOfficeCode(emp.getOffice().getOfficeCode());
        shiftinfo.setOffice(officeInfo);
        List<Shift> shiftList = shiftService.findList(shiftinfo);
        model.addAttribute("shifts", shiftList);


        List<Map<String, Object>> shiftInfo = getShiftInfo();

        String allShiftList = JSON.toJSONString(shiftInfo);

        model.addAttribute("allShiftList", allShiftList);

        // Selectable offices are active (status "0") children of topOffice. A secondary admin also
        // gets an IN condition on the scoped office codes.
        Office office = new Office();
        office.setStatus("0");
        office.setParentCode(topOffice);

        // 必须先获取门禁
        String userCode = UserUtils.getUser().getUserCode();
        // A secondary admin sees only access controls of the scoped offices; everyone else sees
        // every access control.
        List<AccessControl> accessControlList = Lists.newLinkedList();
        if (BusinessUtils.isSecAdmin(userCode)) {
            List<String> officeCodes = userDataScopeService.getOfficeCodeByUserCode(UserUtils.getUser().getUserCode());
            office.getSqlMap().getWhere().and("office_code", QueryType.IN, officeCodes);
            accessControlList = accessControlService.getAccessControlsByOfficeCodes(officeCodes.toArray(new String[0]));
        } else {
            accessControlList = accessControlService.findList(new AccessControl());
        }

        List<Office> officeList = officeService.findList(office);
        model.addAttribute("officeList", officeList);

        // 获取员工对应的门禁权限（新员工还没有）
        EmpAccessControl empAccessControl = new EmpAccessControl();
        empAccessControl.setEmpId(emp.getId());
        // A new employee has no id and so no mappings; the query is skipped and an empty list
        // used.
        List<EmpAccessControl> empAccessControls = null == emp.getId() ? Lists.newArrayList() : empAccessControlService.findList(empAccessControl);


        // 考勤权限和开门权限
        List<Map<String, String>> attendanceInfo = Lists.newArrayList();
        List<Map<String, String>> openDoorInfo = Lists.newArrayList();

        List<Map<String, String>> assignAccessControlList = Lists.newLinkedList();

        // 门禁是否已分配给员工
        JSONObject assignAccessControlJson = new JSONObject();
        System.err.println(assignAccessControlJson);

        // Without any access controls the loop is skipped and all four view attributes stay empty.
        if (null != accessControlList && accessControlList.size() > 0 && null != empAccessControls) {
            // The id list drives the assigned test and the map gives each mapping's flags. If one
            // access control appears twice in the mappings, the later entry's flags win.
            List<String> empAccessControlList = empAccessControls.stream().map(EmpAccessControl::getAccessControlId).collect(Collectors.toList());

            Map<String, EmpAccessControl> empAccessControlMap = Maps.newLinkedHashMap();
            for (EmpAccessControl empAccessControl1 : empAccessControls) {
                empAccessControlMap.put(empAccessControl1.getAccessControlId(), empAccessControl1);
            }

            // Every access control is added to assignAccessControlList whether assigned or not.
            // assignAccessControlJson records "1" for assigned and "0" for unassigned, keyed by
            // access control id.
            for (AccessControl accessControl : accessControlList) {
                Map<String, String> tmpMap = Maps.newHashMap();
                String address = accessControl.getAddress();
                String accessControlId = accessControl.getAccessControlId();
                String accessControlName = accessControl.getAccessControlName();

                tmpMap.put("address", address);
                tmpMap.put("accessControlId", accessControlId);
                tmpMap.put("accessControlName", accessControlName);

                if (empAccessControlList.contains(accessControlId)) {
                    assignAccessControlJson.put(accessControlId, "1");
                    // 处理权限
                    Map<String, String> empAccessControlInfoMap = Maps.newHashMap();
                    // For assigned entries the accessControlName key carries the address value,
                    // while the id is the access control id.
                    empAccessControlInfoMap.put("accessControlName", address);
                    empAccessControlInfoMap.put("accessControlId", accessControlId);
                    // The two "1" flags sort the entry: both give attendance and open-door, only
                    // attendance gives attendance, only open-door gives open-door. With neither
                    // flag it appears in no list but is still marked "1" as assigned. In the both
                    // case the two lists share the same map instance.
                    if (ATTENDANCE_STATUS.equals(empAccessControlMap.get(accessControlId).getAttendanceStatus())
                            && OPEN_DOOR_STATUS.equals(empAccessControlMap.get(accessControlId).getOpenDoorStatus())) {
                        attendanceInfo.add(empAccessControlInfoMap);
                        openDoorInfo.add(empAccessControlInfoMap);
                    } else if (ATTENDANCE_STATUS.equals(empAccessControlMap.get(accessControlId).getAttendanceStatus())
                            && !OPEN_DOOR_STATUS.equals(empAccessControlMap.get(accessControlId).getOpenDoorStatus())) {
                        attendanceInfo.add(empAccessControlInfoMap);
                    } else if (!ATTENDANCE_STATUS.equals(empAccessControlMap.get(accessControlId).getAttendanceStatus())
                            && OPEN_DOOR_STATUS.equals(empAccessControlMap.get(accessControlId).getOpenDoorStatus())) {
                        openDoorInfo.add(empAccessControlInfoMap);
                    }
                } else {
                    assignAccessControlJson.put(accessControlId, "0");
                }
                assignAccessControlList.add(tmpMap);
            }

        }
        // 将2个权限加入data中
        String attendanceInfoData = JSON.toJSONString(attendanceInfo);
        String openDoorInfoData = JSON.toJSONString(openDoorInfo);

        model.addAttribute("attendanceInfoData", attendanceInfoData);
        model.addAttribute("openDoorInfoData", openDoorInfoData);
        model.addAttribute("assignAccessControlMap", assignAccessControlJson);

        // 已分配门禁
        JSONArray json = (JSONArray) JSONObject.toJSON(assignAccessControlList);
        model.addAttribute("assignAccessControlList", json);
        return "modules/sys/emp/form";
    }

    /**
     * @Desc 获取全部排班信息
     */
    public List<Map<String, Object>> getShiftInfo() {
        // Lists every shift across all offices with no filter; each entry holds officeCode,
        // shiftId and shiftName.
        List<Map<String, Object>> shiftMap = new ArrayList<>();

        List<Shift> shiftList = shiftService.findList(new Shift());

        for (Shift shift : shiftList) {
            Map<String, Object> map = new HashMap<>();
            map.put("officeCode", shift.getOffice().getOfficeCode());
            map.put("shiftId", shift.getId());
            map.put("shiftName", shift.getShiftName());
            shiftMap.add(map);
        }

        return shiftMap;
    }
    /**
     * Runs before each handler in this controller and supplies the Emp argument they bind request
     * parameters onto.
     */
    @ModelAttribute
    public Emp get(String id, boolean isNewRecord) {
        return empService.get(id, isNewRecord);
    }

    @RequiresPermissions("sys:emp:view")
    @GetMapping(value = "/list")
    public String index(Emp emp, Model model) {

        // Secondary admins choose from the offices in their data scope; everyone else chooses from
        // the children of topOffice.
        model.addAttribute("emp", emp);
        // 查询分组信息，二级管理员只查询其数据范围内的分组
        String userCode = UserUtils.getUser().getUserCode();
        List<Office> offices;
        if(BusinessUtils.isSecAdmin(userCode)) {
            offices = officeService.getOfficesByUserCode(userCode);
        }else{
            Office office = new Office();
            office.setParentCode(topOffice);
            offices = officeService.findList(office);
        }
        model.addAttribute("officeList", offices);
        return "modules/sys/emp/list";
    }

    /**
     * @Description 查询员工信息
     * @return 员工分页数据
     */
    @RequiresPermissions("user")
    @RequestMapping(value = "/listData")
    @ResponseBody
    public Page<Emp> listData(Emp emp,
                              @RequestParam(required = false, defaultValue = "1") String btnType,
                              @RequestParam(required = false, defaultValue = "") String officeCodes,
                              HttpServletRequest request,
                              HttpServletResponse response) {

        redisUtils.setDefaultString("hjjh","hkkejj");

        Emp findEmp = new Emp();
        Page<Emp> page = new Page<Emp>(request, response);
        // The query button resets paging to page 1, so a new search does not open on an old page
        // number.
        if (CommonConsts.BUTTON_TYPE_QUERY.getCode().equals(btnType)) {
            page.setPageNo(1);
        }

        List<String> officeCodeList = null;

        // Explicit codes arrive comma-separated, such as "A,B". Without them every office is
        // taken: status is blanked and the automatic status condition disabled, so inactive
        // offices are included too.
        if (StringUtils.isNotEmpty(officeCodes)) {
            officeCodeList = Arrays.asList(officeCodes.split(","));
        } else {
            Office findOffice = new Office();
            findOffice.setStatus("");
            findOffice.getSqlMap().getWhere().disableAutoAddStatusWhere();
            List<Office> offices = officeService.findList(findOffice);
            officeCodeList = offices.stream().map(Office::getOfficeCode).collect(Collectors.toList());
        }

        System.err.println(officeCodeList);
        System.err.println(officeCodeList.size());

        // A null list falls back to the current user's scoped office codes.
        if (!ObjectUtils.anyNotNull(officeCodeList)) {
            officeCodeList = userDataScopeService.getOfficeCodeByUserCode(UserUtils.getUser().getUserCode());
        }

        // Explicit codes are narrowed to the secondary admin's scope here, so passing other office
        // codes does not widen the result.
        officeCodeList = filterByDataScope(officeCodeList);

        // An empty code list returns the page without a query, so no office condition ever means
        // no rows rather than all rows.
        if (officeCodeList != null && officeCodeList.size() > 0) {
            findEmp.setOfficeCode_in(officeCodeList.toArray(new String[officeCodeList.size()]));
        } else {
            // 若分组不存在则直接返回
            return page;
        }

        // 模糊规则查询
        if (StringUtils.isNotEmpty(emp.getRealName())) {
            findEmp.getSqlMap().getWhere()
                    .andBracket("real_name",QueryType.LIKE,emp.getRealName())
                    .or("department", QueryType.LIKE, emp.getRealName()).endBracket();
        }

        // 未指定状态时只显示可以显示的数据
        if (StringUtils.isNotEmpty(emp.getStatus()) && Integer.valueOf(emp.getStatus()) >= 0) {
            // A non-negative status filters exactly. A missing or negative one, such as "-1",
            // disables the automatic status condition and matches the statuses in
            // Emp.STATUS_ABLE_SHOW.
            findEmp.setStatus(emp.getStatus());
        } else {
            findEmp.setStatus("");
            findEmp.getSqlMap().getWhere().disableAutoAddStatusWhere();
            findEmp.setStatus_in(Emp.STATUS_ABLE_SHOW);
        }

        UserUtils.getUser().getUserCode();

        // findPage runs the query with the paging and sort settings of the request-built page and
        // returns the filled page.
        page = empService.findPage(page, findEmp);
        List<Emp> empList = page.getList();
        page.setList(empList);

        return page;
    }

    @RequiresPermissions("sys:emp:edit")
    @PostMapping(value = "save")
    @ResponseBody
    @Transactional(readOnly = false)
    public String save(@Validated Emp emp, Model model,
                       @RequestParam(value = "accessControlIds", required = true) List<String> accessControlIds,
                       @RequestParam(value = "delAccessControlIds", required = true) List<String> delAccessControlIds,
                       @RequestParam(value = "addAccessControlIds", required = true) List<String> addAccessControlIds,
                       String extendVals,
                       String empAccessControlAttendanceAndOpenDoorInfo) {
        List<Map<String, String>> requestData = (List<Map<String, String>>)JSONArray.parse(empAccessControlAttendanceAndOpenDoorInfo);

        // Access control ids are set on the employee only when at least one is given.
        if (null != accessControlIds && accessControlIds.size() > 0) {
            emp.setAccessControls(accessControlIds);
        }

        // The department column copies the selected office's name, so renaming an office is not
        // reflected until the employee is saved again.
        Office office = emp.getOffice();
        if (office != null && !StringUtils.isEmpty(office.getOfficeCode())) {
            office = officeService.get(office.getOfficeCode());
            emp.setDepartment(office.getOfficeName());
        }

        // A next shift type of "0" means none and is stored as an empty string.
        if ("0".equals(emp.getNextShiftType())) {
            emp.setNextShiftType("");
        }

        Date date = new Date();
        // Only a changed shift type is checked. The valid time is compared with today's midnight,
        // so today 00:00 is accepted and any time yesterday is rejected.
        Emp originEmp = empService.get(emp.getId());
        if (null != originEmp && !Objects.equals(originEmp.getShiftType(), emp.getShiftType())) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (emp.getShiftValidTime().before(cal.getTime())) {
                return renderResult("false", "换班时间不能早于当前时间");
            }
        }

        emp.setUpdateTime(new Date());

        // A new record gets a registration time, an empty face image name, a job number and
        // nickname defaulting to the real name, and a fresh 32-character id. Every selected access
        // control counts as newly added.
        if (null == emp.getId()) {
            emp.setRegisterTime(new Date());
            emp.setFaceImageName("");
            if(StringUtils.isEmpty(emp.getJobNumber())){
                emp.setJobNumber(emp.getRealName());
            }
            emp.setNickName(emp.getRealName());
            emp.setId(UUID.randomUUID().toString().replaceAll("-",""));
            // The id is set by hand, so the new-record flag is what marks the save as an insert.
            emp.setIsNewRecord(true);
            addAccessControlIds = accessControlIds;
        }

        // Authorization changes for removed, added and current access controls are handled before
        // the employee and its mappings are saved.
        empService.handleAuth(delAccessControlIds, addAccessControlIds, accessControlIds, emp);

        empService.save(emp, accessControlIds);

        if(StringUtils.isNotEmpty(emp.getBase64())) {
            // When a base64 photo is sent, the face-registered employee returned by the service
            // replaces emp, and the success message reads its face feature.
            emp = empService.faceReg2(emp);
        }

        //处理员工自定义字段信息
        System.out.println("获取到的扩展属性值---------------------"+extendVals);
        // One trailing comma is dropped before parsing, so "[{...}]," parses as "[{...}]".
        boolean endsWithComma = extendVals.endsWith(",");
        JSONArray array = null;
        if (true ==endsWithComma){
         array = JSONArray.parseArray(extendVals.substring(0,extendVals.length()-1));
        }else {
             array = JSONArray.parseArray(extendVals);
        }
        // Each property value is an upsert keyed by employee id and property id. An existing value
        // gets a new update time; a new one gets create and update times. All values share the
        // date captured earlier in this request.
        for (int i=0 ;i<array.size();i++){
            //每循环一次在把值赋值一次
            ExtendVal extendVal = new ExtendVal();
            extendVal.setExtendedId(emp.getId());
            extendVal.setPropertyId(array.getJSONObject(i).getString("propertyId"));
            ExtendVal extendValPersist = extendsPropertyService.findExtendVal(extendVal);
            extendVal.setPropertyValue(array.getJSONObject(i).getString("propertyValue"));
            if(null != extendValPersist){
                extendVal.setUpdateTime(date);
                extendsPropertyService.updateExtendVal(extendVal);
            }else{
                extendVal.setCreateTime(date);
                extendVal.setUpdateTime(date);
                extendsPropertyService.saveExtendVal(extendVal);
            }
        }

        return renderResult("true", "保存员工'" + emp.getRealName() + "'信息成功"
                + (StringUtils.isNotEmpty(emp.getBase64()) && null == emp.getEmpFaceFeature() ? "，照片未保存：未检测到人脸" : ""));

    }

    /**
     * Loads the custom properties of the employee's office and attaches each one's stored value. A
     * missing value gets a blank ExtendVal holding only the property id, so every property has a
     * value object.
     */
    private void setExtendValue(Emp emp){
        ExtendRela extendRelaQuery = new ExtendRela();
        extendRelaQuery.setRelaId(emp.getOffice().getOfficeCode());

        List<ExtendRela> extendRelaList = extendsPropertyService.findList(extendRelaQuery);
        for (ExtendRela extendRela:extendRelaList){
            ExtendVal extendValQuery = new ExtendVal();
            extendValQuery.setPropertyId(extendRela.getId());
            extendValQuery.setExtendedId(emp.getId());
            ExtendVal extendVal = extendsPropertyService.findExtendVal(extendValQuery);
            if(null == extendVal){
                extendVal = new ExtendVal();
                extendVal.setPropertyId(extendRela.getId());
            }
            extendRela.setExtendVal(extendVal);
        }
        emp.setExtendRelaList(extendRelaList);
    }

    /**
     * 二级管理员只保留其数据范围内的分组
     */
    private List<String> filterByDataScope(List<String> officeCodeList) {
        // A null list, or a user who is not a secondary admin, passes through unchanged. A null
        // scope yields an empty list, which callers treat as no rows.
        String userCode = UserUtils.getUser().getUserCode();
        if (officeCodeList == null || !BusinessUtils.isSecAdmin(userCode)) {
            return officeCodeList;
        }
        List<String> scopeCodes = userDataScopeService.getOfficeCodeByUserCode(userCode);
        if (scopeCodes == null) {
            return new ArrayList<>();
        }
        // Keeps the requested order and drops codes outside the scope. For example, a request
        // [A,B,C] with scope [B,C,D] gives [B,C].
        return officeCodeList.stream().filter(scopeCodes::contains).collect(Collectors.toList());
    }

    @GetMapping(value = "/index")
    public String index(Model model) {
        return "modules/sys/emp/index";
    }

    @RequiresPermissions("user")
    @RequestMapping(value = "/treeData")
    @ResponseBody
    public Page<Emp> treeData(Emp emp,
                              @RequestParam(required = false, defaultValue = "1") String btnType,
                              @RequestParam(required = false, defaultValue = "") String officeCodes,
                              HttpServletRequest request,
                              HttpServletResponse response) {
        Emp findEmp = new Emp();
        Page<Emp> page = new Page<Emp>(request, response);

        // Sorting on a.real_name is rewritten to compare the GBK conversion, so "a.real_name desc"
        // becomes "CONVERT(a.real_name USING gbk) DESC". Any direction other than DESC becomes
        // ASC, and other sort columns pass through unchanged.
        String sortRule = page.getOrderBy();
        if (StringUtils.isNotEmpty(sortRule)) {
            String[] ruleResult = sortRule.split(" ");
            if("a.real_name".equals(ruleResult[0])) {
                // 排序方向只允许 ASC 或 DESC
                String direction = ruleResult.length > 1 && "DESC".equalsIgnoreCase(ruleResult[1]) ? "DESC" : "ASC";
                page.setOrderBy("CONVERT(" + ruleResult[0] + " USING gbk) " + direction);
            }
        }

        if (CommonConsts.BUTTON_TYPE_QUERY.getCode().equals(btnType)) {
            page.setPageNo(1);
        }

        List<String> officeCodeList = null;

        // Unlike listData, an empty officeCodes leaves the list null, so the fallback below uses
        // the user's scoped offices.
        if (StringUtils.isNotEmpty(officeCodes)) {
            officeCodeList = Arrays.asList(officeCodes.split(","));
        }

        if (!ObjectUtils.anyNotNull(officeCodeList)) {
            officeCodeList = userDataScopeService.getOfficeCodeByUserCode(UserUtils.getUser().getUserCode());
        }

        officeCodeList = filterByDataScope(officeCodeList);

        if (officeCodeList != null && officeCodeList.size() > 0) {
            findEmp.setOfficeCode_in(officeCodeList.toArray(new String[officeCodeList.size()]));
        } else {
            // 若分组不存在则直接返回
            return page;
        }

        // Type "0" means all types and adds no filter; any other value, including null, is copied
        // to the query.
        if (!"0".equals(emp.getEmpType())) {
            findEmp.setEmpType(emp.getEmpType());
        }

        // 模糊规则查询
        if (!StringUtils.isEmpty(emp.getRealName())) {
            findEmp.getSqlMap().getWhere()
                    .andBracket("real_name", QueryType.LIKE, emp.getRealName())
                    .or("department", QueryType.LIKE, emp.getRealName()).endBracket();
        }

        // The status is blanked and the automatic status condition disabled, so employees of every
        // status are returned.
        findEmp.setStatus("");
        findEmp.getSqlMap().getWhere().disableAutoAddStatusWhere();

        page = empService.findPage(page, findEmp);
        List<Emp> empList = page.getList();
        page.setList(empList);

        return page;
    }
}
