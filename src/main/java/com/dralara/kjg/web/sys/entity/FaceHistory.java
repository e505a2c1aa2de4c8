/*
 * Records each face capture: who was recognised, where and when, and the path of the captured
 * image. Rows of project_face_history are read with the employee joined on emp_id and the device
 * joined on location_id, newest capture first. Export columns are declared on the getters and
 * reach into the joined emp and device objects. The methods from setFaceId_ne onward add WHERE
 * conditions to the query built from this entity before it runs.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.JoinTable;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.utils.excel.annotation.ExcelField;
import com.jeesite.common.utils.excel.annotation.ExcelField.Type;
import com.jeesite.common.utils.excel.annotation.ExcelFields;

import java.util.Date;

/**
  * 人脸抓拍历史Entity
 */
@Table(name="${_prefix}project_face_history", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="emp_id", attrName="emp.id", label="emp_id"),
		@Column(name="face_id", attrName="faceId", label="face_id", queryType = QueryType.EQ),
		@Column(name="location_id", attrName="device.id", label="location_id"),
		@Column(name="file_path", attrName="filePath", label="file_path"),
		@Column(name="create_date", attrName="createDate", label="create_date"),
	}, joinTable = {
		@JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Emp.class, alias = "o", on = "o.id = a.emp_id",
	    	columns = {
				@Column(includeEntity = Emp.class),
		}),
		@JoinTable(type = JoinTable.Type.LEFT_JOIN, entity = Device.class, alias = "d", on = "d.id = a.location_id",
				columns = {
						@Column(includeEntity = Device.class),
				}),
	}, orderBy="a.create_date DESC"
)
public class FaceHistory extends DataEntity<FaceHistory> {
	
	private static final long serialVersionUID = 1L;
	private Emp emp;
	// Queried by exact equality, as set on its column mapping.
	private Integer faceId;		// face_id
	private Device device;		// location_id
	private String filePath;		// file_path

	// Not among the mapped columns; the location_id column is mapped to device.id instead.
	private String locationId;
	
	public FaceHistory(){
		this(null);
	}
	
	public FaceHistory(String id){
		super(id);
	}
	
	
	
	// The employee columns take sort 10, 30, 40 and 50, and they interleave with the capture photo
	// at 20, location at 60 and time at 70 into one ordered sheet; empType is exported through the
	// sys_emp_type dictionary.
	@ExcelFields({
			@ExcelField(title = "员工照片", attrName = "emp.faceImageName", sort = 10, type = Type.EXPORT,
					imagePath = "faceFile.register.compress"
			),
			@ExcelField(title = "姓名", attrName = "emp.realName", sort = 30, type = Type.EXPORT),
			@ExcelField(title = "员工公司", attrName = "emp.department", sort = 40, type = Type.EXPORT),
			@ExcelField(title = "用户类型", attrName = "emp.empType", sort = 50, type = Type.EXPORT,
					dictType="sys_emp_type" ),
	})
	public Emp getEmp() {
		return emp;
	}
	
	public void setEmp(Emp emp) {
		this.emp = emp;
	}
	
	public Integer getFaceId(){
		return faceId;
	}
	
	public void setFaceId(Integer faceId){
		this.faceId = faceId;
	}
	// Second export column, placed between the registered employee photo and the name.
	@ExcelField(title = "抓拍照片", attrName = "filePath", sort = 20, type = Type.EXPORT
			, imagePath = "faceServer.capture.path"
	)
	public String getFilePath(){
		return filePath;
	}
	
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	@ExcelFields(
			@ExcelField(title = "抓拍地点", attrName = "device.address", sort = 60, type = Type.EXPORT)
	)
	public Device getDevice() {
		return device;
	}
	
	public void setDevice(Device device) {
		this.device = device;
	}

	// Overridden only to attach export and JSON date-time formats to the inherited create date.
	@Override
	@ExcelField(title = "抓拍时间", attrName = "createDate", sort = 70, width = 120,
			type=Type.EXPORT, dataFormat = "yyyy-MM-dd HH:mm:ss")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getCreateDate() {
		return super.getCreateDate();
	}
	
	public void setCreateDate(Date createDate){
		super.setCreateDate(createDate);
	}
	
	public void setUpdateDate(Date updateDate){
		super.setUpdateDate(updateDate);
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}


	public void setFaceId_ne(){
		// -2 is excluded here and required by setFaceId_eq; conditions are ANDed, so calling both
		// matches no row.
		this.sqlMap.getWhere().and("face_id", QueryType.NE, -2);
	}

	public void setFaceId_eq(){
		this.sqlMap.getWhere().and("face_id", QueryType.EQ, -2);
	}

	public void setEmpId_eq(String empId){
		this.sqlMap.getWhere().and("emp_id", QueryType.EQ, empId);
	}

	public void setEmpId_in(String[] ids){
		this.sqlMap.getWhere().and("emp_id", QueryType.IN, ids);
	}

	public void setEmpId_not_null(){
	    // Keeps only captures that are linked to an employee.
	    this.sqlMap.getWhere().and("emp_id", QueryType.IS_NOT_NULL, null);
    }

	public void setEmpStatus(String status) {
		// Puts the condition on the joined employee's query, so emp must be set first or this
		// throws NullPointerException.
		this.emp.getSqlMap().getWhere().and("status", QueryType.EQ, status);
	}

	public void setLocationId_in(String[] ids) {
		// Filters on the raw location_id column; like the other helpers, repeated calls AND their
		// conditions together.
		this.sqlMap.getWhere().and("location_id", QueryType.IN, ids);
	}
}
