/*
 * Handles the admin pages for shifts. The list view gets a prepared shift-and-office string from
 * ShiftService. Saving takes a JSON map, persists it through the service, reloads the stored shift
 * with findByIda and replies with the rows from getDesignationShiftinfo. Deleting is refused while
 * any employee has this shift as nextShiftType. cancelShift only reads: it returns the stored rows
 * for a shift id and changes nothing.
 */
package com.dralara.kjg.web.sys.web;

import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.Shift;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.ShiftService;
import com.lenovo.nowgo.common.constant.ResponseCode;
import com.lenovo.nowgo.common.http.response.MyResponse;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${adminPath}/sys/shift")
public class ShiftController extends BaseController {

    @Value("${attendance.shift.defaultId}")
    private String shiftDefaultId;

    @Value("${office.topOffice}")
    private String topOffice;

    @Autowired
    private ShiftService shiftService;

    @Autowired
    private EmpService empService;

    /**
	 * 获取显示
     */
    @ModelAttribute
    public Shift get(String id, boolean isNewRecord) {
        return shiftService.get(id, isNewRecord);
    }

    @RequiresPermissions("sys:shift:view")
    @GetMapping(value = "/list")
    public String index(Model model) {
        String shiftAndOfficeInfo = shiftService.getShiftAndOfficeInfo();
        model.addAttribute("shiftAndOfficeInfo", shiftAndOfficeInfo);
        return "modules/sys/shift/list";
    }

    /**
	 *  保存与更新 数据
     *
     * @param map  班次相关参数
     * @return {@link MyResponse}
     */
    @RequiresPermissions("sys:shift:save")
    @PostMapping(value = "/save")
    @ResponseBody
    public MyResponse saveShiftInfo(@RequestBody Map<String, Object> map) {
        // A null body is answered with ILLEGAL_PARAMETER before the service is reached.
        if (null == map) {
            return output(ResponseCode.ILLEGAL_PARAMETER);
        }
        // A null result from saveShiftInfo is treated as rejected input. Otherwise the shift is
        // read back by id so the reply shows what was stored, not the submitted map.
        Shift shift = shiftService.saveShiftInfo(map);
        if (null != shift) {
            Shift savedShift = shiftService.findByIda(shift.getId());
            if (null != savedShift) {
                List<Map<String, Object>> shiftData = shiftService.getDesignationShiftinfo(savedShift);
                return outputSuccess(shiftData);
            }
        }
        return output(ResponseCode.ILLEGAL_PARAMETER);
    }

    @RequiresPermissions("sys:shift:save")
    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    @ResponseBody
    public String deleteShiftInfo(String id) {
        // Every outcome of this method is rendered with result "true", so the client can tell them
        // apart only by the message text.
        if (StringUtils.isEmpty(id)) {
            return renderResult("true", text("未获取到操作对象,请重新选择!"));
        }
        // The probe Emp carries only nextShiftType, so findList matches employees whose next shift
        // is this id. A single match is enough to block the delete.
        Emp emp = new Emp();
        emp.setNextShiftType(id);
        List<Emp> empList = empService.findList(emp);
        if (empList.size() > 0) {
            return renderResult("true", text("该班次有对应员工,无法删除!"));
        } else {
            // Delete gets a bare Shift that holds only the id.
            Shift hosShift = new Shift();
            hosShift.setId(id);
            shiftService.delete(hosShift);
            return renderResult("true", text("删除成功"));
        }
    }


    @RequestMapping(value = "/cancelShift")
    @ResponseBody
    public MyResponse cancelShiftInfo(@RequestBody Map<String, Object> map) {
        if (null != map) {
            // The id must arrive as a JSON string: a number here fails the String cast, and a
            // missing or blank id falls through to ILLEGAL_PARAMETER.
            String shiftId = (String) map.get("id");
            if (com.jeesite.common.lang.StringUtils.isNotBlank(shiftId)) {
                Shift shift = shiftService.findByIda(shiftId);
                if (null != shift) {
                    List<Map<String, Object>> shiftData = shiftService.getDesignationShiftinfo(shift);
                    return outputSuccess(shiftData);
                }
            }
        }
        return output(ResponseCode.ILLEGAL_PARAMETER);
    }

}
