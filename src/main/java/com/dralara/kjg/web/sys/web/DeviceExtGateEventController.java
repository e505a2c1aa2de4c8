/*
 * Serves the gate-event pages and their JSON data, with Spring MVC handlers whose queries are
 * built on the jeesite SqlMap where-clause API. Before each handler, the model-attribute method
 * loads the event named by the request id (or a new one), and that instance is bound to the
 * handler's event parameter. listData then adds where-clauses in three steps: an optional gate
 * scope for security admins, an optional creation-time range, and a warn-level filter. Save and
 * delete require Shiro permissions and answer with jeesite's rendered result strings.
 */
package com.dralara.kjg.web.sys.web;

import com.beust.jcommander.internal.Lists;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.NumberUtils;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.dao.DeviceEventTypeDao;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.DeviceEventType;
import com.dralara.kjg.web.sys.entity.DeviceExtGateEvent;
import com.dralara.kjg.web.sys.service.DeviceExtGateEventService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "${adminPath}/sys/gateEvent")
public class DeviceExtGateEventController extends BaseController {

    @Autowired
    private DeviceExtGateEventService deviceExtGateEventService;

    @Autowired
    private DeviceEventTypeDao deviceEventTypeDao;

    @Autowired
    private DeviceDao deviceDao;

    /**
     * Runs before every handler in this controller; the entity it returns receives the request
     * parameters, so save and delete act on the stored record merged with the submitted fields.
     */
    @ModelAttribute
    public DeviceExtGateEvent get(String id, boolean isNewRecord) {
        return deviceExtGateEventService.get(id, isNewRecord);
    }

    @RequestMapping(value = {"list", ""})
    public String list(DeviceExtGateEvent deviceExtGateEvent, Model model) {
        model.addAttribute("deviceExtGateEvent", deviceExtGateEvent);
        // Event types are loaded with an empty filter, while devices are limited to type "gate";
        // the blank Device added below gives the page a bean to bind without touching the device
        // list.
        List<DeviceEventType> lists = deviceEventTypeDao.findList(new DeviceEventType());
        Device device = new Device();
        Device dev = new Device();
        dev.setDeviceType("gate");
        List<Device> devList = deviceDao.findList(dev);
        model.addAttribute("logTypes", lists);
        model.addAttribute("device", device);
        model.addAttribute("devices", devList);

        return "modules/sys/gateEvent/list";
    }

    /**
     * 查询列表数据
     *
     * @param deviceExtGateEvent
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("listData")
    @ResponseBody
    public Page<DeviceExtGateEvent> listData(DeviceExtGateEvent deviceExtGateEvent, HttpServletRequest request, HttpServletResponse response) {
        // Paging (page number, size, order) is read from the request by jeesite's Page
        // constructor, and findPage fills this page.
        deviceExtGateEvent.setPage(new Page<DeviceExtGateEvent>(request, response));
        String timePart = deviceExtGateEvent.getTimePart();
        String level = deviceExtGateEvent.getLevel();

        String userCode = UserUtils.getUser().getUserCode();
        // Security admins see only events from gates tied to their user code; the loop skips null
        // entries and collects each gate's device id into one IN clause on device_id.
        if (BusinessUtils.isSecAdmin(userCode)) {
            List<Device> list = deviceDao.findGatesByUserCode(userCode);
            List<String> ids = Lists.newArrayList();
            for (Device d: list) {
                if (ObjectUtils.anyNotNull(d)) {
                    ids.add(d.getDeviceId());
                }
            }
            deviceExtGateEvent.getSqlMap().getWhere().and("device_id", QueryType.IN, ids);
        }

        if(!StringUtils.isEmpty(timePart)) {
            // Expects "start ~ end"; for "A ~ B" this gives created_at >= A and created_at <= B +
            // " 23:59:59", so the whole end day is included. Input without " ~ " yields one
            // element, and times[1] then throws.
            String[] times = timePart.split(" ~ ");
            deviceExtGateEvent.getSqlMap().getWhere().andBracket("created_at", QueryType.LTE, times[1] + " 23:59:59", 1)
                    .and("created_at", QueryType.GTE, times[0], 2)
                    .endBracket(1);
        }

        // no level (or not a number) lists all events
        if ((NumberUtils.toInt(level) == 1)) {
            // NumberUtils.toInt gives 0 for null or non-numeric text, so only "1" and "2" choose a
            // narrow filter here and below.
            deviceExtGateEvent.getSqlMap().getWhere().and("warn_level", QueryType.EQ, "0").and("event_code", QueryType.EQ, "0004");
        } else if ((NumberUtils.toInt(level) == 2)) {
            deviceExtGateEvent.getSqlMap().getWhere().and("warn_level", QueryType.GT, "0");
        } else {
            // Default case: id > 0 AND ((warn_level = 0 AND event_code = 0004) OR warn_level <>
            // 0), i.e. the union of the level-1 and non-zero-level sets; the numeric arguments
            // pair each bracket with its endBracket.
            deviceExtGateEvent.getSqlMap().getWhere().andBracket("id", QueryType.GT, 0)
                    .andBracket("warn_level", QueryType.EQ, "0",1).and("event_code", QueryType.EQ, "0004").endBracket(2)
                    .orBracket("warn_level", QueryType.NE, "0",2).endBracket(3)
                    .endBracket(4);
        }

        return deviceExtGateEventService.findPage(deviceExtGateEvent);
    }

    /**
     * 查看，增加，编辑表单页面
     *
     * @param deviceExtGateEvent
     * @param model
     * @return
     */
    @RequestMapping(value = {"form"})
    public String form(DeviceExtGateEvent deviceExtGateEvent, Model model) {
        model.addAttribute("deviceExtGateEvent", deviceExtGateEvent);
        return "modules/sys/gateEvent/form";
    }

    /**
     * 保存数据
     *
     * @param deviceExtGateEvent
     * @return
     */
    @RequiresPermissions("sys:device:edit")
    @PostMapping(value = {"save"})
    @ResponseBody
    public String save(@Validated DeviceExtGateEvent deviceExtGateEvent) {
        deviceExtGateEventService.save(deviceExtGateEvent);
        return renderResult("true", text("保存设备日志成功！"));
    }

    /**
     * 删除数据
     *
     * @param deviceExtGateEvent
     * @return
     */
    @RequiresPermissions("sys:device:delete")
    @RequestMapping(value = {"delete"})
    @ResponseBody
    public String delete(DeviceExtGateEvent deviceExtGateEvent) {
        deviceExtGateEventService.delete(deviceExtGateEvent);
        return renderResult("true", text("删除设备日志成功！"));
    }

    @RequestMapping(value = "fetchData")
    @ResponseBody
    public Object fetchData(long id) {
        // The id parameter is not used; the service's fetchData decides which event is returned,
        // wrapped by outputData with code 0.
        DeviceExtGateEvent deg = deviceExtGateEventService.fetchData();
        return this.outputData(0, deg);
    }
}
