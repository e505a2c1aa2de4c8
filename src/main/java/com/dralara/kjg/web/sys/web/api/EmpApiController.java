/*
 * Serves JSON endpoints under /api/v1/emp for registering an employee's face and for reading
 * employee and face data tied to a device. addEmp checks the bean-validation result and the
 * configured app id first. It then decodes the Base64 image and hands it, with a freshly generated
 * id, to EmpService. getEmpList takes today's face history for a device within the configured push
 * window and flags which of the device's employees appear in it. The two face lookups pass device
 * or face ids straight to EmpService and wrap the results.
 */
package com.dralara.kjg.web.sys.web.api;

import com.google.common.collect.Sets;
import com.jeesite.common.lang.DateUtils;
import com.dralara.kjg.web.sys.dto.EmpDTO;
import com.dralara.kjg.web.sys.entity.FaceHistory;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.FaceHistoryService;
import com.dralara.kjg.web.sys.web.BaseController;
import com.lenovo.nowgo.common.constant.ResponseCode;
import com.lenovo.nowgo.common.http.response.MyResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.coobird.thumbnailator.tasks.UnsupportedFormatException;

import org.apache.tomcat.util.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1/emp", produces = "application/json;charset=UTF-8")
public class EmpApiController extends BaseController {

    /**
     * Base for the avatar links built in getEmpList, which appends "/compress/" and then the
     * stored image name.
     */
    @Value("${faceFile.register.url}")
    private String faceImageUrl;

    /**
     * Time-of-day suffix joined to today's date with a space. It must form a string the history
     * query can compare, e.g. a value "08:00:00" gives "<today> 08:00:00" as the window start.
     */
    @Value("${biz.display.pushTime.begin}")
    private String beginPushTime;

    @Value("${biz.display.pushTime.finish}")
    private String finishPushTime;

    /**
     * Compared with the request's appId; any mismatch, including a null appId, rejects the request
     * with ILLEGAL_PARAMETER.
     */
    @Value("${faceServer.appId}")
    private String appId;

    @Autowired
    private DeviceService deviceService;
    @Autowired
    private EmpService empService;
    @Autowired
    private FaceHistoryService faceHistoryService;

    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    public MyResponse addEmp( @Validated @RequestBody EmpDTO empDTO, BindingResult br){
        // Only the first validation error's default message is returned to the caller.
        if(br.hasErrors()) {
            ObjectError error = br.getAllErrors().get(0);
            return outputError(ResponseCode.JSON_PARAMETER_NULL, error.getDefaultMessage());
        }

        if(!Objects.equals(empDTO.getAppId(), appId)){
            return output(ResponseCode.ILLEGAL_PARAMETER);
        }
        String base64Content = empDTO.getBase64Image();
        // Strips a data-URI prefix, e.g. "data:image/png;base64,AAAA" becomes "AAAA". Input
        // without the marker is decoded as is.
        if(base64Content.contains("base64,")){
            base64Content = base64Content.split("base64,")[1];
        }
        // A 36-character UUID minus its four hyphens gives a 32-character id. It is set on the DTO
        // before addFace so the service and the success response carry the same id.
        String empId = UUID.randomUUID().toString().replaceAll("-", "");
        empDTO.setId(empId);
        byte[] fileBytes = Base64.decodeBase64(base64Content);
        Integer code = null;
        try {
             code = empService.addFace(fileBytes, empDTO).getCode();
        } catch (UnsupportedFormatException e) {
            return output(ResponseCode.FILE_FORMAT_ERROR);
        } catch (IOException e) {
            return output(ResponseCode.FILE_UPLOAD_FAIL);
        }
        // Any non-success code from the service is passed through unchanged instead of the DTO.
        if(!Objects.equals(code, ResponseCode.SUCCESS)){
            return output(code);
        }
        return outputSuccess(empDTO);
    }


    @GetMapping("/emp/list")
    @ResponseBody
    public MyResponse getEmpList(String deviceId){
        // The push window is today's date plus the configured begin and finish times.
        String dateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        List<FaceHistory> faceHistories = faceHistoryService.findByShowDeviceId(deviceId, dateStr+" "+beginPushTime, dateStr+" "+finishPushTime);
        Set<String> empIds = Sets.newHashSet();
        if(null != faceHistories && faceHistories.size() > 0){
           // Histories without an employee map to an empty string, so the set can hold "".
           // Collecting to a set collapses repeated punches by the same employee.
           empIds =  faceHistories.stream().map(faceHistory -> {
                if(null != faceHistory.getEmp()){
                    return faceHistory.getEmp().getId();
                }
                return "";
            }).collect(Collectors.toSet());
        }
        List<Map<String, Object>> resultEmpList = empService.findByShowDeviceId(deviceId);
        // A null or empty result yields a success response with no data rather than an empty list.
        if(null != resultEmpList && resultEmpList.size() >= 1){
            String avatarUrl = faceImageUrl + "/compress/";
            for(Map<String, Object> emp: resultEmpList){
                emp.put("avatar", avatarUrl + "/" + emp.get("faceImageName"));
                // isPunch is true only when the employee's id appeared in today's windowed
                // history.
                emp.put("isPunch", empIds.contains(emp.get("id")));
                // The raw image name is dropped so only the built avatar URL is returned.
                emp.remove("faceImageName");
            }
            return outputSuccess(resultEmpList);
        }

        return outputSuccess();
    }
    @PostMapping(value = "/get-faceId", consumes = "application/json;charset=UTF-8")
    public MyResponse getFaceIdByDevice(@RequestParam String padId){
        if(null == padId){
            return output(ResponseCode.ILLEGAL_PARAMETER, "padId");
        }
        List<Map<String, Object>> faceMap = empService.findFaceIdByDeviceId(padId);
        return outputSuccess(faceMap);
    }

    @PostMapping(value = "/get-faceInfo", consumes = "application/json;charset=UTF-8")
    public MyResponse getFaceInfoByFaceIds(@RequestParam List<String> faceIds){
        if(null == faceIds || faceIds.isEmpty()){
            return output(ResponseCode.ILLEGAL_PARAMETER, "faceIds");
        }
        List<Map<String, Object>> faceMapList = new ArrayList<>();
        // One service call per id. Results keep the input order, and duplicate ids produce
        // duplicate entries.
        for(String faceId : faceIds){
            faceMapList.add(empService.findFaceInfoByFaceId(faceId));
        }
        return outputSuccess(faceMapList);
    }
}
