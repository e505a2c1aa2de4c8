/*
 * Serves the password-log list page and its paged data under the admin path, both behind the view
 * permission. The get method runs before each handler and loads a PasswordLog by id, and form
 * simply passes that record to the list view. listData starts from an empty filter. When
 * BusinessUtils.isSecAdmin accepts the current user, it narrows the query to the ids of devices
 * returned for that user. Any other user gets the log query with no device filter.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.BaseEntity;
import com.jeesite.common.entity.Page;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.PasswordLog;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.PasswordLogService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * (PasswordLog)表控制层
 */
@Controller
@RequestMapping("${adminPath}/sys/passwordLog")
public class PasswordLogController extends BaseController {
    /**
	 * 服务对象
     */
    @Autowired
    private PasswordLogService deviceLogService;
    
    /**
     * Used only in listData, to turn the current user's code into the device ids the secAdmin
     * filter is built from.
     */
    @Autowired
    private DeviceService deviceService;


    /**
	 * 获取显示
     */
    @ModelAttribute
    public PasswordLog get(String id, boolean isNewRecord) {
        return deviceLogService.get(id, isNewRecord);
    }

    @RequiresPermissions("sys:device-log:view")
    @RequestMapping("/list")
    public String form(PasswordLog deviceLog, Model model) {
        model.addAttribute("deviceLog",deviceLog);
        return "modules/sys/log/deviceLogList";
    }
    @RequiresPermissions("sys:device-log:view")
    @RequestMapping(value = "/listData")
    @ResponseBody
    public Page<PasswordLog> listData(HttpServletRequest request, HttpServletResponse response) {
        // The Page reads its paging and sort parameters from the request, so the same object sets
        // the query window and is also the response body.
        Page<PasswordLog> page = new Page<PasswordLog>(request, response);
        PasswordLog passwordlog = new PasswordLog();
        String userCode = UserUtils.getUser().getUserCode();
        Device device = new Device();
        if (BusinessUtils.isSecAdmin(userCode)) {
            // Maps each device to its id. The stream collector returns a list, not null, so the
            // size test on the next line decides the branch.
            List<String> deviceIds = deviceService.getDeviceListByUserCode(userCode).stream().map(BaseEntity::getId).collect(Collectors.toList());
            if (null != deviceIds && deviceIds.size() > 0){
                // The ids become an IN filter on the device, e.g. two devices give a two-element
                // array.
                device.setId_in(deviceIds.toArray(new String[deviceIds.size()]));
            } else {
                // 无设备的安全管理员得到空页，而不是全部设备的日志
                return page;
            }
            // The device filter is attached only in the secAdmin branch. For other users
            // passwordlog keeps no device and findPage returns logs across every device.
            passwordlog.setDevice(device);
        }
        return deviceLogService.findPage(page, passwordlog);
    }

}
