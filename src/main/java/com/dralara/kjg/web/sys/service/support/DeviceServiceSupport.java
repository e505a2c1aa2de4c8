/*
 * Manages gate, GCU and pad device records and the office, employee and authorization rows that
 * hang off them, on top of the JeeSite CrudService. saveAndUpdateOfficeAuth is the main write
 * path: it creates or updates a device, and for a new gate it also builds two GCUs, two pads,
 * their extension rows, an access-control record and its office link. updateOfficeAuth compares
 * the new and previous office lists and passes each changed office to updateAuthMappingByOffice.
 * That method upserts per-employee authMapping rows and pushes the resulting timestamp to each
 * pad's row and to its Redis key "<deviceId>:face-latest-ts". bindOnlineAndSynced works out a
 * pad's online and synced state from its extension row and copies the state to its gate.
 */
package com.dralara.kjg.web.sys.service.support;

import com.beust.jcommander.internal.Lists;
import com.jeesite.common.lang.NumberUtils;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.service.CrudService;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.AccessControlDao;
import com.dralara.kjg.web.sys.dao.AuthHandleDao;
import com.dralara.kjg.web.sys.dao.AuthMappingDao;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.dao.DeviceExtDao;
import com.dralara.kjg.web.sys.dao.DeviceExtGateDao;
import com.dralara.kjg.web.sys.dao.DeviceExtGcuDao;
import com.dralara.kjg.web.sys.dao.EmpAccessControlDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.OfficeAccessControlDao;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.AuthHandle;
import com.dralara.kjg.web.sys.entity.AuthMapping;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.DeviceExt;
import com.dralara.kjg.web.sys.entity.DeviceExtGcu;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;
import com.dralara.kjg.web.sys.entity.OfficeAccessControl;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpAccessControlService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.OfficeAccessControlService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 设备Service
 */
@Service
@Transactional(readOnly = false)
public class DeviceServiceSupport extends CrudService<DeviceDao, Device>  implements DeviceService {

    /** 设备ID的初始值 **/
    @Value("${device.firstDevice}")
    private String firstDeviceId;

    @Autowired
    private EmpAccessControlService empAccessControlService;

    /**
     * Several calls below (get, getDevicesByOffice, updateOfficeAuth, update) go through this
     * injected DeviceService bean instead of calling this class's methods directly.
     */
    @Autowired
    private DeviceService deviceService;

    @Autowired
    private OfficeAccessControlService officeAccessControlService;

    @Autowired
    private DeviceDao deviceDao;
    @Autowired
    private OfficeAccessControlDao officeAccessControlDao;
    @Autowired
    private EmpDao empDao;
    @Autowired
    private EmpAccessControlDao empAccessControlDao;
    @Autowired
    private OfficeService officeService;
    @Autowired
    private EmpService empService;
    @Autowired
    private AuthMappingDao authMappingDao;
    @Autowired
    private AuthHandleDao authHandleDao;
    @Autowired
    private AccessControlDao accessControlDao;
    @Autowired
    StringRedisTemplate stringRedisTemplate;
    @Autowired
    RedisUtils redisUtils;
    @Autowired
    private DeviceExtDao deviceExtDao;
    @Autowired
    private DeviceExtGateDao deviceExtGateDao;
    @Autowired
    private DeviceExtGcuDao deviceExtGcuDao;
    @Autowired
    private UserDataScopeDao userDataScopeDao;

    /**
     * Office code of the top-level company. A new gate's access control is filed under it unless
     * the current user is a secondary admin.
     */
    @Value("${office.topOffice}")
    private String topOffice;

