/*
 * Serves the admin pages and JSON endpoints that list, edit, delete and command devices of the
 * types pad, gate, gcu, icreader and codereader, and that upload and version pad and gcu install
 * packages. Each handler fills a Device query through its SqlMap where-clause, runs it through
 * DeviceDao or DeviceService, attaches per-type extension rows and computed online status, and
 * either puts the results into the Model for a named view or returns a Page or renderResult
 * string. Devices form a hierarchy of gate, gcu, pad and reader, and save records each child's
 * ancestry in parent_codes as comma-terminated IDs, which listData later matches to limit a scoped
 * admin to the gates they may see. Commands reach devices through remoteHanle and remoteConfig,
 * which write a CommandLog row, POST JSON to the configured mqtt HTTP server and record the reply
 * status in CommandReturnLog. The controller holds only injected DAOs, services and configuration
 * values, so no request state is shared between calls.
 */
package com.dralara.kjg.web.sys.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.jeesite.common.config.Global;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.NumberUtils;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.AccessControlDao;
import com.dralara.kjg.web.sys.dao.AccessControlGroupDao;
import com.dralara.kjg.web.sys.dao.AccessControlGroupDetailDao;
import com.dralara.kjg.web.sys.dao.AuthMappingDao;
import com.dralara.kjg.web.sys.dao.CommandLogDao;
import com.dralara.kjg.web.sys.dao.CommandReturnLogDao;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.dao.DeviceEventTypeDao;
import com.dralara.kjg.web.sys.dao.DeviceExtCodeReaderDao;
import com.dralara.kjg.web.sys.dao.DeviceExtDao;
import com.dralara.kjg.web.sys.dao.DeviceExtGateDao;
import com.dralara.kjg.web.sys.dao.DeviceExtGcuDao;
import com.dralara.kjg.web.sys.dao.DeviceExtIcReaderDao;
import com.dralara.kjg.web.sys.dao.DevicePackageVersionDao;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.AccessControlGroup;
import com.dralara.kjg.web.sys.entity.AccessControlGroupDetail;
import com.dralara.kjg.web.sys.entity.AuthMapping;
import com.dralara.kjg.web.sys.entity.CommandLog;
import com.dralara.kjg.web.sys.entity.CommandReturnLog;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.DeviceEventType;
import com.dralara.kjg.web.sys.entity.DeviceExt;
import com.dralara.kjg.web.sys.entity.DeviceExtCodeReader;
import com.dralara.kjg.web.sys.entity.DeviceExtGate;
import com.dralara.kjg.web.sys.entity.DeviceExtGcu;
import com.dralara.kjg.web.sys.entity.DeviceExtIcReader;
import com.dralara.kjg.web.sys.entity.DevicePackageVersion;
import com.dralara.kjg.web.sys.entity.OfficeAccessControl;
import com.dralara.kjg.web.sys.service.DevicePackageVersionService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.OfficeAccessControlService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;
import com.lenovo.nowgo.common.constant.ResponseCode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.util.DigestUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value = "${adminPath}/sys/device")
public class DeviceController extends BaseController {

    /**
     * Office code used by form as the parent code when listing the offices a device can be
     * assigned to.
     */
    @Value("${office.topOffice}")
    private String topOffice;
    @Autowired
    private DeviceService deviceService;

    @Autowired
    private OfficeService officeService;

    @Autowired
    private OfficeAccessControlService officeAccessControlService;
    @Autowired
    private DeviceExtDao deviceExtDao;
    @Autowired
    private DeviceExtGateDao deviceExtGateDao;
    @Autowired
    private DeviceExtGcuDao deviceExtGcuDao;
    @Autowired
    private DeviceExtIcReaderDao deviceExtIcReaderDao;
    @Autowired
    private DeviceExtCodeReaderDao deviceExtCodeReaderDao;
    @Autowired
    private DeviceDao deviceDao;
    @Autowired
    private AuthMappingDao authMappingDao;
    @Autowired
    private AccessControlGroupDetailDao accessControlGroupDetailDao;
    @Autowired
    private AccessControlGroupDao accessControlGroupDao;
    @Autowired
    private DeviceEventTypeDao deviceEventTypeDao;
    @Autowired
    private DevicePackageVersionDao devicePackageVersionDao;
    /**
     * Base directory for uploaded pad packages; upload uses it for every type other than 2.
     */
    @Value("${device.apk.uploadPath}")
    private String apkUploadPath;
    /**
     * Base directory for uploaded gcu packages; upload uses it when the type is 2.
     */
    @Value("${device.gcu.uploadPath}")
    private String gcuUploadPath;
    @Autowired
    private CommandLogDao commandLogDao;
    @Autowired
    private CommandReturnLogDao commandReturnLogDao;
    @Autowired
    private DevicePackageVersionService devicePackageVersionService;
    @Autowired
    private UserDataScopeDao userDataScopeDao;
    @Autowired
    private AccessControlDao accessControlDao;
    /**
     * Used to drop a gate's per-device keys on delete and to set its face-latest-ts key on sync.
     */
    @Autowired
    private RedisUtils redisUtils;

