/*
 * MyBatis mapper for rows linking an office to an access-control group, adding bulk deletes of
 * those links by group or by office to the inherited CRUD.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.OfficeAccessControlGroup;

/**
 * 机构设备集合关联DAO接口
 */
@MyBatisDao
public interface OfficeAccessControlGroupDao extends CrudDao<OfficeAccessControlGroup> {

	void deleteByGroupId(String groupCode);

	void deleteByOfficeCode(String officeCode);

}
