/*
 * Record of an authorization operation on access devices. Each row stores who or what was
 * authorized (a single employee, a group of employees or an office, through modelType and
 * modelId), which device or device group was targeted (authDevType and authDevId), whether the
 * operation added or removed access, and the user who did it. Queries return the newest rows
 * first.
 */
package com.dralara.kjg.web.sys.entity;

import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import java.sql.Timestamp;

/**
 * 授权操作记录Entity
 */
@Table(name="${_prefix}project_auth_handle", columns={
        @Column(name="id", attrName="id", label="id", isPK=true),
        @Column(name="model_type", attrName="modelType", label="model_type"),
        @Column(name="model_id", attrName="modelId", label="model_id"),
        @Column(name="auth_dev_type", attrName="authDevType", label="auth_dev_type"),
        @Column(name="auth_dev_id", attrName="authDevId", label="auth_dev_id"),
        @Column(name="action", attrName="action", label="action"),
        @Column(name="user_code", attrName="userCode", label="user_code"),
        @Column(name="created_at", attrName="createAt", label="created_at"),

}, orderBy="a.created_at DESC"
)
public class AuthHandle extends DataEntity<AuthHandle> {

    public AuthHandle() {
        // Setting these fields to 0 picks MODEL_TYPE_EMP and DEV_TYPE_SINGLE. action is an int
        // left at 0, so a record saved without setAction reads as ACTION_DEL.
        this.modelType = 0;
        this.authDevType = 0;
    }

    /**
     * 授权操作 0：删除授权 1：新增授权
     */
    public static final int ACTION_DEL = 0;
    public static final int ACTION_ADD = 1;

    /**
     * 授权对象类型 0：单人授权 1：多人授权 2：按单位授权
     */
    public static final int MODEL_TYPE_EMP = 0;
    public static final int MODEL_TYPE_EMP_GROUP = 1;
    public static final int MODEL_TYPE_EMP_OFFICE = 2;

    /**
     * 授权设备类型 0：点授权 1：组授权
     */
    public static final int DEV_TYPE_SINGLE = 0;
    public static final int DEV_TYPE_GROUP = 1;


    /**
     * 授权对象类型 0：单人授权 1：多人授权 2：按单位授权
     */
    private int modelType;

    /**
     * 授权对象id
     */
    private String modelId;

    /**
     * 设备id
     */
    private String authDevId;

    /**
     * 授权设备类型 0：单个点 1：组集合
     */
    private int authDevType;

    /**
     * 授权操作 0：删除授权 1：新增授权
     */
    private int action;

    /**
     * 创建者
     */
    private String userCode;

    /**
     * 创建时间
     */
    private Timestamp createAt;



    // For example, new AuthHandle(MODEL_TYPE_EMP_OFFICE, DEV_TYPE_GROUP) gives modelType 2 and
    // authDevType 1, while action stays 0 until it is set.
    public AuthHandle(int modelType, int authDevType) {
        this.modelType = modelType;
        this.authDevType = authDevType;
    }


    // With this constructor the int fields take Java's default of 0, the same values the
    // no-argument constructor sets.
    public AuthHandle(String id) {
        super(id);
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getAuthDevId() {
        return authDevId;
    }

    public void setAuthDevId(String authDevId) {
        this.authDevId = authDevId;
    }

    public int getAuthDevType() {
        return authDevType;
    }

    public void setAuthDevType(int authDevType) {
        this.authDevType = authDevType;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    // Mapped to created_at, the column that the descending order uses.
    public Timestamp getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Timestamp createAt) {
        this.createAt = createAt;
    }
}