    @Override
    @Transactional(readOnly = false)
    public void saveAndUpdateOfficeAuth(Device entity, List<String> originIds) throws Exception {
        // New records only: the device is enabled and its id is upper-cased before the duplicate
        // lookup, so "g1" and "G1" count as the same device. The method throws a checked Exception
        // if a device is found.
        if (entity.getIsNewRecord()){
            entity.setDeviceEnable(BusinessConsts.DEVICE_ENABLE.getCode());
            entity.setDeviceId(entity.getDeviceId().toUpperCase(Locale.ROOT));
            Device temp = deviceService.get(entity);
            if (ObjectUtils.anyNotNull(temp)) {
                throw new Exception("已存在Device Id为" + temp.getDeviceId() + "的记录");
            }
        }
        String loginCode = UserUtils.getUser().getLoginCode();
        // A null or empty officeIds list leaves the existing office links and authorizations
        // untouched. originIds is the office set held before this edit.
        if (entity.getOfficeIds()!= null && entity.getOfficeIds().size() > 0){
            deviceService.updateOfficeAuth(entity.getDeviceId(),entity.getOfficeIds(),originIds);
        }
        //设备ID始终存为大写
        entity.setDeviceId(StringUtils.upperCase(entity.getDeviceId()));
        //保存时，如果type为gate，自动生成两个GCU和两个PAD
        if("gate".equals(entity.getDeviceType()) && true == entity.getIsNewRecord()){
            Device gcu01 = new Device();
            gcu01.setDeviceType("gcu");
            gcu01.setDeviceId(entity.getDeviceId()+"_GCU1");
            gcu01.setParentId(entity.getDeviceId());
            gcu01.setAddress(entity.getAddress());
            gcu01.setDeviceName(entity.getDeviceId()+"_GCU1");
            gcu01.setParentCodes(entity.getDeviceId()+",");
            gcu01.setCreatedAt(new Date());
            gcu01.setUpdatedAt(new Date());
            DeviceExtGcu gcuExt01 = new DeviceExtGcu();
            gcuExt01.setDeviceId(gcu01.getDeviceId());
            deviceExtGcuDao.insert(gcuExt01);

            Device gcu02 = new Device();
            gcu02.setDeviceId(entity.getDeviceId()+"_GCU2");
            gcu02.setDeviceType("gcu");
            gcu02.setParentId(entity.getDeviceId());
            gcu02.setAddress(entity.getAddress());
            gcu02.setDeviceName(entity.getDeviceId()+"_GCU2");
            gcu02.setParentCodes(entity.getDeviceId()+",");
            gcu02.setCreatedAt(new Date());
            gcu02.setUpdatedAt(new Date());
            DeviceExtGcu gcuExt02 = new DeviceExtGcu();
            gcuExt02.setDeviceId(gcu02.getDeviceId());
            deviceExtGcuDao.insert(gcuExt02);

            Device pad01 = new Device();
            pad01.setDeviceId(entity.getDeviceId()+"_PAD1");
            pad01.setDeviceType("pad");
            pad01.setParentId(gcu01.getDeviceId());
            pad01.setAddress(entity.getAddress());
            pad01.setDeviceName(entity.getDeviceId()+"_PAD1");
            // The pad's ancestor chain is the GCU's chain plus the GCU id and a trailing comma, so
            // every level ends with ",".
            pad01.setParentCodes(gcu01.getParentCodes()+gcu01.getDeviceId()+",");
            DeviceExt deviceExt1 = new DeviceExt();
            deviceExt1.setDeviceId(pad01.getDeviceId());
            pad01.setCreatedAt(new Date());
            pad01.setUpdatedAt(new Date());
            // Pads start as not-authorized. The two GCUs get no devStatus here.
            pad01.setDevStatus(Device.DEV_STATUS_NOT_AUTH);
            deviceExtDao.insert(deviceExt1);


            Device pad02 = new Device();
            pad02.setDeviceId(entity.getDeviceId()+"_PAD2");
            pad02.setDeviceType("pad");
            pad02.setParentId(gcu02.getDeviceId());
            pad02.setAddress(entity.getAddress());
            pad02.setDeviceName(entity.getDeviceId()+"_PAD2");
            pad02.setParentCodes(gcu02.getParentCodes()+gcu02.getDeviceId()+",");
            DeviceExt deviceExt2 = new DeviceExt();
            deviceExt2.setDeviceId(pad02.getDeviceId());
            pad02.setCreatedAt(new Date());
            pad02.setUpdatedAt(new Date());
            pad02.setDevStatus(Device.DEV_STATUS_NOT_AUTH);
            deviceExtDao.insert(deviceExt2);

            List<Device> list = Lists.newArrayList();
            list.add(gcu01);
            list.add(gcu02);
            list.add(pad01);
            list.add(pad02);
            deviceDao.insertBatch(list);

            // The gate's access-control id is the device id prefixed with "SBD", for example
            // "SBDG1". Its name and address are copied from the gate.
            AccessControl ac = new AccessControl();
            ac.setDeviceId(entity.getDeviceId());
            String userCode = UserUtils.getUser().getUserCode();
            ac.setAddress(entity.getAddress());
            // This value stays empty for a secondary admin who has no Office data scopes, or whose
            // only scope is the top office.
            String userOfficeCode = "";
            //只分配该用户相关联部门编号
            if(BusinessUtils.isSecAdmin(userCode)){
                UserDataScope uds = new UserDataScope();
                uds.setUserCode(userCode);
                uds.setCtrlType(Office.class.getSimpleName());
                // Only data scopes of control type "Office", the simple class name, are read.
                // Their ctrlData values are then treated as office codes.
                List<UserDataScope> userDataScopes = userDataScopeDao.findList(uds);
                List<String> officeIds = userDataScopes.stream().map(UserDataScope::getCtrlData).collect(Collectors.toList());
                //在分配的部门列里找，管理员不包含顶层公司id
                if(officeIds.size() > 0){
                    // The first scoped office, in list order, that is not the top office wins. The
                    // comparison ignores case.
                    for(String oCode : officeIds){
                        if(!topOffice.equalsIgnoreCase(oCode)){  //管理员不包括顶层公司
                            userOfficeCode = oCode;
                            break;
                        }
                    }
                }
            }else{
                //其他角色，直接放在顶层公司
                userOfficeCode = topOffice;
            }
            ac.setAccessControlName(entity.getDeviceName());
            ac.setAccessControlId("SBD" + entity.getDeviceId());
            ac.setOffice(officeService.get(userOfficeCode));
            accessControlDao.insert(ac);

            OfficeAccessControl oac = new OfficeAccessControl();
            oac.setAccessControlId(ac.getAccessControlId());
            oac.setOfficeId(userOfficeCode);
            // The lookup has both the access-control id and the office id set. The link is
            // inserted only when that lookup returns null, so repeating the save does not add a
            // second link through this path.
            OfficeAccessControl officeAccessControl = officeAccessControlDao.get(oac);
            if(!ObjectUtils.anyNotNull(officeAccessControl)){
                officeAccessControlDao.insert(oac);
            }
        }
        // A new record, the gate included, is saved as not-authorized. An existing record goes
        // through update, which leaves its status as the caller supplied it.
        if(true == entity.getIsNewRecord()){
            // 添加时，status字段设置为3
            entity.setDevStatus(Device.DEV_STATUS_NOT_AUTH);
            super.save(entity);
        } else {
            super.update(entity);
        }
    }

