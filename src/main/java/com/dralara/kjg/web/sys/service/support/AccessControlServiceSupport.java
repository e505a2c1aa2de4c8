/*
 * Manages access controls: it generates new ids and keeps each control's office links, employee
 * links and per-employee device authorizations in step. updateOfficeAuth is the central path. It
 * reads a control's current offices and clears its office and employee link rows. Given a new
 * office list, it revokes authorizations for dropped offices and grants them for added ones
 * through updateAuthMappingByOffice, then reinserts the links. updateAuthMappingByOffice also
 * pushes a fresh timestamp to the control's pads in Redis and in the device table. The office
 * lookup methods resolve link rows back to AccessControl entities.
 */
package com.dralara.kjg.web.sys.service.support;

import com.google.common.collect.Lists;
import com.jeesite.common.lang.NumberUtils;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.AccessControlDao;
import com.dralara.kjg.web.sys.dao.AuthMappingDao;
import com.dralara.kjg.web.sys.dao.EmpAccessControlDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.OfficeAccessControlDao;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.AuthMapping;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;
import com.dralara.kjg.web.sys.entity.OfficeAccessControl;
import com.dralara.kjg.web.sys.service.AccessControlService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpAccessControlService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.OfficeAccessControlService;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = false)
public class AccessControlServiceSupport extends CrudService<AccessControlDao, AccessControl> implements AccessControlService {

    /**
     * Id returned by getNewId when no access controls exist yet.
     */
    private final String firstAccessControlId = "AS001";
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private AccessControlDao accessControlDao;
    @Autowired
    private OfficeAccessControlService officeAccessControlService;
    @Autowired
    private EmpAccessControlService empAccessControlService;
    @Autowired
    private EmpService empService;
    @Autowired
    private AuthMappingDao authMappingDao;
    @Autowired
    private DeviceService deviceService;
    /**
     * The class's own service bean; the office lookups call get and getAccessControlsByOfficeCode
     * through it rather than through this.
     */
    @Autowired
    private AccessControlService accessControlService;
    @Autowired
    private EmpDao empDao;
    @Autowired
    private OfficeAccessControlDao officeAccessControlDao;
    @Autowired
    private EmpAccessControlDao empAccessControlDao;

    @Override
    public String getNewId() {
        List<AccessControl> accessControls = this.findList(new AccessControl());
        if (accessControls != null && accessControls.size() > 0) {
            // This uses the same derivation as the group codes. The last row findList returns
            // counts as the highest id, and an all-digit id is bumped as an integer. A trailing
            // number keeps its width, and an id ending in a letter gets a fixed suffix, so "AS"
            // gives "AS10000".
            String maxAccessControlId = accessControls.get(accessControls.size() - 1).getAccessControlId();
            if ((NumberUtils.isDigits(maxAccessControlId)) && (NumberUtils.isParsable(maxAccessControlId))) {
                //全部数字
                Integer newId = Integer.valueOf(maxAccessControlId) + 1;
                return String.valueOf(newId);
            } else {
                // The number the id ends with goes up by one in the same width: "AS005" gives
                // "AS006" and "AS009" gives "AS010".
                String lastLetter = maxAccessControlId.replaceFirst(".*?(\\d*)$", "$1");
                if ((NumberUtils.isDigits(lastLetter)) && (NumberUtils.isParsable(lastLetter))) {
                    //最后一位是数字
                    return maxAccessControlId.substring(0, maxAccessControlId.length() - lastLetter.length())
                            + StringUtils.leftPad(String.valueOf(Long.valueOf(lastLetter) + 1), lastLetter.length(), '0');

                } else {
                    //以字母结尾
                    lastLetter = "10000";
                    return maxAccessControlId + lastLetter;
                }
            }
        }
        return firstAccessControlId;
    }

    @Override
    public List<AccessControl> findByUserCode(String userCode) {
        // Delegates straight to the DAO query for the user code.
        return accessControlDao.findByUserCode(userCode);
    }

