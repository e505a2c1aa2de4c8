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
     * @param userName
     * @param password
     */
    User createAdminAccount(String loginCode, String userName, String password);

    /**
     * 用户授权
     * @param officeCode
     * @param userCodes
     */
    void updateOfficeAuth(String officeCode, List<String> userCodes);

    /**
     * 重置密码
     * @param loginCode
     * @return
     */
    Boolean resetPassword(String loginCode);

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