    @Override
    @Transactional(readOnly = false)
    public void batchUpdateDevicePassword(List<String> deviceIds, String password){
        // One DAO call gives every listed device the same password.
        deviceDao.batchUpdateDevicePassword(password, deviceIds);
    }

    @Override
    @Transactional(readOnly = false)
    public void batchDeleteDevice(List<String> deviceIds) {
        // Each id is used at once as an access-control id, a device id and an auth-mapping device
        // id. All four deletes for all ids run inside this method's transaction.
        for(String id : deviceIds){
            //删除id对应的下发
            empAccessControlService.deleteByAccessControlId(id);
            //删除officeAccessControl
            officeAccessControlDao.deleteByAcId(id);
            //删除设备
            deviceDao.deleteById(id);
            //删除auth_mapping
            authMappingDao.deleteByDevId(id);
        }
    }

    @Override
    @Transactional(readOnly = false)
    public void updateStatus(Device entity) {
        // Plain delegation to CrudService, kept so the transactional annotation applies to it.
        super.updateStatus(entity);
    }

    @Override
    @Transactional(readOnly = false)
    public void delete(Device entity) {
        // The auth code is first written as empty through update, so the row that delete then acts
        // on no longer carries it.
        entity.setAuthCode("");
        super.update(entity);
        super.delete(entity);
        //删除所有对应到该设备的授权下发
        authMappingDao.deleteByDevId(entity.getDeviceId());
    }

    @Override
    public List<Device> getDeviceListByUserCode(String userCode){
        return deviceDao.findByUserCode(userCode);
    }

