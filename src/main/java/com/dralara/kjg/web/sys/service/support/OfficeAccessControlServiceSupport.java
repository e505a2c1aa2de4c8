/*
 * Synchronises which access-control points an office is linked to. updateOfficeAccessControl diffs
 * the new id list against the previous one and tells the device service about each removal with
 * flag 0 and each addition with flag 1. It then deletes the removed office links and the matching
 * employee links, inserts the new office links, and gives each current employee of the office
 * every newly added point they lack. The delete helpers remove office links by point id or by
 * office code.
 */
package com.dralara.kjg.web.sys.service.support;

import com.beust.jcommander.internal.Lists;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.EmpAccessControlDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.OfficeAccessControlDao;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;
import com.dralara.kjg.web.sys.entity.OfficeAccessControl;
import com.dralara.kjg.web.sys.service.EmpAccessControlService;
import com.dralara.kjg.web.sys.service.OfficeAccessControlService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机构门禁点
 */
@Service
public class OfficeAccessControlServiceSupport extends CrudService<OfficeAccessControlDao, OfficeAccessControl>
    implements OfficeAccessControlService {
  @Autowired
  private OfficeAccessControlDao officeAccessControlDao;

  @Autowired
  private DeviceServiceSupport deviceService;

  @Autowired
  private EmpAccessControlDao empAccessControlDao;

  @Autowired
  private EmpAccessControlService empAccessControlService;

  @Autowired
  private EmpDao empDao;

  /**
   * 方法功能. 根据门禁设备id删除机构门禁点
   */
  @Override
  public void deleteByAcId(String accessControlId) {
    officeAccessControlDao.deleteByAcId(accessControlId);
  }

  /**
   * 方法功能. 根据机构code删除机构门禁点
   */
  public void deleteByOfficeCode(String officeCode) {
    officeAccessControlDao.deleteByOfficeCode(officeCode);
  }

  /**
   * 方法功能.更新机构门禁点
   */
  @Override
  public void updateOfficeAccessControl(String officeCode, List<String> acIds,
      List<String> originIds) {
    // A null acIds becomes an empty list, so every original id counts as removed.
    if (!ObjectUtils.anyNotNull(acIds)) {
      acIds = Lists.newArrayList();
    }
    // Both lists come from ListUtils.subtract: originIds [A,B] with acIds [B,C] give delIds [A]
    // and addIds [C], and B is left untouched.
    List<String> delIds = ListUtils.subtract(originIds, acIds);  //被删除的id集合
    List<String> addIds = ListUtils.subtract(acIds, originIds);  //新增的id集合
    for (String accessControlId : delIds) {
      deviceService.updateAuthMappingByOffice(officeCode, accessControlId, 0);
    }
    for (String accessControlId : addIds) {
      deviceService.updateAuthMappingByOffice(officeCode, accessControlId, 1);
    }
    // 同步
    List<OfficeAccessControl> officeAccessControlList = new ArrayList<>();
    List<EmpAccessControl> empAccessControlList = new ArrayList<>();
    for (String accessControlId : addIds) {
      OfficeAccessControl officeAccessControl = new OfficeAccessControl();
      officeAccessControl.setAccessControlId(accessControlId);
      officeAccessControl.setOfficeId(officeCode);
      officeAccessControlList.add(officeAccessControl);

      //新增门禁点，将机构下所有员工权限更新
      List<Emp> empList = empDao.findByOfficeCode(officeCode);
      // Employees are looked up again for each added point. An employee already linked to that
      // point is skipped, so only missing employee rows are queued.
      for (Emp emp : empList) {
        EmpAccessControl empAccessControl = new EmpAccessControl();
        empAccessControl.setEmpId(emp.getId());
        empAccessControl.setAccessControlId(accessControlId);
        EmpAccessControl ed = empAccessControlService.get(empAccessControl);
        //去掉已有记录重复插入
        if (ObjectUtils.anyNotNull(ed)) {
          continue;
        } else {
          empAccessControlList.add(empAccessControl);
        }
      }
    }
    //delIds 如果不为空就进行删除
    if (delIds.size() > 0) {
      // Removed points are unlinked from the office and from its employees before any insert runs.
      officeAccessControlDao.deleteByOfficeAndAc(officeCode, delIds);

      //同时，删除机构权限后，需要把该机构下的员工权限一并删除
      empAccessControlService.deleteByOfficeAndAc(officeCode, delIds);

    }
    //addIds 如果不为空就进行插入
    if (!officeAccessControlList.isEmpty()) {
      // New rows are written in one batch per table, and only when there is something to write.
      officeAccessControlDao.insertBatch(officeAccessControlList);
    }

    // 保存员工门禁点机构中间表
    if (!empAccessControlList.isEmpty()) {
      empAccessControlDao.insertBatch(empAccessControlList);
    }
  }
}
