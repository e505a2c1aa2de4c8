/*
 * Mapping between one employee and one device, with flags for whether the face was updated and
 * whether the employee is authorized. md5 fingerprints the employee's current data so that it can
 * be compared with a hash computed earlier. The timestamps are kept as strings.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.utils.SpringUtils;
import com.dralara.kjg.web.sys.service.EmpService;

import org.springframework.util.DigestUtils;

/**
 * 员工与设备授权映射Entity
 */
@Table(name="${_prefix}project_auth_mapping", columns={
        @Column(name="id", attrName="id", label="id", isPK=true),
        @Column(name="emp_id", attrName="empId", label="emp_id"),
        @Column(name="dev_id", attrName="devId", label="dev_id"),
        @Column(name="is_upd_face", attrName="isUpdFace", label="is_upd_face"),
        @Column(name="has_auth", attrName="hasAuth", label="has_auth"),
        @Column(name="created_at", attrName="createAt", label="created_at"),
        @Column(name="updated_at", attrName="updatedAt", label="updated_at"),

}, orderBy="a.created_at"
)
public class AuthMapping extends DataEntity<AuthMapping>{

    // An entity is no Spring bean, so nothing injects this field: md5 looks the service up.
    private EmpService empService;

    /**
     * 员工id
     */
    private String empId;

    /**
     * 设备id
     */
    private String devId;

    /**
     * 是否已更新人脸 0:否 1:是
     */
    private int isUpdFace;

    /**
     * 权限标识
     */
    private int hasAuth;

    /**
     * 创建时间
     */
    private String createAt;

    /**
     * 修改时间
     */
    private String updatedAt;

    public AuthMapping() {
    }

    public AuthMapping(String id) {
        super(id);
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    // Holds 0 or 1 as in the field's description; the setter does not check the value.
    public int getIsUpdFace() {
        return isUpdFace;
    }

    public void setIsUpdFace(int isUpdFace) {
        this.isUpdFace = isUpdFace;
    }

    public int getHasAuth() {
        return hasAuth;
    }

    public void setHasAuth(int hasAuth) {
        this.hasAuth = hasAuth;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    /**
     * 根据员工姓名、卡号和人脸特征计算md5值
     * @return java.lang.String
     */
    public String md5(){

        //无人脸特征时使用"[]"
        if (empService == null) {
            // The service is fetched from the Spring context on first use and then reused by this
            // instance.
            empService = SpringUtils.getBean(EmpService.class);
        }
        // Loads the employee again on each call, so the hash reflects the stored name, card number
        // and face data at the time of the call.
        Emp emp = empService.get(this.empId);
        EmpFaceFeature empFaceFeature = emp.getEmpFaceFeature();
        // With no face feature object the text [] is used, so an employee without a face record
        // still gets a stable hash.
        String feature = ObjectUtils.anyNotNull(empFaceFeature) ? empFaceFeature.getFaceFeature() : "[]";
        // The parts are joined with no separator. A null name or card number becomes the text
        // null; for example, name A, card 1 and no face data give the string A1[].
        String empStr = emp.getRealName() + emp.getCardNo() + feature;
        // Returns the digest as 32 lowercase hex characters, so any change in name, card number or
        // feature changes the value.
        return DigestUtils.md5DigestAsHex(empStr.getBytes());

    }
}