    /**
     * 通过编号获取设备
     */
    @ModelAttribute
    public Device get(String id, boolean isNewRecord) {
        // Spring runs this @ModelAttribute method before each handler, so a Device parameter
        // starts from whatever deviceService.get returns for the request's id and isNewRecord, and
        // request parameters are then bound onto it.
        return deviceService.get(id, isNewRecord);
    }
    /**
     *
     * PAD设备列表页
     */
    @RequiresPermissions("sys:device:view")
    @RequestMapping("/list")
    public String index(Device device, Model model) {
        // The pad list page always queries pads, whatever deviceType the request carried; the data
        // itself is loaded later through listData.
        device.setDeviceType("pad");
        model.addAttribute("device", device);
        return "modules/sys/device/list";
    }
    /**
     *
     * 门闸机页
     */
    @RequiresPermissions("sys:device:view")
    @RequestMapping(value = "/gate/list", method = RequestMethod.GET, produces = "text/html;charset=UTF-8")
    public String gateList(Device device, @RequestParam(required = false) String ableFlush, @RequestParam(required = false) String flushSec, Model model) {
        // Builds the gate list on the server in three stages: the set of gate IDs the user may
        // see, an optional group or area narrowing, then status and name filters, after which each
        // gate's status is recomputed and written back.
        device.setDeviceType("gate");
        String userCode = UserUtils.getUser().getUserCode();
        List<String> devices = Lists.newArrayList();
        List<String> devIds = Lists.newArrayList();
        // A scoped admin sees only gates bound to access control rows of the offices in their
        // Office-type data scopes; ctrlData of each scope is taken as an office code.
        if(BusinessUtils.isSecAdmin(userCode)){
            UserDataScope uds = new UserDataScope();
            uds.setUserCode(userCode);
            uds.setCtrlType("Office");
            List<UserDataScope> userDataScopes =  userDataScopeDao.findList(uds);
            List<String> offices = userDataScopes.stream().map(userDataScope -> userDataScope.getCtrlData()).collect(Collectors.toList());
            AccessControl ac = new AccessControl();
            // With no Office scopes, no office filter is added, so every access control row is
            // read.
            if(offices.size() >0) {
              ac.getSqlMap().getWhere().and("office_code", QueryType.IN, offices);
            }
            List<AccessControl> acLists = accessControlDao.findList(ac);
                for(AccessControl accessControl:acLists) {
                    String deviceId = accessControl.getDeviceId();
                    if(StringUtils.isNotEmpty(deviceId)) {
                        devIds.add(deviceId);
                    }
                }
        }else{
            // Other users get the device ID of every access control row that has one.
            AccessControl ac = new AccessControl();
            List<AccessControl> acLists = accessControlDao.findList(ac);
            for(AccessControl accessControl:acLists) {
                String deviceId = accessControl.getDeviceId();
                if(StringUtils.isNotEmpty(deviceId)) {
                    devIds.add(deviceId);
                }
            }
        }

        // A group code or an area other than "top" triggers narrowing; when both are given, the
        // group code wins and the area is ignored.
        if(StringUtils.isNotEmpty(device.getGroupCode())||(StringUtils.isNotEmpty(device.getArea())&&!"top".equals(device.getArea()))) {
                AccessControlGroupDetail accessControlGroupDetail = new AccessControlGroupDetail();
                if(StringUtils.isNotEmpty(device.getGroupCode())) {
                    accessControlGroupDetail.setGroupCode(device.getGroupCode());
                }else {
                    AccessControlGroup acg = new AccessControlGroup();
                    acg.setArea(device.getArea());
                    // Every group in the area is looked up and the detail rows are limited to
                    // those group codes; if the area has no groups, no group filter is added and
                    // all detail rows are read.
                    List<AccessControlGroup> lists = accessControlGroupDao.findList(acg);
                    List<String> codes = Lists.newArrayList();
                    lists.forEach(group->{
                        codes.add(group.getGroupCode());
                    });
                    if(codes.size()>0){
                        accessControlGroupDetail.getSqlMap().getWhere().and("group_code",QueryType.IN,codes);
                    }
                }
                List<AccessControlGroupDetail> list = accessControlGroupDetailDao.findList(accessControlGroupDetail);
                for(AccessControlGroupDetail ad:list) {
                    // A gate is kept only if it is already in devIds, so group or area narrowing
                    // can shrink the user's visible set but never add to it.
                    if(ObjectUtils.anyNotNull(ad.getAccessControl())&&devIds.contains(ad.getAccessControl().getDeviceId())) {
                        devices.add(ad.getAccessControl().getDeviceId());
                    }
                }
            // An empty ID list is replaced by a single empty string so the IN clause still has a
            // value and matches only a device_id equal to "".
            device.getSqlMap().getWhere().and("device_id", QueryType.IN, devices.size()>0?devices:new String[] {""});
        }else {
            device.getSqlMap().getWhere().and("device_id", QueryType.IN, devIds.size()>0?devIds:new String[] {""});
        }
        if (StringUtils.isNotEmpty((device.getDeviceName()))) {
            device.getSqlMap().getWhere().and("device_name", QueryType.LIKE, "%" + device.getDeviceName() + "%");
        }
        String devStatus = device.getDevStatus();
        // A non-empty status must parse as an integer; only values of 0 or more act as a filter.
        if (StringUtils.isNotEmpty(devStatus)&& Integer.valueOf(devStatus)>=0) {
            // Filtering by the error status also returns not-authorised gates, so both show under
            // the same filter.
            if(devStatus.equals(Device.DEV_STATUS_ERROR)){
                device.getSqlMap().getWhere().and("dev_status", QueryType.IN, new String[]{devStatus,Device.DEV_STATUS_NOT_AUTH});
            }else{
                device.getSqlMap().getWhere().and("dev_status", QueryType.EQ, devStatus);
            }

        }else {
            // Without a usable status filter, rows with a null status or a status above -1 are
            // returned, which leaves out rows marked with negative codes.
            device.getSqlMap().getWhere().andBracket("dev_status", QueryType.IS_NULL,null,1).or("dev_status", QueryType.GT, "-1",2).endBracket(2);
        }
        System.err.println(device.getSqlMap().getWhere());
        List<Device> devs = deviceDao.findList(device);
        device.setDevStatus(devStatus);
        // The status stored for each gate is rebuilt from its pads: isOnline becomes true if any
        // pad is normal after bindOnlineAndSynced, and isAuthed if any pad is not in the
        // not-authorised state.
        devs.stream().forEach(dev ->{
            Device pad = dev.getPad();
            boolean isOnline = false;
            boolean isAuthed = false;
            DeviceExtGate deg = new DeviceExtGate();
            deg.setDeviceId(dev.getDeviceId());
            DeviceExtGate deviceExtGate = deviceExtGateDao.get(deg);
            dev.setDeviceExtGate(deviceExtGate);
            // Pads are found by running the query object returned by getPad on the gate; a gate
            // with no pads ends up not authorised, because isAuthed stays false.
            List<Device> pads = deviceDao.findList(pad);
            for(Device p:pads) {
                deviceService.bindOnlineAndSynced(p);
                if(!isOnline&&Device.DEV_STATUS_NORMAL.equals(p.getDevStatus())) {
                    isOnline = true;
                }
                if(!Device.DEV_STATUS_NOT_AUTH.equals(p.getDevStatus())) {
                    isAuthed = true;
                }
            }
            // Online or offline is applied only when the gate is not stored as not authorised; for
            // example, a stored not-authorised gate with one normal pad keeps that state here and
            // is turned normal by the isAuthed branch below.
            if(isOnline) {
                if(!Device.DEV_STATUS_NOT_AUTH.equals(dev.getDevStatus())) {
                    dev.setDevStatus(Device.DEV_STATUS_NORMAL);
                }
            }else {
                if(!Device.DEV_STATUS_NOT_AUTH.equals(dev.getDevStatus())) {
                    dev.setDevStatus(Device.DEV_STATUS_OFFLINE);
                }
            }

            // Authorisation overrides the online result: no authorised pad forces not authorised,
            // and an authorised pad clears a stored not-authorised state to normal.
            if(!isAuthed) {
                dev.setDevStatus(Device.DEV_STATUS_NOT_AUTH);
            }else {
                if(dev.getDevStatus().equals(Device.DEV_STATUS_NOT_AUTH)) {
                    dev.setDevStatus(Device.DEV_STATUS_NORMAL);
                }else {
                    dev.setDevStatus(dev.getDevStatus());
                }
            }

            // A gate extension whose devErr is set and is either non-numeric or non-zero marks the
            // gate as in error, but only when it is neither offline nor not authorised; devErr "0"
            // leaves the status alone, while "5" or "E3" sets error.
            if(ObjectUtils.anyNotNull(deviceExtGate)&&StringUtils.isNotEmpty(deviceExtGate.getDevErr())&&((!StringUtils.isNumeric(deviceExtGate.getDevErr())||(Integer.valueOf(deviceExtGate.getDevErr())!=0))&&(!dev.getDevStatus().equals(Device.DEV_STATUS_OFFLINE)&&!dev.getDevStatus().equals(Device.DEV_STATUS_NOT_AUTH)))) {
                dev.setDevStatus(Device.DEV_STATUS_ERROR);
            }
            // Each list view writes the recomputed status back to the device table, so opening the
            // page also updates stored statuses.
            deviceDao.update(dev);
        });

        // Missing or unparsable refresh settings fall back to a 10000 interval and refresh turned
        // on (1) before being handed to the view as integers.
        if(!ObjectUtils.anyNotNull(flushSec)||!NumberUtils.isParsable(flushSec)) {
            flushSec = "10000";
        }
        if(!ObjectUtils.anyNotNull(ableFlush)||!NumberUtils.isParsable(ableFlush)) {
            ableFlush = "1";
        }
        model.addAttribute("device", device);
        model.addAttribute("devs", devs);
        model.addAttribute("flushSec", Integer.parseInt(flushSec));
        model.addAttribute("ableFlush", Integer.parseInt(ableFlush));
        model.addAttribute("devs", devs);
        return "modules/sys/device/gateList";
    }
    /**
     *
     * 门闸机详情页
     */
    @RequiresPermissions("sys:device:view")
    @RequestMapping(value = {"/gate/info","/gate/info/{devId}"}, method = RequestMethod.GET, produces = "text/html;charset=UTF-8")
    public String gateInfo(@PathVariable(required = false) Object devId, Model model) {
        Device device = new Device();
        device.setDeviceType("gate");
        // The path variable is optional; without it deviceId is null, the lookup block is skipped
        // and the view gets an empty gate with only the log types and package info.
        String deviceId = (String)devId;
        List<DeviceEventType> lists = deviceEventTypeDao.findList(new DeviceEventType());
        model.addAttribute("logTypes", lists);
        if(StringUtils.isNotEmpty(deviceId)) {
            DeviceExtGate deviceExtGate = new DeviceExtGate();
            deviceExtGate.setDeviceId(deviceId);
            // The same gate extension row is set both as the generic extension and as the
            // gate-specific one, so the view can read it either way.
            DeviceExtGate  dega = deviceExtGateDao.get(deviceExtGate);
            device = deviceDao.findByDevId(deviceId);
            device.setDeviceExtInter(dega);
            device.setDeviceExtGate(dega);
            Device dev = device.getPad();
            Device gDev = device.getGcu();
            // Pads and gcus come from the query objects returned by getPad and getGcu; pads also
            // get their extension row and online and sync state, gcus only their extension row.
            List<Device> pads = deviceDao.findList(dev);
            List<Device> gcus = deviceDao.findList(gDev);
            for(Device p:pads) {
                DeviceExt deviceExt = new DeviceExt();
                deviceExt.setDeviceId(p.getDeviceId());
                DeviceExt de = deviceExtDao.get(deviceExt);
                p.setDeviceExtInter(de);
                p.setDeviceExt(de);
                deviceService.bindOnlineAndSynced(p);
            }
            gcus.stream().forEach(p ->{
                DeviceExtGcu deviceExtGcu = new DeviceExtGcu();
                deviceExtGcu.setDeviceId(p.getDeviceId());
                DeviceExtGcu deg = deviceExtGcuDao.get(deviceExtGcu);
                p.setDeviceExtInter(deg);
                p.setDeviceExtGcu(deg);
            });
            device.setPads(pads);
            device.setGcus(gcus);
        }
        device.setDeviceId((String)devId);
        model.addAttribute("device", device);
        // Each of the two package attributes starts as an empty DevicePackageVersion so the view
        // always has one; devType 1 rows fill the pad package and devType 2 rows the gcu package,
        // with later rows in the list overriding earlier ones.
        List<DevicePackageVersion> list = devicePackageVersionDao.findNew();
        model.addAttribute("apkPackage", new DevicePackageVersion());
        model.addAttribute("gcuPackage", new DevicePackageVersion());
        for(DevicePackageVersion dpv:list) {
            if(ObjectUtils.anyNotNull(dpv)&&(1L==dpv.getDevType())) {
                model.addAttribute("apkPackage", dpv);
            }
            if(ObjectUtils.anyNotNull(dpv)&&(2L==dpv.getDevType())) {
                model.addAttribute("gcuPackage", dpv);
            }
        }
        return "modules/sys/device/gateInfo";
    }
    /**
     *
     * 功控板页
     */
    @RequiresPermissions("sys:device:view")
    @RequestMapping("/gcu/list")
    public String gcuList(Device device, Model model) {
        // Forces the gcu type on the bound query before handing it to the gcu list view.
        device.setDeviceType("gcu");
        model.addAttribute("device", device);
        return "modules/sys/device/gcuList";
    }
    /**
     *
     * IC非接读卡器页
     */
    @RequiresPermissions("sys:device:view")
    @RequestMapping("/icreader/list")
    public String icreaderList(Device device, Model model) {
        // Forces the icreader type on the bound query before handing it to the reader list view.
        device.setDeviceType("icreader");
        model.addAttribute("device", device);
        return "modules/sys/device/icreaderList";
    }
    /**
     *
     * 扫码器页
     */
    @RequiresPermissions("sys:device:view")
    @GetMapping("/codereader/list")
    public String codereaderList(Device device, Model model) {
        // Forces the codereader type on the bound query before handing it to the scanner list
        // view.
        device.setDeviceType("codereader");
        model.addAttribute("device", device);
        return "modules/sys/device/codereaderList";
    }

