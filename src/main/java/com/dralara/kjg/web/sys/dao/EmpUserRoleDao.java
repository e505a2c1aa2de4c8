/*
 * MyBatis mapper over the framework's UserRole entity, adding a delete for an array bound as codes
 * that returns an int.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.sys.entity.UserRole;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 操作角色DAO接口
 */
@MyBatisDao
public interface EmpUserRoleDao extends CrudDao<UserRole> {
    public int delUserRoleByIds(@Param("codes") String[] codes);
}
