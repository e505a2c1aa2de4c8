/*
 * MyBatis mapper for BlackRole entries, fetched singly by phone, openid or tourist value, with a
 * release keyed by phone.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.BlackRole;

@MyBatisDao
public interface BlackRoleDao extends CrudDao<BlackRole> {
    BlackRole findByPhone(String phone);

    BlackRole findByOpenid(String openid);

    BlackRole findByTourist(String tourist);

    void release(String phone);
}
