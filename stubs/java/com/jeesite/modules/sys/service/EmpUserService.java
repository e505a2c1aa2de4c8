// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.service;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.service.CrudService;
import com.jeesite.modules.sys.dao.EmpUserDao;
import com.jeesite.modules.sys.dao.EmployeeDao;
import com.jeesite.modules.sys.entity.EmpUser;
import com.jeesite.modules.sys.entity.Employee;

/** Employee-type users: the user row and its employee record are saved and deleted together. */
@Service
@Transactional(readOnly = true)
public class EmpUserService extends CrudService<EmpUserDao, EmpUser> {

	@Autowired
	private UserService userService;
	@Autowired
	private EmployeeDao employeeDao;

	/**
	 * Saves the user (type "employee" unless set) and its employee record; a new record without
	 * code or name takes the user's code and name.
	 */
	@Override
	@Transactional(readOnly = false)
	public void save(EmpUser empUser) {
		Employee employee = empUser.getEmployee();
		boolean isNew = empUser.getIsNewRecord();
		if (employee != null) {
			if (StringUtils.isBlank(employee.getEmpCode())) {
				employee.setEmpCode(StringUtils.defaultIfBlank(empUser.getUserCode(), empUser.getLoginCode()));
			}
			if (StringUtils.isBlank(employee.getEmpName())) {
				employee.setEmpName(empUser.getUserName());
			}
			empUser.setRefCode(employee.getEmpCode());
			empUser.setRefName(employee.getEmpName());
			employee.setUpdateDate(new Date());
			if (employeeDao.get(employee) == null) {
				employee.setCreateDate(employee.getUpdateDate());
				if (employee.getStatus() == null) {
					employee.setStatus(DataEntity.STATUS_NORMAL);
				}
				employeeDao.insert(employee);
			} else {
				employeeDao.update(employee);
			}
		}
		if (isNew) {
			if (empUser.getUserType() == null) {
				empUser.setUserType(EmpUser.USER_TYPE_EMPLOYEE);
			}
			userService.insert(empUser);
		} else {
			userService.update(empUser);
		}
	}

	/** Deletes the user and its employee record. */
	@Override
	@Transactional(readOnly = false)
	public void delete(EmpUser empUser) {
		if (StringUtils.isNotBlank(empUser.getRefCode())) {
			employeeDao.delete(new Employee(empUser.getRefCode()));
		}
		userService.delete(empUser);
	}
}
