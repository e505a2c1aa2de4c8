/*
 * MyBatis mapper for Museum using only the inherited CrudDao operations.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.Museum;

@MyBatisDao
public interface MuseumDao extends CrudDao<Museum> {
}
