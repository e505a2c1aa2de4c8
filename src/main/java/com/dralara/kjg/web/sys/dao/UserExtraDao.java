/*
 * MyBatis mapper over the platform User entity for queries that the base CRUD lacks. It looks
 * users up by WeChat openid with a user type, by phone and by login code, and it clears openids
 * and changes a user's type or company.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.sys.entity.User;

import org.apache.ibatis.annotations.Param;

/**
 * 用户管理DAO接口
 */
@MyBatisDao
public interface UserExtraDao extends CrudDao<User> {

    public User findByWxOpenid(@Param("openid")String openid, @Param("userType")String userType);

    public int findByPhoneCount(@Param("phone")String phone);

    public User findByPhone(@Param("phone")String phone);

    /**
     * Despite its name, this returns an int rather than a User; findUserByLoginCode returns the
     * row itself.
     */
    public int findByLoginCode(@Param("loginCode")String loginCode);

    public long delByLoginCode(@Param("loginCode")String loginCode);

    public User findUserByLoginCode(@Param("loginCode")String loginCode);

    public void clearWxOpenid(@Param("openid")String openid);

    public void updateUserType(@Param("userType")String userType, @Param("loginCode")String loginCode);

    /**
     * The Java argument loginCode is bound under the name userCode, so the mapper SQL must refer
     * to it as userCode.
     */
    public void updateUserCorp(@Param("corpName") String corpName, @Param("corpCode") String corpCode, @Param("userCode") String loginCode);

    public void clearWxOpenidByLoginCode(@Param("loginCode")String loginCode);

}