    @Override
    public List<Device> getGateListByUserCode(String userCode) {
        return deviceDao.findGatesByUserCode(userCode);
    }

    @Override
    public List<Device> getDevicesByOffice(String officeCode) {
        // Gate devices are found through the office's access-control links, not through the device
        // table.
        return accessControlDao.findGateByOfficeCode(officeCode);
    }

    @Override
    public List<Device> getDevicesByOfficeCodes(String[] officeCodes) {
        // Results are merged in first-seen order. Duplicates are dropped with List.contains, so
        // that step relies on Device.equals. A null or empty array gives an empty list.
        List<Device> sumList = new ArrayList<>();
        if(officeCodes != null && officeCodes.length > 0){
            for(String officeCode : officeCodes){
                List<Device> deviceList = deviceService.getDevicesByOffice(officeCode);
                for(Device device : deviceList){
                    if(!sumList.contains(device)){
                        sumList.add(device);
                    }
                }
            }
        }
        return sumList;
    }


    @Override
    public String getNewId(String type) {
        Device d = new Device();
        // A null or empty type is treated as "gate". The query then matches devices of that type
        // only.
        if(StringUtils.isEmpty(type)){
            type = "gate";
        }
        d.setDeviceType(type);
        List<Device> deviceList = findList(d);
        if(deviceList != null && deviceList.size()>0){
            // This takes the last row from findList as the highest id, so it depends on that
            // list's order. For example, "1005" becomes "1006", "A9" becomes "A10", "A19" becomes
            // "A20", "A09" becomes "A10", and "GATE" becomes "GATE10000".
            String maxDeviceId = deviceList.get(deviceList.size()-1).getDeviceId();
            // An all-digit id is parsed as an Integer and incremented, so "1005" gives "1006" and
            // leading zeros are lost ("007" gives "8").
            if(NumberUtils.isDigits(maxDeviceId) && NumberUtils.isParsable(maxDeviceId)){
                Integer newId = Integer.valueOf(maxDeviceId) + 1;
                return String.valueOf(newId);
            }else{
                // the digits it ends with, the number they make going up by one in the same width
                String lastLetter = maxDeviceId.replaceFirst(".*?(\\d*)$", "$1");
                if(NumberUtils.isDigits(lastLetter) && NumberUtils.isParsable(lastLetter)){
                    // leftPad keeps the original width but does not cut a longer result, so "A099"
                    // gives "A100" and "A99" gives "A100".
                    return maxDeviceId.substring(0, maxDeviceId.length()-lastLetter.length())
                            + StringUtils.leftPad(String.valueOf(Long.valueOf(lastLetter) + 1), lastLetter.length(), '0');
                }else{
                    lastLetter = "10000";
                    return maxDeviceId + lastLetter;
                }
            }
        }else{
            // An empty table for this type falls back to the configured first device id.
            return firstDeviceId;
        }
    }

    @Override
    public List<String> getDeviceIdsByOfficeCode(String officeCode) {
        OfficeAccessControl officeAccessControl = new OfficeAccessControl();
        officeAccessControl.setOfficeId(officeCode);
        List<OfficeAccessControl> officeAccessControls = officeAccessControlService.findList(officeAccessControl);
        // Returns the accessControlId of each office link for the office. The query and the result
        // are the same as getAccessControlIdsByOfficeCode.
        return officeAccessControls.stream().map(OfficeAccessControl::getAccessControlId).collect(Collectors.toList());
    }

    @Override
    public List<String> getAccessControlIdsByOfficeCode(String officeCode) {
        OfficeAccessControl officeAccessControl = new OfficeAccessControl();
        officeAccessControl.setOfficeId(officeCode);
        List<OfficeAccessControl> officeAccessControls = officeAccessControlService.findList(officeAccessControl);
        // Each OfficeAccessControl row for the office contributes its access-control id, in the
        // order findList returns them.
        return officeAccessControls.stream().map(OfficeAccessControl::getAccessControlId).collect(Collectors.toList());
    }

