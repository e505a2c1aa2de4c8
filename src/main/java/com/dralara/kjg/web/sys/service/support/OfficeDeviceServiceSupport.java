/*
 * Synchronises which devices an office is linked to, keyed by device id. updateOfficeDevice diffs
 * the new device list against the previous one. It resolves each device to its access-control
 * point to tell the device service about removals with flag 0 and additions with flag 1. It then
 * deletes the removed office-device links and related employee links, inserts the new
 * office-device links, and gives each employee of the office the added devices' points they lack.
 * The other methods insert or delete office-device rows in bulk.
 */
package com.dralara.kjg.web.sys.service.support;

import com.beust.jcommander.internal.Lists;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.AccessControlDao;
import com.dralara.kjg.web.sys.dao.EmpAccessControlDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.OfficeDeviceDao;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;
import com.dralara.kjg.web.sys.entity.OfficeDevice;
import com.dralara.kjg.web.sys.service.EmpAccessControlService;
import com.dralara.kjg.web.sys.service.OfficeDeviceService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 机构设备
 */
@Service
public class OfficeDeviceServiceSupport extends CrudService<OfficeDeviceDao, OfficeDevice>
    implements OfficeDeviceService {
  @Autowired
  private OfficeDeviceDao officeDeviceDao;

  @Autowired
  private DeviceServiceSupport deviceService;

  @Autowired
  private EmpAccessControlDao empAccessControlDao;

  @Autowired
  private EmpAccessControlService empAccessControlService;

  @Autowired
  private EmpDao empDao;

  @Autowired
  private AccessControlDao accessControlDao;

  /**
   * 方法功能. 批量插入机构权限
   */
  @Override
  @Transactional
  public void insertBatch(List<OfficeDevice> officeDeviceList) {
    // Runs under a transaction, so a failing batch rolls back the rows already written in it.
    officeDeviceDao.insertBatch(officeDeviceList);
  }

  /**
   * 方法功能. 根据设备id删除机构权限
   */
  @Override
  public void deleteByDeviceId(String deviceId) {
    officeDeviceDao.deleteByDeviceId(deviceId);
  }

  /**
   * 方法功能. 根据机构code删除机构设备
   */
  public void deleteByOfficeCode(String officeCode) {
    officeDeviceDao.deleteByOfficeCode(officeCode);
  }

  /**
   * 方法功能.更新机构设备
   */
  @Override
  public void updateOfficeDevice(String officeCode, List<String> deviceIds,
      List<String> originIds) {
    // A null deviceIds becomes empty, so all original devices are treated as removed. For example,
    // originIds [D1,D2] with deviceIds [D2,D3] give delIds [D1] and addIds [D3].
    if (!ObjectUtils.anyNotNull(deviceIds)) {
      deviceIds = Lists.newArrayList();
    }
    List<String> delIds = ListUtils.subtract(originIds, deviceIds);  //被删除的id集合
    List<String> addIds = ListUtils.subtract(deviceIds, originIds);  //新增的id集合
    //插入或删除机构权限IdMapping
    for (String deviceId : delIds) {
      // A device with no access-control point is skipped here and causes no mapping change.
      AccessControl ac = accessControlDao.findAccessControlByDev(deviceId);
      if (null != ac) {
        deviceService.updateAuthMappingByOffice(officeCode, ac.getAccessControlId(), 0);
      }
    }
    // Additions are mapped the same way, after all removals have been mapped.
    for (String deviceId : addIds) {
      AccessControl ac = accessControlDao.findAccessControlByDev(deviceId);
      if (null != ac) {
        deviceService.updateAuthMappingByOffice(officeCode, ac.getAccessControlId(), 1);
      }
    }

    // 同步
    List<OfficeDevice> officeDeviceList = new ArrayList<>();             //需要同步生成的机构设备集合
    List<EmpAccessControl> empAccessControlList = new ArrayList<>();   //需要同步生成的员工门禁点机构集合
    // Holds the employee id joined to the access-control id, so E1 with AC9 gives E1AC9. Two added
    // devices sharing one point would otherwise queue the same employee row twice, because the
    // stored-row check below only sees rows already in the database.
    List<String> tempCols = Lists.newArrayList();   //已加入的员工与门禁点组合，用于去重
    // 机构权限同步：
    for (String deviceId : addIds) {  //当前机构新增的设备抽象到机构设备表

      OfficeDevice officeDevice = new OfficeDevice();
      officeDevice.setDeviceId(deviceId);
      officeDevice.setOfficeId(officeCode);
      officeDeviceList.add(officeDevice);
      //新增设备，将机构下所有员工权限更新
      List<Emp> empList = empDao.findByOfficeCode(officeCode);
      for (Emp emp : empList) {
        String tempStr = emp.getId(); //去掉值相同的重复插入
        EmpAccessControl empAccessControl = new EmpAccessControl();
        empAccessControl.setEmpId(emp.getId());
        AccessControl accessControl = accessControlDao.findAccessControlByDev(deviceId);
        // a device with no access control point gives its office's employees no access rows
        if (null == accessControl) {
          continue;
        }
        String accessControlId = accessControl.getAccessControlId();
        tempStr = tempStr + accessControlId;
        empAccessControl.setAccessControlId(accessControlId);
        List<EmpAccessControl> ed = empAccessControlService.findList(empAccessControl);
        //去掉已有记录重复插入
        if ((!ObjectUtils.anyNotNull(ed) || ed.size() <= 0) && !tempCols.contains(tempStr)) {
          tempCols.add(tempStr);
          empAccessControlList.add(empAccessControl);
        }

      }
    }
    if (delIds.size() > 0) {
      // Removals run before the batch inserts.
      officeDeviceDao.deleteByOfficeAndDev(officeCode, delIds);  //根据机构名称以及设备id删除机构设备关系
      //根据机构名称以及门禁点id删除，员工门禁点机构表
      empAccessControlService.deleteByOfficeAndAc(officeCode, delIds);

    }
    //addIds 如果不为空就进行插入
    if (!officeDeviceList.isEmpty()) {
      // Each batch insert runs only when it has rows.
      officeDeviceDao.insertBatch(officeDeviceList);
    }

    // 保存员工门禁点机构中间表
    if (!empAccessControlList.isEmpty()) {
      empAccessControlDao.insertBatch(empAccessControlList);
    }

  }
}