    /**
     * 单独处理部门权限中的某个通讯设备
     *
     * @param officeCode
     * @param acId
     * @param actionType
     */
    public void updateAuthMappingByOffice(String officeCode, String acId, int actionType) {
        //获取部门员工
        List<Emp> emps = empService.findEmployeesByOfficeCode(officeCode);
        // actionType is stored as hasAuth; updateOfficeAuth passes 0 to revoke and 1 to grant. An
        // office with no employees changes nothing, pads included. The employee list must not be
        // null, since its size is read directly.
        if (emps.size() > 0) {
            String mis = "0";
            for (Emp emp : emps) {
                // An existing mapping for this device and employee keeps its other fields and only
                // gets hasAuth and the timestamp. A new one is also flagged with isUpdFace 1.
                AuthMapping authMapping = authMappingDao.getByEmpAndDev(acId, emp.getId());
                // Each employee gets a fresh timestamp only when status is "0"; any other status
                // records "0". The pads take the last fresh one.
                String empMis = DateUtils.getMillsSecondsDouble();
                if (!"0".equals(emp.getStatus())) {
                    empMis = "0";
                } else {
                    mis = empMis;
                }
                if (ObjectUtils.anyNotNull(authMapping)) {//更新
                    authMapping.setHasAuth(actionType);
                    authMapping.setUpdatedAt(empMis);
                    authMappingDao.update(authMapping);
                } else {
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
            //修改pad最新修改时间
            List<Device> padList = accessControlDao.findPadByAcId(acId);
            // Pads are the devices the DAO links to this access control. Each pad gets the same
            // timestamp under the Redis key deviceId + ":face-latest-ts" and in latestAuthTs. If
            // no employee had status "0", mis stays "0", parses to 0, and every pad is skipped.
            for (Device device : padList) {
                // mis holds the time of the last employee in the loop whose status was "0", so pads
                // are updated whenever one such employee's authorization changed.
                if (ObjectUtils.anyNotNull(device) && Double.parseDouble(mis) > 0) {
                    redisUtils.setGroupString(device.getDeviceId() + ":face-latest-ts", mis);
                    device.setLatestAuthTs(new BigDecimal(mis));
                    deviceService.update(device);
                }
            }
        }

    }

    @Override
    public void updateOfficeAuth(String accessControlId, List<String> officeIds) {
        // A null or empty id returns before any row is read or deleted.
        if (StringUtils.isEmpty(accessControlId)) {
            return;
        }
        // The current office ids must be captured before the deletes below, because the diff
        // against the new list depends on them.
        List<String> originList = Lists.newArrayList();
        OfficeAccessControl oac = new OfficeAccessControl();
        oac.setAccessControlId(accessControlId);
        List<OfficeAccessControl> oacList = officeAccessControlService.findList(oac);
        oacList.forEach(officeAccessControl1 -> {
                    originList.add(officeAccessControl1.getOfficeId());
                }
        );
        //清除所有关联
        officeAccessControlService.deleteByAcId(accessControlId);
        // Both link tables are emptied for this control even when officeIds is null. In that case
        // the method ends here and existing AuthMapping rows are left as they were.
        empAccessControlService.deleteByAccessControlId(accessControlId);
        if (ObjectUtils.anyNotNull(officeIds)) {
            // ListUtils.subtract keeps order and removes one match per element of the second list.
            // With current [A, B] and new [B, C], delIds is [A] and is revoked with 0. addIds is
            // [C] and is granted with 1, and B's mappings are not touched.
            List<String> delIds = ListUtils.subtract(originList, officeIds);
            List<String> addIds = ListUtils.subtract(officeIds, originList);
            for (String officeCode : delIds) {
                updateAuthMappingByOffice(officeCode, accessControlId, 0);
            }
            for (String officeCode : addIds) {
                updateAuthMappingByOffice(officeCode, accessControlId, 1);
            }
            List<OfficeAccessControl> officeAccessControlList = new ArrayList<>();
            List<EmpAccessControl> empAccessControlList = new ArrayList<>();
            // Link rows are rebuilt for every office in the new list, kept ones included, since
            // all were deleted above. Each office's employees come from empDao.findByOfficeCode,
            // not from the EmpService query used for the mappings.
            for (String officeId : officeIds) {
                OfficeAccessControl officeAccessControl = new OfficeAccessControl();
                officeAccessControl.setAccessControlId(accessControlId);
                officeAccessControl.setOfficeId(officeId);
                officeAccessControlList.add(officeAccessControl);//部门添加进去

                //根据部门查找用户
                List<Emp> empList = empDao.findByOfficeCode(officeId);
                for (Emp emp : empList) {
                    EmpAccessControl empAccessControl = new EmpAccessControl();
                    empAccessControl.setEmpId(emp.getId());
                    empAccessControl.setAccessControlId(accessControlId);
                    empAccessControlList.add(empAccessControl);//员工添加进去
                }
            }
            // Each batch insert is skipped when its list is empty, so an empty office list leaves
            // the control with no links.
            if (!officeAccessControlList.isEmpty()) {
                officeAccessControlDao.insertBatch(officeAccessControlList);
            }
            if (!empAccessControlList.isEmpty()) {
                empAccessControlDao.insertBatch(empAccessControlList);
            }
        }
    }

    /**
     * Performs the same steps as updateOfficeAuth: it captures the current offices, clears both
     * link tables, revokes and grants authorizations by the office diff, then rebuilds the links
     * from officeIds.
     */
    public void deleteOfficeAuth(String accessControlId, List<String> officeIds) {
        if (StringUtils.isEmpty(accessControlId)) {
            return;
        }
        List<String> originList = Lists.newArrayList();
        OfficeAccessControl oac = new OfficeAccessControl();
        oac.setAccessControlId(accessControlId);
        List<OfficeAccessControl> oacList = officeAccessControlService.findList(oac);
        oacList.forEach(officeAccessControl1 -> {
                    originList.add(officeAccessControl1.getOfficeId());
                }
        );
        //清除所有关联
        officeAccessControlService.deleteByAcId(accessControlId);
        empAccessControlService.deleteByAccessControlId(accessControlId);
        if (ObjectUtils.anyNotNull(officeIds)) {
            List<String> delIds = ListUtils.subtract(originList, officeIds);
            List<String> addIds = ListUtils.subtract(officeIds, originList);
            for (String officeCode : delIds) {
                updateAuthMappingByOffice(officeCode, accessControlId, 0);
            }
            for (String officeCode : addIds) {
                updateAuthMappingByOffice(officeCode, accessControlId, 1);
            }
            List<OfficeAccessControl> officeAccessControlList = new ArrayList<>();
            List<EmpAccessControl> empAccessControlList = new ArrayList<>();
            for (String officeId : officeIds) {
                OfficeAccessControl officeAccessControl = new OfficeAccessControl();
                officeAccessControl.setAccessControlId(accessControlId);
                officeAccessControl.setOfficeId(officeId);
                officeAccessControlList.add(officeAccessControl);//部门添加进去

                //根据部门查找用户
                List<Emp> empList = empDao.findByOfficeCode(officeId);
                for (Emp emp : empList) {
                    EmpAccessControl empAccessControl = new EmpAccessControl();
                    empAccessControl.setEmpId(emp.getId());
                    empAccessControl.setAccessControlId(accessControlId);
                    empAccessControlList.add(empAccessControl);//员工添加进去
                }
            }
            if (!officeAccessControlList.isEmpty()) {
                officeAccessControlDao.insertBatch(officeAccessControlList);
            }
            if (!empAccessControlList.isEmpty()) {
                empAccessControlDao.insertBatch(empAccessControlList);
            }
        }
    }


    @Override
    public List<AccessControl> getAccessControlsByOfficeCodes(String[] officeCodes) {
        // Merges the controls of every given office in first-seen order. contains relies on
        // AccessControl's equals to drop a control shared by several offices. A null or empty
        // array gives an empty list.
        List<AccessControl> sumList = new ArrayList<>();
        if (officeCodes != null && officeCodes.length > 0) {
            for (String officeCode : officeCodes) {
                List<AccessControl> deviceList = accessControlService.getAccessControlsByOfficeCode(officeCode);
                for (AccessControl accessControl : deviceList) {
                    if (!sumList.contains(accessControl)) {
                        sumList.add(accessControl);
                    }
                }
            }
        }
        return sumList;
    }


    @Override
    public List<AccessControl> getAccessControlsByOfficeCode(String officeCode) {
        // Each link row is resolved to its AccessControl by id, and links whose control is not
        // found are skipped.
        List<OfficeAccessControl> list = officeAccessControlDao.findAccessControlByOfficeCode(officeCode);
        List<AccessControl> accessControls = Lists.newArrayList();
        for (OfficeAccessControl oac : list) {
            AccessControl temp = accessControlService.get(oac.getAccessControlId());
            if (ObjectUtils.anyNotNull(temp)) {
                accessControls.add(temp);
            }
        }
        return accessControls;
    }
}
