/*
 * MyBatis mapper for AccessControlGroupDetail rows, adding a bulk delete of every detail row under
 * one group id.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.AccessControlGroupDetail;

@MyBatisDao
public interface AccessControlGroupDetailDao extends CrudDao<AccessControlGroupDetail> {

    void deleteByGroupId(String acGroupId);
}
