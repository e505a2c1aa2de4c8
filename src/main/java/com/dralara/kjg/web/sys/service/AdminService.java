package com.dralara.kjg.web.sys.service;

import com.jeesite.modules.sys.entity.EmpUser;
import com.jeesite.modules.sys.entity.User;

import java.util.List;

/**
 * 管理员接口
 */
public interface AdminService {
    /**
     * 创建账户
     * @param loginCode
     * @param password
     * @param userType
     */
    User createAdminAccount(String loginCode, String password, String userType);

    /**
     * 用户授权
     * @param userCode
     * @param officeIds
     */
    void updateOfficeAuth(String userCode, List<String> officeIds);

    /**
     * 重置密码
     * @param userCode
     * @return
     */
    Boolean resetPassword(String userCode);

    /**
     * 删除用户
     * @param userCode
     */
    void delete(String userCode);

    /**
     * 用于展示管理员列表
     * @return
     */
    List<EmpUser> getAdminList();
}
