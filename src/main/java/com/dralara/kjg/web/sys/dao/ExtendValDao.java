/*
 * MyBatis mapper for extended property values, adding an update of one property value for an
 * extended id.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.ExtendVal;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 扩展属性值DAO接口
 */
@MyBatisDao
public interface ExtendValDao extends CrudDao<ExtendVal> {
    void updateExtendVal(@Param("propertyId") String propertyId, @Param("propertyValue") String propertyValue, @Param("extendedId") String extendedId);
}