    @RequiresPermissions("user")
    @RequestMapping(value = "/listData")
    @ResponseBody
    public Page<Device> listData(Device device,HttpServletRequest request, HttpServletResponse response) {
        String userCode = UserUtils.getUser().getUserCode();
        Page<Device> page = new Page<>(request, response);
        // A scoped admin is limited to the gates from getGateListByUserCode; with none, an empty
        // page is returned and no query is run.
        if(BusinessUtils.isSecAdmin(userCode)){
            List<String> deviceIds = deviceService.getGateListByUserCode(userCode).stream().map(Device::getId)
                    .collect(Collectors.toList());
            if(deviceIds.size()<=0){
                return page;
            }
            String[] ids = new String[deviceIds.size()];
            deviceIds.toArray(ids);
            // For non-gate types the devices must sit under one of those gates: parent_codes is
            // matched with RIGHT_LIKE against "gateId," for each gate, joined by OR inside one
            // bracket. Since save builds parent_codes as the parent's chain plus its ID and a
            // comma, a gcu under G1 carries "G1," and a pad under that gcu carries "G1,C1,", so
            // both match gate G1.
            if(!"gate".equals(device.getDeviceType())){
                int index = 0;
                device.getSqlMap().getWhere().andBracket("parent_codes",QueryType.RIGHT_LIKE,ids[0]+",",index++);
                for(int i = 1; i < ids.length;i++){
                    device.getSqlMap().getWhere().or("parent_codes",QueryType.RIGHT_LIKE,ids[i]+",",index++);
                }
                device.getSqlMap().getWhere().endBracket(0);
            }else{
                // Gate rows themselves are filtered by their own IDs instead of by ancestry.
                device.setId_in(ids);
            }
        }

        // A single search text is matched as a substring against name, device ID and address,
        // OR-ed inside one bracket so it combines with the other filters by AND.
        if (StringUtils.isNotEmpty(device.getDeviceName()))
            device.getSqlMap().getWhere().andBracket("device_name", QueryType.LIKE, "%" + device.getDeviceName() + "%")
                    .or("device_id", QueryType.LIKE, "%" + device.getDeviceName() + "%")
                    .or("address", QueryType.LIKE, "%" + device.getDeviceName() + "%").endBracket();
        Page<Device> pageDevice = deviceService.findPage(new Page(request, response), device);
        List<Device> lists = pageDevice.getList();
        // Pad rows get their extension record, face count (only when both the extension and its
        // count are non-null) and online and sync state; gcu rows get only their extension record;
        // other types are returned as queried.
        if("pad".equalsIgnoreCase(device.getDeviceType())) {
            for(Device p:lists) {
                DeviceExt deviceExt = new DeviceExt();
                deviceExt.setDeviceId(p.getDeviceId());
                DeviceExt de = deviceExtDao.get(deviceExt);
                p.setDeviceExtInter(de);
                if(null!=de&&null!=de.getFaceCnt()) {
                    p.setFaceCnt(de.getFaceCnt());
                }
                p.setDeviceExt(de);
                deviceService.bindOnlineAndSynced(p);
            }
        } else
        if("gcu".equalsIgnoreCase(device.getDeviceType())) {
            for(Device g:lists) {
                DeviceExtGcu deviceExt = new DeviceExtGcu();
                deviceExt.setDeviceId(g.getDeviceId());
                DeviceExtGcu de = deviceExtGcuDao.get(deviceExt);
                g.setDeviceExtInter(de);
                g.setDeviceExtGcu(de);
            }
        }
        pageDevice.setList(lists);
        return pageDevice;
    }