    /**
     * 通过部门编号修改设备授权下发（officeIds为空不用修改）
     * @param deviceId
     * @param officeIds
     * @param originIds
     */
    @Override
    public void updateOfficeAuth(String deviceId, List<String> officeIds, List<String> originIds) {
        if(officeIds != null){
            // ListUtils.subtract removes one matching occurrence per element. With originIds [A,B]
            // and officeIds [B,C], delIds is [A] and addIds is [C], and office B's mappings are
            // not touched.
            List<String> delIds = ListUtils.subtract(originIds,officeIds);
            List<String> addIds = ListUtils.subtract(officeIds,originIds);
            //在authMapping中对删除的记录进行标记
            for(String officeCode : delIds){
                // Action 0 marks every employee of a removed office as unauthorized on this device
                // in authMapping.
                updateAuthMappingByOffice(officeCode,deviceId,0);
            }
            //在authMapping中对增加的记录进行标记
            for(String officeCode : addIds){
                // Action 1 marks every employee of an added office as authorized.
                updateAuthMappingByOffice(officeCode,deviceId,1);
            }

            // The office and employee rows are cleared, then rebuilt for every id in officeIds.
            officeAccessControlService.deleteByAcId(deviceId);
            empAccessControlService.deleteByAccessControlId(deviceId);
            List<OfficeAccessControl> officeAccessControlList = new ArrayList<>();
            List<EmpAccessControl> empAccessControlList = new ArrayList<>();
            for(String officeId : officeIds){
                OfficeAccessControl officeAccessControl = new OfficeAccessControl();
                officeAccessControl.setAccessControlId(deviceId);
                officeAccessControl.setOfficeId(officeId);
                officeAccessControlList.add(officeAccessControl);
                // An employee returned for two listed offices gets one EmpAccessControl row for
                // each of them.
                List<Emp> empList = empDao.findByOfficeCode(officeId);
                for(Emp emp : empList){
                    EmpAccessControl empAccessControl = new EmpAccessControl();
                    empAccessControl.setEmpId(emp.getId());
                    empAccessControl.setAccessControlId(deviceId);
                    empAccessControlList.add(empAccessControl);
                }
            }
            // The batch inserts are skipped when nothing was collected. An empty officeIds list
            // therefore clears all links, revokes every origin office and inserts nothing.
            if(!officeAccessControlList.isEmpty()){
                officeAccessControlDao.insertBatch(officeAccessControlList);
            }
            if(!empAccessControlList.isEmpty()){
                empAccessControlDao.insertBatch(empAccessControlList);
            }
        }
    }

    @Override
    public Device findByDeviceId(String deviceId) {
        // Lookup by the deviceId column. findByDevId and findByDeviceSn below query by the other
        // identifiers.
        return deviceDao.findByDeviceId(deviceId);
    }

    @Override
    public Device findByDevId(String devId) {
        return deviceDao.findByDevId(devId);
    }

    @Override
    public Device findByDeviceSn(String deviceSn) {
        return deviceDao.findByDeviceSn(deviceSn);
    }

    /**
     * 获得该员工考勤下发成功的设备id
     *
     * @param empId 员工id
     */
    @Override
    public List<String> findAttendanceEnableDeviceIdByEmpId(String empId) {
        // the keys (id) of the pads under the gates of the employee's attendance-enabled access points,
        // which passes carry as location_id
        List<String> padIds = new ArrayList<>();
        // Duplicates are kept: a pad reached through two enabled access controls appears twice.
        for (String acId : empAccessControlDao.findAttendanceEnableAccessControlIdByEmpId(empId)) {
            accessControlDao.findPadByAcId(acId).forEach(pad -> padIds.add(pad.getId()));
        }
        return padIds;
    }
    /**
     * 获得闸机的主GCU
     * @param gate
     */
    @Override
    public Device getMasterGcu(Device gate) {
        // gate.getGcu() supplies the query for the gate's GCUs. The first of them, in list order,
        // with an extension row marked "M" is returned, and null is returned if none is marked.
        Device dev = gate.getGcu();
        List<Device> gcuList = findList(dev);
        for(Device d : gcuList){
            DeviceExtGcu deg = new DeviceExtGcu();
            deg.setDeviceId(d.getDeviceId());
            deg.setMasterSlaver("M");
            long gcuExtCont = deviceExtGcuDao.findCount(deg);
            if(gcuExtCont > 0L){
                return d;
            }
        }
        return null;
    }

