/*
 * Serves the face-recognition history pages, their JSON page data and their Excel exports, split
 * into employee records (setFaceId_ne) and guest records (setFaceId_eq). The page handlers fill
 * device and department dropdowns with an entry labelled like defaultDepartment placed first, and
 * the data handlers fill a bound FaceHistory with conditions before querying FaceHistoryService.
 * Users for whom BusinessUtils.isSecAdmin is true are limited to the devices DeviceService lists
 * for their user code, while everyone else is not limited by device. getFaceHistoryCondition is
 * shared by the employee list data and the employee export; it changes the passed entity in place
 * and returns null when a security admin has no gates.
 */
package com.dralara.kjg.web.sys.web;

import com.google.common.collect.Maps;
import com.jeesite.common.entity.BaseEntity;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.DateUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.CommonConsts;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.FaceHistory;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.FaceHistoryService;
import com.dralara.kjg.web.sys.service.MyOfficeService;
import com.dralara.kjg.web.sys.utils.BackupUtils;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "${adminPath}/sys/face")
public class FaceController extends BaseController {

    @Value("${faceFile.register.path}")
    private String faceFileRegisterPath;
    /**
     * This path and the capture path below are handed to the Excel export in a map keyed by their
     * property names, but only when photos are requested.
     */
    @Value("${faceFile.register.compress}")
    private String faceFileRegisterCompressPath;
    @Value("${faceServer.capture.path}")
    private String faceFileCapturePath;
    /**
     * Parent office code whose direct child offices fill the department dropdown for users who are
     * not security admins.
     */
    @Value("${office.topOffice}")
    private String topOffice;
    @Autowired
    private FaceHistoryService faceHistoryService;
    @Autowired
    private DeviceService deviceService;
    @Autowired
    private MyOfficeService officeService;
    @Autowired
    private BackupUtils backupUtils;
    @Autowired
    private EmpService empService;

    /**
     * Department label that stands for no department filter; the same literal labels the first
     * dropdown entry in the list pages.
     */
    public static String defaultDepartment = "所有";

    /**
     * Runs before each handler here, and Spring binds the request parameters onto the FaceHistory
     * it returns. An empty id passes true as the second argument to the service, and any other id
     * passes false.
     */
    @ModelAttribute
    public FaceHistory get(String id, boolean isNewRecord) {
        if (StringUtils.isEmpty(id)) {
            return faceHistoryService.get(id, true);
        } else {
            return faceHistoryService.get(id, false);
        }
    }

    @RequiresPermissions("sys:face:view")
    @RequestMapping(value = {"/emp-face-list"})
    public String empFaceList(FaceHistory faceHistory, Model model) {

        String userCode = UserUtils.getUser().getUserCode();
        List<Office> officeList = null;
        List<Device> devices = null;
        // Security admins get only the offices and gates tied to their user code; other users get
        // the child offices of topOffice and every device.
        if (BusinessUtils.isSecAdmin(userCode)) {
            officeList = officeService.getOfficesByUserCode(userCode);
            devices = deviceService.getGateListByUserCode(userCode);
        } else {
            //获取所有设备和部门
            Office office = new Office();
            office.setParentCode(topOffice);
            officeList = officeService.findList(office);
            devices = deviceService.findList(new Device());
        }

        // An entry with an empty id is appended and the list is then reversed, so it comes first
        // and the rest come in reverse order: devices [A, B] become [all, B, A].
        Device device = new Device();
        device.setAddress("所有");
        device.setId("");
        devices.add(device);
        Collections.reverse(devices);

        // Department options are Emp objects that carry only a department name; they get the same
        // append-then-reverse treatment so the default label is first.
        List<Emp> empList = new ArrayList<Emp>();
        for (Office office : officeList) {
            Emp emp = new Emp();
            emp.setDepartment(office.getOfficeName());
            empList.add(emp);
        }
        Emp emp = new Emp();
        emp.setDepartment("所有");
        empList.add(emp);
        Collections.reverse(empList);

        model.addAttribute("devices", devices);
        model.addAttribute("department", empList);
        model.addAttribute("faceHistory", faceHistory);
        Emp currentEmp = null;
        // The selected employee is looked up only when the request bound one, otherwise the view
        // gets null.
        if (null != faceHistory.getEmp()) {
            currentEmp = empService.get(faceHistory.getEmp());
        }
        model.addAttribute("emp", currentEmp);

        return "modules/sys/face/empFaceList";
    }

    @RequiresPermissions("sys:face:view")
    @RequestMapping("/emp-face-list-data")
    @ResponseBody
    public Page<FaceHistory> empFaceListData(FaceHistory faceHistory, @RequestParam(required = false, defaultValue = "1")
            String btnType, HttpServletRequest request, HttpServletResponse response) {

        // The Page reads its paging parameters from the request.
        Page<FaceHistory> page = new Page<>(request, response);

        // When btnType matches the query button code, the search restarts at page 1 instead of
        // keeping the requested page.
        if (CommonConsts.BUTTON_TYPE_QUERY.getCode().equals(btnType)) {
            page.setPageNo(1);
        }

        FaceHistory fh = getFaceHistoryCondition(faceHistory);
        // Null means a security admin with no gates, so an empty page is returned without
        // querying.
        if (fh == null) {
            return page;
        }

        return faceHistoryService.findEmployeePage(page, fh);
    }