    @RequiresPermissions("sys:device:view")
    @RequestMapping("form/{deviceType}")
    public String form(Device p, @PathVariable(required = true) String deviceType, Model model) {
        List<String> officeIdIn = new ArrayList<>();
        Device device = p;
        boolean isNewRecord = false;
        // An existing device is one whose deviceId is non-empty; for it, the office IDs already
        // linked through OfficeAccessControl are collected, each wrapped in single quotes, for the
        // view.
        if(device!=null&&!StringUtils.isEmpty(device.getDeviceId())){
            model.addAttribute("isNewRecord", isNewRecord);
            OfficeAccessControl officeAccessControl = new OfficeAccessControl();
            officeAccessControl.setAccessControlId(device.getDeviceId());
            List<OfficeAccessControl> officeAccessControlList = officeAccessControlService.findList(officeAccessControl);
            officeAccessControlList.forEach(od ->officeIdIn.add("\'"+od.getOfficeId()+"\'"));
        }else{
            isNewRecord = true;
            model.addAttribute("isNewRecord", true);
        }
        Office office = new Office();
        // Only offices whose parent code is the configured top office are offered.
        office.setParentCode(topOffice);
        List<Office> officeList = officeService.findList(office);
        String view = "modules/sys/device/form";
        String parentType = "";
        // The device type picks the form view and the type of device that can be chosen as parent:
        // pad under gcu, gcu under gate, both reader types under pad. A gate has no parent, so
        // parentType stays empty and the parent list is queried with an empty type; an unknown
        // type falls back to the pad form.
        switch (deviceType) {
            case "pad":
                view = "modules/sys/device/form";
                parentType = "gcu";
                break;
            case "gate":
                view = "modules/sys/device/gateForm";
                break;
            case "gcu":
                view = "modules/sys/device/gcuForm";
                parentType = "gate";
                break;
            case "icreader":
                view = "modules/sys/device/icreaderForm";
                parentType = "pad";
                break;
            case "codereader":
                view = "modules/sys/device/codereaderForm";
                parentType = "pad";
                break;
            default:
                break;
        }
        // A new ID is generated on every call but only shown for new records; existing records
        // keep their own ID.
        String newId = deviceService.getNewId(deviceType);
        model.addAttribute("device", device);
        model.addAttribute("deviceType", deviceType);
        model.addAttribute("officeList", officeList);
        model.addAttribute("officeIdIn", officeIdIn);
        Device dev = new Device();
        dev.setDeviceType(parentType);
        List<Device> list = deviceDao.findList(dev);
        if(isNewRecord) {
            model.addAttribute("newId", newId);
        }else {
            model.addAttribute("newId", device.getDeviceId());
        }
        model.addAttribute("devList", list);
        return view;
    }

