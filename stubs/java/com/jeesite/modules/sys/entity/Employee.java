// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

/** The employee record behind an employee-type user (table js_sys_employee); its code is its id. */
@Table(name = "js_sys_employee", alias = "a", columns = {
		@Column(name = "emp_code", attrName = "empCode", label = "员工编码", isPK = true),
		@Column(name = "emp_name", attrName = "empName", label = "员工姓名"),
		@Column(name = "emp_name_en", attrName = "empNameEn", label = "英文名"),
		@Column(name = "office_code", attrName = "office.officeCode", label = "机构编码"),
		@Column(name = "status", attrName = "status", label = "状态"),
		@Column(name = "create_date", attrName = "createDate", label = "创建时间"),
		@Column(name = "update_date", attrName = "updateDate", label = "更新时间"),
}, orderBy = "a.update_date DESC")
public class Employee extends DataEntity<Employee> {

	private static final long serialVersionUID = 1L;

	// JeeSite's Employee also holds a company and further employee fields, which this stub leaves
	// out.
	private String empName;
	private String empNameEn;
	private Office office;

	public Employee() {
	}

	public Employee(String empCode) {
		super(empCode);
	}

	public String getEmpCode() {
		return id;
	}

	public void setEmpCode(String empCode) {
		this.id = empCode;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getEmpNameEn() {
		return empNameEn;
	}

	public void setEmpNameEn(String empNameEn) {
		this.empNameEn = empNameEn;
	}

	public Office getOffice() {
		return office;
	}

	public void setOffice(Office office) {
		this.office = office;
	}
}
