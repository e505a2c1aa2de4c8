/*
 * MyBatis mapper for tourists, adding single-row lookups by phone number and by openid.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.Tourist;

/**
 * 游客维护DAO接口
 */
@MyBatisDao
public interface TouristDao extends CrudDao<Tourist> {

    Tourist findByPhone(String phone);

    Tourist findByOpenid(String openid);
}
