/*
 * MyBatis mapper over the framework's Office entity without CrudDao: office lookups by user code
 * and a delete by office code.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.sys.entity.Office;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@MyBatisDao
public interface MyOfficeDao {
    List<Office> getOfficesByUserCode(@Param("userCode") String userCode, @Param("topOffice") String topOffice);

    Office getOfficeByUserCode(@Param("userCode") String userCode);

    /*删除指定机构*/
    long deleteByOffice(String officeCode);
}