    /**
     * 保存设备
     */
    @RequiresPermissions("sys:device:edit")
    @PostMapping(value = "save")
    @ResponseBody
    public String save(@Validated Device device, @RequestParam(value = "originIds", required = false) String originIds, Model model) {
        List<String> oList = Lists.newArrayList();
        if (StringUtils.isNotEmpty(originIds)) {
            // Only character codes 44 to 57 are kept, so besides digits and commas the characters
            // '-', '.' and '/' also pass; for example "[12, 7]" becomes "12,7" and then the list
            // ["12","7"].
            char[] bb = originIds.toCharArray();
            String result = "";
            // 只保留 ',' 到 '9' 之间的字符（数字与逗号分隔符）
            for (int i = 0; i < bb.length; i++) {
                if (bb[i] > 43 && bb[i] < 58) {
                    result = result + bb[i];
                }
            }
            oList = Lists.newArrayList(StringUtils.split(result, ","));
        }
        try {
            // The existing record is looked up with the ID as submitted, before it is upper-cased;
            // when one is found, its stored type replaces the submitted type, so an edit cannot
            // change a device's type.
            Device originDevice = deviceDao.findByDevId(device.getDeviceId());
            device.setDeviceId(StringUtils.upperCase(device.getDeviceId()));
            if(ObjectUtils.anyNotNull(originDevice)) {
                device.setDeviceType(originDevice.getDeviceType());
            }
            // Each known type gets its own extension row, inserted only when none exists yet, so
            // saving the same device again adds no duplicate; an unknown type gets no extension
            // row.
            switch (device.getDeviceType()) {
                case "pad":
                    DeviceExt deviceExt = new DeviceExt();
                    deviceExt.setDeviceId(device.getDeviceId());
                    DeviceExt de = deviceExtDao.get(deviceExt);
                    if(!ObjectUtils.anyNotNull(de)) {
                        deviceExtDao.insert(deviceExt);
                    }
                    break;
                case "gate":
                    DeviceExtGate deviceExtGate = new DeviceExtGate();
                    deviceExtGate.setDeviceId(device.getDeviceId());
                    DeviceExtGate deg = deviceExtGateDao.get(deviceExtGate);
                    if(!ObjectUtils.anyNotNull(deg)) {
                        deviceExtGateDao.insert(deviceExtGate);
                    }
                    break;
                case "gcu":
                    DeviceExtGcu deviceExtGcu = new DeviceExtGcu();
                    deviceExtGcu.setDeviceId(device.getDeviceId());
                    DeviceExtGcu degcu = deviceExtGcuDao.get(deviceExtGcu);
                    if(!ObjectUtils.anyNotNull(degcu)) {
                        deviceExtGcuDao.insert(deviceExtGcu);
                    }
                    break;
                case  "codereader":
                    DeviceExtCodeReader deviceExtCodereader = new DeviceExtCodeReader();
                    deviceExtCodereader.setDeviceId(device.getDeviceId());
                    DeviceExtCodeReader dec = deviceExtCodeReaderDao.get(deviceExtCodereader);
                    if(!ObjectUtils.anyNotNull(dec)) {
                        deviceExtCodeReaderDao.insert(deviceExtCodereader);
                    }
                    break;
                case  "icreader":
                    DeviceExtIcReader deviceExtIcreader = new DeviceExtIcReader();
                    deviceExtIcreader.setDeviceId(device.getDeviceId());
                    DeviceExtIcReader dei = deviceExtIcReaderDao.get(deviceExtIcreader);
                    if(!ObjectUtils.anyNotNull(dei)) {
                        deviceExtIcReaderDao.insert(deviceExtIcreader);
                    }
                    break;
                default:
                    break;
            }
            // A child copies its parent's address and builds its ancestry from the parent's: a
            // parent C1 with parent_codes "G1," gives "G1,C1,", and a parent with no parent_codes
            // gives "C1,".
            if(StringUtils.isNotEmpty(device.getParentId())) {
                Device parentDev = deviceDao.findByDevId(device.getParentId());
                device.setAddress(parentDev.getAddress());
                device.setParentCodes((StringUtils.isNotEmpty(parentDev.getParentCodes())?parentDev.getParentCodes():"")+parentDev.getDeviceId() + ",");
            }
            // The device and its office authorisations are written by the service with the office
            // IDs parsed above; an exception anywhere in this block is turned into a failure
            // result that carries its message.
            deviceService.saveAndUpdateOfficeAuth(device, oList);
        }catch (Exception e) {
            e.printStackTrace();
            return renderResult(Global.FALSE, "保存设备'" + device.getDeviceName() + "'信息失败，"+e.getMessage());
        }
        return renderResult(Global.TRUE, "保存设备'" + device.getDeviceName() + "'信息成功");
    }
    /**
     * 禁用设备
     */
    @RequiresPermissions("sys:device:disable")
    @PostMapping("disable")
    @ResponseBody
    public String disable(Device device) {
        // Only the enable flag changes before the bound device is saved through the service; the
        // success message always follows the save.
        device.setDeviceEnable(BusinessConsts.DEVICE_DISABLE.getCode());
        deviceService.save(device);
        return renderResult(Global.TRUE, "设备'" + device.getDeviceName() + "'禁用成功");
    }
    /**
     * 启用设备
     */
    @RequiresPermissions("sys:device:enable")
    @PostMapping("enable")
    @ResponseBody
    public String enable(Device device) {
        // Sets the enable flag and saves, mirroring disable.
        device.setDeviceEnable(BusinessConsts.DEVICE_ENABLE.getCode());
        deviceService.save(device);
        return renderResult(Global.TRUE, "设备'" + device.getDeviceName() + "'启用成功");
    }
    /**
     * 删除设备
     */
    @RequiresPermissions("sys:device:delete")
    @PostMapping("delete")
    @ResponseBody
    @Transactional
    public String delete(Device device) {
        // A request without a deviceId is rejected before anything is sent or deleted.
        if(!ObjectUtils.anyNotNull(device)||!StringUtils.isNotEmpty(device.getDeviceId())) {
            return renderResult(Global.FALSE,"设备删除失败，无对应deviceId");
        }
        String deviceId = device.getDeviceId();
        // The gate's master pad is sent a reset command before any data is removed.
        Device dev = deviceService.getMasterPad(device);
        System.err.println("通知PAD重启----------------");
        // a gate without a master PAD has none to reset
        JSONObject json = dev == null ? new JSONObject() : remoteHanle(dev.getDeviceId(),"reset pad");
        System.err.println(json.toJSONString());
        // Deletion goes ahead whenever json is non-null; the reply's status value is not checked
        // here.
        if(ObjectUtils.anyNotNull(json)) {
            Device pad = device.getPad();
            Device gDev = device.getGcu();
            // Removes the extension rows of the gate's pads and gcus, the gate's own extension,
            // device row and access control rows, then its three per-device Redis keys. The DAO
            // deletes share this method's transaction, while the HTTP command and the Redis
            // deletes are not undone if it rolls back.
            List<Device> pads = deviceDao.findList(pad);
            List<Device> gcus = deviceDao.findList(gDev);
            pads.stream().forEach(d-> deviceExtDao.deleteByDevId(d.getDeviceId()));
            gcus.stream().forEach(d-> deviceExtGcuDao.deleteByDevId(d.getDeviceId()));
            deviceExtGateDao.deleteByDevId(deviceId);
            deviceDao.deleteById(deviceId);
            accessControlDao.deleteByDevId(deviceId);
            redisUtils.delGroupKey(deviceId+":auth-code");
            redisUtils.delGroupKey(deviceId+":bind-sn");
            redisUtils.delGroupKey(deviceId+":face-latest-ts");
            return renderResult(Global.TRUE, "设备删除成功");
        }else {
            return renderResult(Global.FALSE, "设备删除失败，对应PAD重启失败");
        }
    }
    /**
     * 批量删除设备
     */
    @RequiresPermissions("sys:device:delete")
    @PostMapping("batchDeleteDevice")
    @ResponseBody
    public String batchDeleteDevice(@RequestParam(value = "deviceIds", required = true)List<String> deviceIds) {
        // An empty or missing list is reported as a failure without calling the service.
        if(null!=deviceIds&&deviceIds.size()>0) {
            deviceService.batchDeleteDevice(deviceIds);
            return renderResult(Global.TRUE, "批量删除设备成功");
        }else {
            return renderResult(Global.FALSE, "批量删除设备失败");
        }
    }
    /**
     * 批量修改设备密码
     */
    @RequiresPermissions("sys:device:edit")
    @PostMapping("batchModifyDevice")
    @ResponseBody
    public String batchModifyDevice(@RequestParam(value = "deviceIds", required = true)List<String> deviceIds,@RequestParam(value="devicePwd", required = true)String devicePwd) {
        // Both a non-empty ID list and a non-empty password are required before the service
        // updates the devices.
        if(null!=deviceIds&&deviceIds.size()>0&&StringUtils.isNotEmpty(devicePwd)) {
            deviceService.batchUpdateDevicePassword(deviceIds,devicePwd);
            return renderResult(Global.TRUE, "批量修改设备密码成功");
        }else {
            return renderResult(Global.FALSE, "批量修改设备密码失败");
        }
    }
    /**
     * 查询数据列表
     */
    @RequiresPermissions("user")
    @RequestMapping(value = "/treeData")
    @ResponseBody
    public List<Device> treeData() {
        // Returns the DAO's device list for tree widgets as is, with no scope filter.
        return deviceDao.findDevList();
    }