    /**
     * 员工照片有查询条件时构造员工ID或门禁位置列表条件
     *
     * @param faceHistory 查询实体条件
     * @return 关联查询条件
     */
    private FaceHistory getFaceHistoryCondition(FaceHistory faceHistory) {

        // An explicit employee id becomes an equality condition, and the name lookup below runs
        // only when that id is empty.
        if (null != faceHistory && null != faceHistory.getEmp() && !StringUtils.isEmpty(faceHistory.getEmp().getId())) {
            faceHistory.setEmpId_eq(faceHistory.getEmp().getId());
        }

        // 如果输入员工姓名则构造
        if (null != faceHistory && null != faceHistory.getEmp() && StringUtils.isEmpty(faceHistory.getEmp().getId())
                && !StringUtils.isEmpty(faceHistory.getEmp().getRealName())) {
            // 设置人员列表
            Emp emp = new Emp();
            emp.setRealName(faceHistory.getEmp().getRealName());
            // Employees are matched by name through findList, and all of their ids go into an IN
            // condition; two matches give empId_in of two ids.
            List<Emp> emps = empService.findList(emp);
            List<String> empIds = emps.stream().map(BaseEntity::getId).collect(Collectors.toList());

            // If no employee matches the name, a blank id stands in: an empty IN would filter nothing.
            String[] empIdArray = new String[empIds.size()];
            empIds.toArray(empIdArray);
            faceHistory.setEmpId_in(empIds.isEmpty() ? new String[] {""} : empIdArray);
        }

        // When the department equals the default label, the bound Emp is replaced with a blank
        // one; the id and name conditions survive because they were already set on faceHistory
        // itself.
        if (null != faceHistory.getEmp() && defaultDepartment.equals(faceHistory.getEmp().getDepartment())) {
            faceHistory.setEmp(new Emp());
        }
        // 查询员工的时候过滤访客照片
        faceHistory.setFaceId_ne();

        // 查询所有设备ID列表
        String userCode = UserUtils.getUser().getUserCode();
        // Security admins are limited to the ids of their gates, and with no gate the method
        // returns null so callers skip the query entirely.
        if (BusinessUtils.isSecAdmin(userCode)) {
            List<String> deviceIds = deviceService.getGateListByUserCode(userCode).stream()
                    .map(BaseEntity::getId).collect(Collectors.toList());

            if (null == deviceIds || deviceIds.size() <= 0) {
                return null;
            }

            faceHistory.setLocationId_in(deviceIds.toArray(new String[deviceIds.size()]));
        }

        return faceHistory;
    }

    @RequiresPermissions("sys:face:view")
    @GetMapping("/guest-face-list")
    public String guestFaceList(FaceHistory faceHistory, Model model) {
        String userCode = UserUtils.getUser().getUserCode();
        List<Device> devices = null;
        if (BusinessUtils.isSecAdmin(userCode)) {
            // Guest pages use getDeviceListByUserCode, while the employee pages use the gate list.
            devices = deviceService.getDeviceListByUserCode(userCode);
        } else {
            //获取所有设备
            devices = deviceService.findList(new Device());
        }
        Device device = new Device();
        device.setAddress("所有");
        device.setId("");
        devices.add(device);
        Collections.reverse(devices);
        model.addAttribute("faceHistory", faceHistory);
        model.addAttribute("devices", devices);
        return "modules/sys/face/guestFaceList";
    }

    @RequiresPermissions("sys:face:view")
    @RequestMapping("/guest-face-list-data")
    @ResponseBody
    public Page<FaceHistory> guestFaceListData(FaceHistory faceHistory, @RequestParam(required = false, defaultValue = "1")
            String btnType, HttpServletRequest request, HttpServletResponse response) {
        // Selects guest records, the opposite of the setFaceId_ne condition used for employees.
        faceHistory.setFaceId_eq();

        Page<FaceHistory> page = new Page<>(request, response);
        if (CommonConsts.BUTTON_TYPE_QUERY.getCode().equals(btnType)) {
            page.setPageNo(1);
        }
        // 获取当前操作用户
        String userCode = UserUtils.getUser().getUserCode();
        if (BusinessUtils.isSecAdmin(userCode)) {
            List<String> deviceIds = deviceService.getDeviceListByUserCode(userCode).stream()
                    .map(BaseEntity::getId).collect(Collectors.toList());
            // A security admin with no devices gets an empty page without a query.
            if (deviceIds == null || deviceIds.size() <= 0) {
                return page;
            }
            faceHistory.setLocationId_in(deviceIds.toArray(new String[deviceIds.size()]));
        }

        return faceHistoryService.findPage(page, faceHistory);
    }