    @Override
    public Device getMasterPad(Device gate) {
        // The master pad is the first pad whose parentId is the master GCU's device id. The result
        // is null when there is no master GCU or it has no pads.
        Device gcu = getMasterGcu(gate);
        Device device = new Device();
        if(ObjectUtils.anyNotNull(gcu)){
            device.setParentId(gcu.getDeviceId());
            device.setDeviceType("pad");
            List<Device> padList = findList(device);
            if(padList.size() > 0){
                return padList.get(0);
            }
        }
        return null;
    }

    @Override
    public List<Device> getPads(Device gate) {
        // Pads are looked up by the gate's deviceId.
        return deviceDao.findPadsByGate(gate.getDeviceId());
    }

    public void updateAuthHanle(String officeCode,String devId, int type){
        // Records one auth-handle row of employee-office model and single-device type. It holds
        // the action code, the office as the model id, the device and the current user.
        AuthHandle authHandle = new AuthHandle(AuthHandle.MODEL_TYPE_EMP_OFFICE, AuthHandle.DEV_TYPE_SINGLE);
        authHandle.setUserCode(UserUtils.getUser().getUserCode());
        authHandle.setAction(type);
        authHandle.setModelId(officeCode);
        authHandle.setAuthDevId(devId);
        authHandle.setIsNewRecord(true);
        authHandleDao.insert(authHandle);
    }



    /**
     * 在部门-设备授权状态改变时,更新authMapping表
     * @param officeCode 部门编号
     * @param acId
     * @param actionType 变更类型 0-删除 1-增加
     */
    public void updateAuthMappingByOffice(String officeCode, String acId, int actionType){
        // An office with no employees returns at once, so no authMapping, pad or Redis change
        // happens.
        List<Emp> emps = empService.findEmployeesByOfficeCode(officeCode);
        if(emps.size() > 0) {
            String mis = "0";
            for (Emp emp : emps) {
                //是否已有员工-设备授权记录
                AuthMapping authMapping = authMappingDao.getByEmpAndDev(acId, emp.getId());
                // Each employee gets a fresh timestamp string. Only an employee with status "0"
                // keeps it; any other status is stored as "0".
                String empMis = DateUtils.getMillsSecondsDouble();
                if(!"0".equals(emp.getStatus())){
                    //非正常状态的员工，授权时间置为0
                    empMis = "0";
                }else{
                    mis = empMis;
                }
                // Existing mappings have only hasAuth and updatedAt changed. New ones are also
                // flagged isUpdFace 1.
                if (ObjectUtils.anyNotNull(authMapping)) {
                    authMapping.setHasAuth(actionType);
                    authMapping.setUpdatedAt(empMis);
                    authMappingDao.update(authMapping);
                }else{
                    AuthMapping am = new AuthMapping();
                    am.setDevId(acId);
                    am.setEmpId(emp.getId());
                    am.setIsUpdFace(1);
                    am.setHasAuth(actionType);
                    am.setIsNewRecord(true);
                    am.setUpdatedAt(empMis);
                    authMappingDao.insert(am);
                }
            }
            // The pads are given the mis of the last employee in the loop whose status is "0". If no
            // employee's status is "0", mis is "0" and no pad timestamp or Redis key is touched.
            List<Device> padList = accessControlDao.findPadByAcId(acId);
            //同步授权时间下发
            for (Device device : padList) {
                // A timestamp of "0" fails the > 0 test. The Redis value and latestAuthTs are
                // built from the same string, so the cache and the device row agree.
                if (ObjectUtils.anyNotNull(device) && Double.parseDouble(mis) > 0) {
                    redisUtils.setGroupString(device.getDeviceId() + ":face-latest-ts", mis);
                    device.setLatestAuthTs(new BigDecimal(mis));
                    //数据库设备表授权更新时间修改
                    deviceService.update(device);
                }
            }
        }
    }