    /**
     * 全量下发
     */
    @RequiresPermissions("sys:device:delete")
    @PostMapping(value = "sync")
    @ResponseBody
    public String sync(Device device) {
        if(!ObjectUtils.anyNotNull(device)) {
            return renderResult(Global.FALSE, "设备不存在，全量下发失败！");
        }
        // Each auth mapping of the device gets a fresh millisecond timestamp as its updatedAt,
        // read again from the DAO and updated one by one; mis ends up holding the last timestamp
        // written.
        List<AuthMapping> list = authMappingDao.getByDevEmps(device.getDeviceId());
        if(ObjectUtils.anyNotNull(list)&&list.size()>0) {
            String mis = "0";
            for(AuthMapping am:list) {
                mis = DateUtils.getMillsSecondsDouble();
                AuthMapping authMapping = authMappingDao.get(am);
                authMapping.setUpdatedAt(mis);
                authMappingDao.update(authMapping);
            }
            // mis differs from "0" only when the loop ran, so the device's face-latest-ts key in
            // Redis and its latestAuthTs column move forward only when there were mappings; with
            // none, the success message is still returned.
            if(!"0".equals(mis)) {
                redisUtils.setGroupString(device.getDeviceId()+":face-latest-ts", mis);
                device.setLatestAuthTs(new BigDecimal(mis));
                deviceService.update(device);
            }
        }
        return renderResult(Global.TRUE, "设备'" + device.getDeviceName() + "'后台全量更新下发中。。。");
    }

