// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.entity;

import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;

/**
 * A user of type "employee" with its employee record: the js_sys_user row joined to the
 * js_sys_employee row its ref_code names.
 */
@Table(name = "js_sys_user", alias = "a", columns = {
		@Column(includeEntity = User.class),
}, joinTable = {
		@JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Employee.class, alias = "e",
				on = "e.emp_code = a.ref_code", columns = {
				@Column(includeEntity = Employee.class),
		}),
}, orderBy = "a.update_date DESC")
public class EmpUser extends User {

	private static final long serialVersionUID = 1L;

	public static final String USER_TYPE_EMPLOYEE = "employee";

	private Employee employee;

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	/** Sets the employee record the user refers to. */
	public void setRefObj(Employee employee) {
		this.employee = employee;
	}
}
