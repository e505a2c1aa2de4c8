/*
 * MyBatis mapper for AccessControlGroup, adding a per-office tree query whose rows come back as
 * untyped HashMaps keyed by column alias.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.AccessControlGroup;

import java.util.HashMap;
import java.util.List;

@MyBatisDao
public interface AccessControlGroupDao extends CrudDao<AccessControlGroup> {

    List<HashMap> findAcTreeList(String officeCode);
}