    /**
     * Sends one gate-action command, with the action code as act-code in params, to a device
     * through the mqtt HTTP endpoint. The payload is logged first, and the autoId read right after
     * add links the return log row to it; the reply body is parsed as JSON and its integer status
     * is logged. The whole reply is returned, and callers read status (0 means sent) and errMsg
     * from it.
     */
    public JSONObject remoteHanle(String deviceId, String actCode) {
        JSONObject paramJson = new JSONObject();
        paramJson.put("devId",  deviceId);
        JSONObject cmdJson = new JSONObject();
        cmdJson.put("dataType", "command");
        cmdJson.put("cmd", "gate-action");
        cmdJson.put("cmdId", DateUtils.getMillsSecondsDouble());
        JSONObject cmdParamsJson = new JSONObject();
        cmdParamsJson.put("act-code", actCode);

        cmdJson.put("params", cmdParamsJson);
        paramJson.put("cmdinfo", cmdJson);
        String content = paramJson.toJSONString();
        CommandLog commandLog = new CommandLog(deviceId,"gate-action",content,new Date());
        commandLogDao.add(commandLog);
        int id = commandLog.getAutoId();
        String httpSrv = Global.getConfig("mqtt.httpServer");
        String cmdPath = Global.getConfig("mqtt.devCmdPath");
        System.err.println("content=====");
        System.err.println(httpSrv+cmdPath);
        System.err.println(content);
        HttpResponse<String> response = Unirest.post(httpSrv+cmdPath)
                .header("Content-Type", "application/json")
                .body(content)
                .asString();
        String result = response.getBody();
        JSONObject resultJson = JSON.parseObject(result);
        int resCode = resultJson.getInteger("status");
        CommandReturnLog commandReturnLog = new CommandReturnLog("gate-action",deviceId,id,String.valueOf(resCode),new Date());
        commandReturnLogDao.insert(commandReturnLog);
        return resultJson;
    }
    /**
     * 指令发送
     */
    @RequiresPermissions("sys:device:edit")
    @PostMapping(value = "remoteHandle")
    @ResponseBody
    @Transactional
    public String remoteHandle(@RequestParam(value = "devs[]") List<String> devs, @RequestParam(value = "act") String act) {
        String act_code = "";
        // UI action names map to device action codes; an unknown act leaves the code empty, and
        // that empty code is still sent.
        switch (act) {
            case "enterOpen":
                act_code = "auth enter";
                break;
            case "leaveOpen":
                act_code = "auth leave";
                break;
            case "appRestart":
                act_code = "reset app";
                break;
            case "gcuRestart":
                act_code = "reset gcu";
                break;
            case "padRestart":
                act_code = "reset pad";
                break;
            case "netAdbOpen":
                act_code = "netAdbOpen";
                break;
            case "netAdbClose":
                act_code = "netAdbClose";
                break;
            default:
                break;
        }
        List<String> successDev = Lists.newArrayList();
        List<String> failMsg = Lists.newArrayList();
        for (String deviceId : devs) {
            Device gate = deviceDao.findByDevId(deviceId);
            List<Device> lists = Lists.newArrayList();
            // netAdb actions go to every pad of the gate, while all other actions go only to its
            // master pad; a missing master pad is added as a null entry and reported as a
            // configuration error below.
            if(act_code.equals("netAdbOpen")||act_code.equals("netAdbClose")) {
                lists = deviceService.getPads(gate);
            }else {
                lists.add(deviceService.getMasterPad(gate));
            }
            if(ObjectUtils.anyNotNull(lists)&&lists.size()>0) {
                for(Device d:lists) {
                    if(!ObjectUtils.anyNotNull(d)) {
                        failMsg.add(gate.getDeviceName() + "：设备配置存在错误，可能主从设备未指定");
                        continue;
                    }
                    // Reassigning the loop variable only changes the ID used for this pad's
                    // command; the outer loop still walks the submitted list.
                    deviceId = d.getDeviceId();
                    JSONObject resultJson = remoteHanle(deviceId, act_code);
                    if (0 == resultJson.getInteger("status")) {
                        successDev.add(gate.getDeviceName());
                    } else {
                        failMsg.add(gate.getDeviceName() + "：" + resultJson.getString("errMsg"));
                    }
                    System.err.println(resultJson);
                }
            }
        }
        // Success names are joined with commas and wrapped in one message, then each failure is
        // appended with a comma and the final comma is cut; for example, successes A and B with a
        // failure on C give "设备'A,B  reset pad指令发送成功；C：<errMsg>".
        String endMsg = "";
        if (successDev.size() > 0) {
            for (String sss : successDev) endMsg += sss + ",";
            endMsg = endMsg.substring(0, endMsg.length() - 1);
            endMsg = "设备'" + endMsg + "  " +act_code+ "指令发送成功；";
        }
        if (failMsg.size() > 0) {
            for (String sss : failMsg) endMsg += sss + ",";
            endMsg = endMsg.substring(0, endMsg.length() - 1);
        }
        // The message is empty only when no command was attempted, and that case is still reported
        // as success.
        if(StringUtils.isEmpty(endMsg)) {
            return renderResult(Global.TRUE, "指令发送成功");
        }
        return renderResult(Global.TRUE, endMsg);
    }
    /**
     * 指令配置
     */
    @RequiresPermissions("sys:device:edit")
    @PostMapping(value = "remoteConfig")
    @ResponseBody
    @Transactional
    public String remoteConfig(@RequestParam(value = "devs[]") List<String> devs, @RequestParam(value = "actStatus") String actStatus,@RequestParam(value = "actValue") String actValue) {
        String act_code = "";
        // The server address is read once for all devices of the request.
        String httpSrv = Global.getConfig("mqtt.httpServer");
        String cmdPath = Global.getConfig("mqtt.devCmdPath");
        System.err.println(devs);
        List<String> successDev = Lists.newArrayList();
        List<String> failMsg = Lists.newArrayList();
        for (String deviceId : devs) {
            Device gate = deviceDao.findByDevId(deviceId);
            Device masterPad = deviceService.getMasterPad(gate);
            // Configuration goes only to each gate's master pad; a gate without one is reported as
            // a configuration error.
            if(ObjectUtils.anyNotNull(masterPad)) {
                deviceId = masterPad.getDeviceId();
                JSONObject paramJson = new JSONObject();
                paramJson.put("devId",  deviceId);
                JSONObject cmdJson = new JSONObject();
                cmdJson.put("dataType", "command");
                cmdJson.put("cmd", "gate-config-set");
                cmdJson.put("cmdId", DateUtils.getMillsSecondsDouble());
                JSONObject cmdParamsJson = new JSONObject();
                // The chosen setting becomes the single key in params; inSpeed is sent under
                // dirClose and outSpeed under passQueMode by fall-through, and an unknown setting
                // sends empty params.
                switch (actStatus) {
                    case "workMode":
                        cmdParamsJson.put("workMode", actValue);
                        break;
                    case "inSpeed":
                    case "dirClose":
                        cmdParamsJson.put("dirClose", actValue);
                        break;
                    case "outSpeed":
                    case "passQueMode":
                        cmdParamsJson.put("passQueMode", actValue);
                        break;
                    case "reverseClose":
                        cmdParamsJson.put("reverseClose", actValue);
                        break;
                    case "tailClose":
                        cmdParamsJson.put("tailClose", actValue);
                        break;
                    case "doubleDirAuth":
                        cmdParamsJson.put("doubleDirAuth", actValue);
                        break;
                    case "triggerMode":
                        cmdParamsJson.put("triggerMode", actValue);
                        break;
                    default:
                        break;
                }

                cmdJson.put("params", cmdParamsJson);
                paramJson.put("cmdinfo", cmdJson);
                String content = paramJson.toJSONString();
                // Logging, posting and reply handling follow the same steps as remoteHanle, with
                // gate-config-set as the command name.
                CommandLog commandLog = new CommandLog(deviceId,"gate-config-set",content,new Date());
                commandLogDao.add(commandLog);
                int id = commandLog.getAutoId();
                System.err.println("content=====config");
                System.err.println(content);
                HttpResponse<String> response = Unirest.post(httpSrv+cmdPath)
                        .header("Content-Type", "application/json")
                        .body(content)
                        .asString();
                String result = response.getBody();
                JSONObject resultJson = JSON.parseObject(result);
                System.err.println(resultJson);
                int resCode = resultJson.getInteger("status");
                CommandReturnLog commandReturnLog = new CommandReturnLog("gate-config-set",deviceId,id,String.valueOf(resCode),new Date());
                commandReturnLogDao.insert(commandReturnLog);
                if (0 == resCode) {
                    successDev.add(gate.getDeviceName());
                } else {
                    failMsg.add(gate.getDeviceName() + "：" + resultJson.getString("errMsg"));
                }
            }else {
                failMsg.add(gate.getDeviceName() + "：设备配置存在错误，可能主从设备未指定");
            }
        }
        // Results are joined the same way as in remoteHandle.
        String endMsg = "";
        if (successDev.size() > 0) {
            for (String sss : successDev) endMsg += sss + ",";
            endMsg = endMsg.substring(0, endMsg.length() - 1);
            endMsg = "设备'" + endMsg + "  " +act_code+ "'操作成功；";
        }
        if (failMsg.size() > 0) {
            for (String sss : failMsg) endMsg += sss + ",";
            endMsg = endMsg.substring(0, endMsg.length() - 1);
        }
        // Unlike remoteHandle, an empty result, which only happens when no devices were submitted,
        // is reported as a failure.
        if(StringUtils.isEmpty(endMsg)) {
            return renderResult(Global.FALSE, "设备配置存在错误，可能主从未指定");
        }
        return renderResult(Global.TRUE, endMsg);
    }