    public void putRedisData(){
        // Rebuilds three Redis keys per pad from the database. A null latestAuthTs becomes "0",
        // and an empty auth code or bound serial number becomes an empty string.
        List<Device> list = deviceDao.findAllPadDevice();
        for (Device device : list) {
            redisUtils.setGroupString(device.getDeviceId() + ":face-latest-ts", device.getLatestAuthTs() != null && StringUtils.isNotEmpty(String.valueOf(device.getLatestAuthTs()))?String.valueOf(device.getLatestAuthTs()):"0");
            redisUtils.setGroupString(device.getDeviceId() + ":auth-code", StringUtils.isNotEmpty(device.getAuthCode()) ? device.getAuthCode() : "");
            redisUtils.setGroupString(device.getDeviceId() + ":bind-sn", StringUtils.isNotEmpty(device.getBindDeviceSn()) ? device.getBindDeviceSn() : "");
        }
    }

    public void updateAuthTs(List<String> devIds,String mis){
        // One DAO call writes the same timestamp string to every listed device.
        deviceDao.updateAuthTs(devIds,mis);
    }

    @Override
    public Device bindOnlineAndSynced(Device d){
        //绑定在线状态 同步状态
        if(!d.getDeviceType().equals("pad")){
            return d;
        }
        if(null != d.getDevStatus() && d.getDevStatus().equals(Device.DEV_STATUS_NOT_AUTH)) return d;
        DeviceExt deviceExt = deviceExtDao.findByDevId(d.getDeviceId());
        // A pad that registered itself has no parent_codes, and so no gate to update.
        List<Device> devices = StringUtils.isEmpty(d.getParentCodes()) ? new ArrayList<>() : deviceDao.findList(d.getGate());
        // Without an extension row the pad is marked offline but its devStatus is kept, synced is
        // not set, and its gates are still switched to offline.
        if(ObjectUtils.anyNotNull(deviceExt)){
            Date date = deviceExt.getUpdatedAt();
            Long ut = date.getTime();
            Long ct = new Date().getTime();
            // The window is inclusive. A pad whose extension row was updated 90 seconds ago is
            // online and normal; at 150 seconds it is offline.
            if(ut + 120000 >= ct){
                d.setOnline(true);
                d.setDevStatus(Device.DEV_STATUS_NORMAL);
                //同步更新GATE的状态
                devices.stream().forEach(gate ->{
                    // A gate that is not authorized keeps its status, but every gate row found is
                    // still written back.
                    if(!gate.getDevStatus().equals(Device.DEV_STATUS_NOT_AUTH)){
                        gate.setDevStatus(Device.DEV_STATUS_NORMAL);
                    }
                    deviceDao.update(gate);
                });
            }else{
                //当前时间减去ext更新时间大于2分钟，则认为设备掉线
                d.setOnline(false);
                d.setDevStatus(Device.DEV_STATUS_OFFLINE);
                //同步更新GATE的状态
                devices.stream().forEach(gate ->{
                    if(!gate.getDevStatus().equals(Device.DEV_STATUS_NOT_AUTH)){
                        gate.setDevStatus(Device.DEV_STATUS_OFFLINE);
                    }
                    deviceDao.update(gate);
                });
            }
            String ts = deviceExt.getLastTs();
            String ds = ObjectUtils.anyNotNull(d.getLatestAuthTs())?d.getLatestAuthTs().toString():"";
            // Synced means the pad's last reported timestamp string equals
            // latestAuthTs.toString(). BigDecimal keeps scale, so "123.5" does not match a stored
            // 123.50.
            if(ObjectUtils.anyNotNull(ts) && ts.equals(ds)){
                d.setSynced(true);
            }else{
                d.setSynced(false);
            }
        }else{
            d.setOnline(false);
            devices.stream().forEach(gate ->{
                if(!gate.getDevStatus().equals(Device.DEV_STATUS_NOT_AUTH)){
                    gate.setDevStatus(Device.DEV_STATUS_OFFLINE);
                }
                deviceDao.update(gate);
            });
        }
        // The pad's derived devStatus is saved, so listing pads through this method also updates
        // their rows.
        deviceDao.update(d);
        return d;
    }

    @Override
    public Device findGateByPad(Device pad) {
        Device findDevice = pad.getGate();
        // Prints the where clause of the gate query to standard error before running it.
        System.err.println(findDevice.getSqlMap().getWhere().toSql());
        List<Device> devices = deviceDao.findList(findDevice);

        // Returns the first gate matched, or null if none is found.
        return devices.size() > 0 ? devices.get(0):null;
    }

}
