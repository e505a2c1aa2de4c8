/*
 * Maps an employee's stored face feature text to project_emp_face_feature, keyed by emp_id rather
 * than id, which is mapped as a plain column; the class is also registered as a Spring component.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import org.springframework.stereotype.Component;

/**
 * 人脸信息实体
 */
@Table(name="${_prefix}project_emp_face_feature", alias="a", columns={
		@Column(name="id", attrName="id", label="id"),
		@Column(name="emp_id", attrName="empId", label="emp_id", isPK=true),
		@Column(name="face_feature", attrName="faceFeature", label="face_feature"),
	}
)
@Component
public class EmpFaceFeature extends DataEntity<EmpFaceFeature> {
	
	private static final long serialVersionUID = 1L;
	// Primary key of the row, so there is one feature record per employee.
	private String empId;		// emp_id
	private String faceFeature;		// face_feature
	
	public String getEmpId(){
		return empId;
	}

	public void setEmpId(String empId){
		this.empId = empId;
	}
	
	public String getFaceFeature(){
		return faceFeature;
	}

	public void setFaceFeature(String faceFeature){
		this.faceFeature = faceFeature;
	}
	
}