    @RequiresPermissions("sys:device:view")
    @RequestMapping(value = "/version")
    public String version(Device device, Model model) {
        // The version page shows the newest pad (devType 1) and gcu (devType 2) packages, each
        // with an empty default, plus the full newest list.
        device.setDeviceType("pad");
        model.addAttribute("device", device);
        List<DevicePackageVersion> list = devicePackageVersionDao.findNew();
        model.addAttribute("apkPackage", new DevicePackageVersion());
        model.addAttribute("gcuPackage", new DevicePackageVersion());
        for(DevicePackageVersion dpv:list) {
            if(ObjectUtils.anyNotNull(dpv)&&(1L==dpv.getDevType())) {
                model.addAttribute("apkPackage", dpv);
            }
            if(ObjectUtils.anyNotNull(dpv)&&(2L==dpv.getDevType())) {
                model.addAttribute("gcuPackage", dpv);
            }
        }
        model.addAttribute("packages", list);
        return "modules/sys/device/version";
    }

    /**
     * 上传apk或gcu安装包
     */
    @RequiresPermissions("sys:device:edit")
    @RequestMapping("/upd-file/{type}")
    @ResponseBody
    public Object upload(MultipartFile file,@PathVariable(required = true) Long type,javax.servlet.http.HttpServletRequest request) {
        String fileName = file.getOriginalFilename();
        long fSize = file.getSize();
        DevicePackageVersion devicePackageVersion = new DevicePackageVersion();
        devicePackageVersion.setDevType(type);
        // The next version comes from the first package of this type: the part after the last dot
        // is incremented, so "V1.2.9" becomes "V1.2.10"; with no earlier package it starts at
        // "V0.0.1".
        List<DevicePackageVersion> list = devicePackageVersionDao.findList(devicePackageVersion);
        String version = "V0.0.1";
        DevicePackageVersion newDpv = devicePackageVersionDao.findNewRecord();
        String id = "1";
        // The new ID is the newest record's numeric ID plus one, for example 41 to "42", or "1"
        // when there is none.
        if(ObjectUtils.anyNotNull(newDpv)) {
            id = String.valueOf(Integer.valueOf(newDpv.getId())+1);
        }
        if(ObjectUtils.anyNotNull(list)&&list.size()>0) {
            DevicePackageVersion dpvd = list.get(0);
            version = dpvd.getVersion();
            int index = version.lastIndexOf(".");
            if(index<0) {
                index = 1;
            }
            String startStr = version.substring(0,index);
            String endStr = version.substring(index+1);
            int end = Integer.valueOf(endStr);
            end++;
            version = startStr+"."+end;
        }
        // The original name is split at its last dot to insert type and version; "app.apk" with
        // type 1 and version V0.0.2 is stored as "appapkV0.0.2.apk" under the apk path, with
        // download URL "/apk/appapkV0.0.2.apk" and memo "app".
        int ind = fileName.lastIndexOf(".");
        String startName = fileName.substring(0, ind);
        String endName = fileName.substring(ind);
        // The size is stored in megabytes with three decimals; 5,242,880 bytes gives "5.000M".
        double fileSize =  ((double)fSize)/(1024*1024);
        DevicePackageVersion dpv = new DevicePackageVersion();
        dpv.setDevType(type);
        dpv.setAuthor(UserUtils.getUser().getUserCode());
        dpv.setPackageSize(String.format("%.3f", fileSize)+"M");
        dpv.setVersion(version);
        dpv.setUploadTime(new Date());
        dpv.setUpdatedTime(new Date());
        dpv.setId(id);
        String typeEn = "apk";
        String uploadPath = apkUploadPath;
        // Only type 2 is treated as gcu; every other type value is stored as apk.
        if(2L==type) {
            typeEn = "gcu";
            uploadPath = gcuUploadPath;
        }
        File f = new File(uploadPath+"/"+ startName+typeEn+version+endName);
        // A target path that does not resolve inside the upload directory, for example one made by
        // a name containing "../", is rejected with an exception before anything is written.
        if(!f.toPath().toAbsolutePath().normalize().startsWith(new File(uploadPath+"/").toPath().toAbsolutePath().normalize())) {
            throw new IllegalArgumentException("安装包文件名不合法");
        }
        dpv.setDownloadUrl("/"+typeEn+"/"+startName+typeEn+version+endName);
        dpv.setMemo(startName);
        try {
            // The MD5 hex digest of the uploaded bytes is stored as the package sign; if reading
            // the bytes fails, the sign is left unset and the upload continues.
            String md5 = DigestUtils.md5DigestAsHex(file.getBytes());
            dpv.setSign(md5);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The upload directory is created on first use.
        if(!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        // copied while the request's upload is still there, and recorded only once copied
        try {
            file.transferTo(f);
        } catch (IOException e) {
            e.printStackTrace();
            return output(ResponseCode.FILE_UPLOAD_FAIL);
        }
        devicePackageVersionDao.insert(dpv);
        return outputSuccess();
    }

    /**
     * 查询版本数据列表
     */
    @RequiresPermissions("sys:device:view")
    @RequestMapping(value = "versionListData/{type}")
    @ResponseBody
    public Page<DevicePackageVersion> versionListData(DevicePackageVersion devicePackageVersion,@PathVariable(required = true) Long type,HttpServletRequest request, HttpServletResponse response) {
        // Paging comes from the request, the type from the path, and any bound id is blanked
        // before the service query runs.
        devicePackageVersion.setPage(new Page<>(request, response));
        devicePackageVersion.setDevType(type);
        devicePackageVersion.setId("");
        return devicePackageVersionService.findPage(devicePackageVersion);
    }

    /**
     * 更新apk或者gcu最新版本信息
     */
    @RequiresPermissions("sys:device:edit")
    @RequestMapping(value = "updVersion/{type}")
    @ResponseBody
    public String editVersionData(@PathVariable(required = true) Long type,String memo,String version) {
        String typeEn = "apk";
        if(2L==type) {
            typeEn = "gcu";
        }
        // Only the newest record of the given type is edited: memo is always replaced, even with
        // null, while version changes only when a non-empty value is sent.
        DevicePackageVersion dpv = devicePackageVersionDao.findExactNew(type);
        dpv.setMemo(memo);
        if(StringUtils.isNotEmpty(version)) {
            dpv.setVersion(version);
        }
        devicePackageVersionDao.update(dpv);
        return renderResult(Global.TRUE, typeEn+"'"+dpv.getVersion() + "'版本信息更新成功");
    }
}