    @RequiresPermissions("sys:face:view")
    @RequestMapping("/export-emp-data")
    @ResponseBody
    public String exportEmpData(FaceHistory faceHistory, Boolean containPhoto, HttpServletResponse response) {

        // Same conditions as the employee list; a null condition leaves the list empty, and an
        // empty workbook is still exported.
        FaceHistory fh = getFaceHistoryCondition(faceHistory);

        List<FaceHistory> list = new ArrayList<>();
        if (fh != null) {
            list = faceHistoryService.findList(fh);
        }

        String fileName = "员工记录数据" + DateUtils.getDate("yyyyMMddHHmmss") + ".xlsx";

        Map<String, String> filePathMap = Maps.newHashMap();
        // Boolean.TRUE.equals treats a missing containPhoto as false, leaving the map empty so no
        // photo paths reach the export.
        if (Boolean.TRUE.equals(containPhoto)) {
            filePathMap.put("faceFile.register.compress", faceFileRegisterCompressPath);
            filePathMap.put("faceServer.capture.path", faceFileCapturePath);
        }
        backupUtils.exportToExcel("员工记录数据", filePathMap, list, FaceHistory.class);

        // The same success result is returned whatever the list size, telling the user to fetch
        // the file from the message centre.
        return renderResult("true", "导出中，请稍候到消息中心进行下载");
    }

    @RequiresPermissions("sys:face:view")
    @RequestMapping("/export-emp-meeting-data")
    @ResponseBody
    public String exportEmpMeetingData(FaceHistory faceHistory, HttpServletResponse response) {

        // Only the employee id condition and the device scoping are applied here. Name and department
        // from getFaceHistoryCondition are not used for this export.
        if (null != faceHistory && null != faceHistory.getEmp() && !StringUtils.isEmpty(faceHistory.getEmp().getId())) {
            faceHistory.setEmpId_eq(faceHistory.getEmp().getId());
        }
        faceHistory.setFaceId_ne();
        // A security admin gets only the records of his own gates, as in the other employee views; with
        // no gate a blank id stands in and the export is empty (an empty IN would filter nothing).
        String userCode = UserUtils.getUser().getUserCode();
        if (BusinessUtils.isSecAdmin(userCode)) {
            String[] deviceIds = deviceService.getGateListByUserCode(userCode).stream().map(BaseEntity::getId).toArray(String[]::new);
            faceHistory.setLocationId_in(deviceIds.length > 0 ? deviceIds : new String[] {""});
        }

        // Records come from findDistinctEmpHistory rather than findList.
        List<FaceHistory> list = faceHistoryService.findDistinctEmpHistory(faceHistory);

        String fileName = "员工签到记录数据" + DateUtils.getDate("yyyyMMddHHmmss") + ".xlsx";

        Map<String, String> filePathMap = Maps.newHashMap();
        // Unlike the other exports, photo paths are always included here.
        filePathMap.put("faceFile.register.compress", faceFileRegisterCompressPath);
        filePathMap.put("faceServer.capture.path", faceFileCapturePath);
        backupUtils.exportToExcel("员工签到记录数据", filePathMap, list, FaceHistory.class);

        return renderResult("true", "导出中，请稍候到消息中心进行下载");
    }

    @RequiresPermissions("sys:face:view")
    @RequestMapping("/export-guest-data")
    @ResponseBody
    public String exportGuestData(FaceHistory faceHistory, Boolean containPhoto, HttpServletResponse response) {

        faceHistory.setFaceId_eq();
        String userCode = UserUtils.getUser().getUserCode();
        List<FaceHistory> list = new ArrayList<>();
        // A security admin with no devices keeps the empty list, and an empty workbook is still
        // exported; other users export every guest record matching the bound fields.
        if (BusinessUtils.isSecAdmin(userCode)) {

            List<String> deviceIds = deviceService.getDeviceListByUserCode(userCode).stream()
                    .map(BaseEntity::getId).collect(Collectors.toList());
            if (deviceIds != null && deviceIds.size() > 0) {
                faceHistory.setLocationId_in(deviceIds.toArray(new String[deviceIds.size()]));
                list = faceHistoryService.findList(faceHistory);
            }
        } else {
            list = faceHistoryService.findList(faceHistory);
        }

        String fileName = "访客记录数据" + DateUtils.getDate("yyyyMMddHHmmss") + ".xlsx";

        Map<String, String> filePathMap = Maps.newHashMap();
        if (Boolean.TRUE.equals(containPhoto)) {
            filePathMap.put("faceFile.register.compress", faceFileRegisterCompressPath);
            filePathMap.put("faceServer.capture.path", faceFileCapturePath);
        }
        backupUtils.exportToExcel("访客记录数据", filePathMap, list, FaceHistory.class);

        return renderResult("true", "导出中，请稍候到消息中心进行下载");
    }
}
