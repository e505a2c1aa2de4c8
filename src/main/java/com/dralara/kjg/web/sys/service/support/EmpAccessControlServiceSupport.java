/*
 * Keeps the rows that link employees to access-control doors: it rebuilds one employee's grants,
 * deletes grants by door, by employee, by office, or by office and device, and checks whether a
 * recognised employee may pass a door. Deletes go through EmpAccessControlDao.deleteByEntity with
 * a filter entity, holding either a single id field or IN conditions on its sqlMap. The
 * office-based deletes first collect the office's employees through EmpDao. The class is read-only
 * transactional by default, and each method that writes opens a writable transaction, so a delete
 * and the inserts after it commit together.
 */
package com.dralara.kjg.web.sys.service.support;

import com.beust.jcommander.internal.Lists;
import com.jeesite.common.lang.DateUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.AccessControlDao;
import com.dralara.kjg.web.sys.dao.EmpAccessControlDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpAccessControl;
import com.dralara.kjg.web.sys.service.EmpAccessControlService;
import com.lenovo.nowgo.common.constant.ResponseCode;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@Transactional(readOnly= true)
public class EmpAccessControlServiceSupport extends CrudService<EmpAccessControlDao, EmpAccessControl> implements EmpAccessControlService{

	/**
	 * Only the value 1 turns on the end-date check in doorPermissionValidator; any other value
	 * skips it.
	 */
	@Value("${permission.dateTimeSwitch}")
	private Integer permissionDateTimeSwitch;
	
	@Autowired
	private EmpAccessControlDao empAccessControlDao;
	@Autowired
	private AccessControlDao accessControlDao;
	@Autowired
	private EmpDao empDao;
	
	private static final Integer DOOR_DEVICE_NOT_ALLOW_STATUS = 0;
	private static final Integer DOOR_DEVICE_ALLOW_STATUS = 1;

	
	private static final Logger log = LoggerFactory.getLogger(EmpAccessControlServiceSupport.class);


	/**
	 * Replaces all of an employee's grants with the given list: every row for empId is deleted,
	 * then one row is inserted per id with state DOOR_DEVICE_ALLOW_STATUS and both flags "1". A
	 * null list leaves the existing grants untouched, while an empty list removes them all and
	 * inserts nothing. A repeated id is inserted once per occurrence.
	 */
	@Override
	@Transactional(readOnly = false)
	public void reauthorizationAccessControl(String empId, List<String> accessControlIds) {
		if (accessControlIds == null) {
			return;
		}
		deleteByEmpId(empId);
		
		// One timestamp is shared as create and update date by all rows of this call.
		Date date = new Date();
		for (String accessControlId : accessControlIds) {
			EmpAccessControl empAccessControlTmp = new EmpAccessControl();
            empAccessControlTmp.setAccessControlId(accessControlId);
            empAccessControlTmp.setEmpId(empId);
            empAccessControlTmp.setState(DOOR_DEVICE_ALLOW_STATUS);
            empAccessControlTmp.setAttendanceStatus("1");
            empAccessControlTmp.setOpenDoorStatus("1");
            empAccessControlTmp.setCreateDate(date);
            empAccessControlTmp.setUpdateDate(date);
			super.insert(empAccessControlTmp);
		}
	}

	

	@Override
	@Transactional(readOnly = false)
	public void deleteByAccessControlId(String accessControlId) {
		EmpAccessControl empAccessControl = new EmpAccessControl();
		empAccessControl.setAccessControlId(accessControlId);
		empAccessControlDao.deleteByEntity(empAccessControl);
	}

	@Override
	@Transactional(readOnly = false)
	public void deleteByEmpId(String empId) {
		EmpAccessControl empAccessControl = new EmpAccessControl();
		empAccessControl.setEmpId(empId);
		empAccessControlDao.deleteByEntity(empAccessControl);
		
	}


	/**
	 * Returns NOT_ALLOW_EMP_ENTER when no row links this employee to this door. With the switch
	 * on, an empty end date passes; otherwise today as yyyy-MM-dd is compared with endDate as
	 * text, so endDate must use that format. A day after the end date gives NOT_IN_VALIDATE_DATE,
	 * while the end date itself still passes.
	 */
	@Override
	public Integer doorPermissionValidator(Emp faceEmp, AccessControl accessControl) {
		EmpAccessControl empAccessControl = new EmpAccessControl();
		empAccessControl.setEmpId(faceEmp.getId());
		empAccessControl.setAccessControlId(accessControl.getAccessControlId());
		List<EmpAccessControl> empAccessControls = empAccessControlDao.findList(empAccessControl);

		if (null == empAccessControls || empAccessControls.size() == 0) {
			log.info("Permission null");
			return ResponseCode.NOT_ALLOW_EMP_ENTER;
		}

		if (permissionDateTimeSwitch == 1) {
			Date currentDate = new Date();
			String dateStr = DateUtils.formatDate(currentDate, "yyyy-MM-dd");

			if (StringUtils.isEmpty(faceEmp.getEndDate())) {
				return ResponseCode.SUCCESS;
			} else if (dateStr.compareTo(faceEmp.getEndDate()) > 0) {
				log.info("currentDate more than end date");
				return ResponseCode.NOT_IN_VALIDATE_DATE;
			}
		}

		return ResponseCode.SUCCESS;
	}

	/**
	 * Removes, in one delete, the grants of every employee that findByOfficeCode returns for the
	 * office, through an emp_id IN condition.
	 */
	@Override
	@Transactional(readOnly = false)
	public void deleteByOfficeCode(String officeCode) {
		EmpAccessControl empAccessControl = new EmpAccessControl();
		List<Emp> list = empDao.findByOfficeCode(officeCode);
		List<String> idList = Lists.newArrayList();
		list.forEach((emp) -> {
			idList.add(emp.getId());
		});
		// an empty IN list would leave the delete without a condition
		empAccessControl.getSqlMap().getWhere().and("emp_id", QueryType.IN, idList.size()>0?idList:new String[]{""});
		empAccessControlDao.deleteByEntity(empAccessControl);
	}



	/**
	 * Removes grants that match both the office's employees and the doors of the given devices. An
	 * empty devIds adds no device filter, so the lookup returns every access control and the
	 * delete covers all doors for those employees.
	 */
	@Override
	@Transactional(readOnly = false)
	public void deleteByOfficeAndAc(String officeCode, List<String> devIds) {
		EmpAccessControl empAccessControl = new EmpAccessControl();
		List<Emp> list = empDao.findByOfficeCode(officeCode);
		List<String> idList = Lists.newArrayList();
		list.forEach((emp) -> {
			idList.add(emp.getId());
		});
		AccessControl ac = new AccessControl();
		if(devIds.size()>0) {
			ac.getSqlMap().getWhere().and("device_id",QueryType.IN,devIds);
		}
		List<AccessControl> acLists = accessControlDao.findList(ac);
		List<String> acList = Lists.newArrayList();
		acLists.forEach((a) -> {
			acList.add(a.getAccessControlId());
		});
		// Each list, when empty, is replaced by the one-element array as in deleteByOfficeCode, so
		// the delete keeps both conditions.
		empAccessControl.getSqlMap().getWhere().and("emp_id", QueryType.IN, idList.size()>0?idList:new String[]{""}).and("access_control_id",QueryType.IN,acList.size()>0?acList:new String[]{""});
		empAccessControlDao.deleteByEntity(empAccessControl);
	}


	

}
