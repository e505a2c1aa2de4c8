package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.OfficeAccessControl;

import java.util.List;

/**
 * @Description: 机构-门禁关系映射DAO接口
 */
@MyBatisDao
public interface OfficeAccessControlDao extends CrudDao<OfficeAccessControl> {
    /**
     * 根据门禁id删除机构和门禁关联关系数据
     *
     * @param accessControlId
     */
    public void deleteByAcId(String accessControlId);

    /**
     * 根据机构id获取不重复的门禁信息
     *
     * @param officeAccessControl
     * @return
     */
    List<OfficeAccessControl> findDistinctAccessControl(OfficeAccessControl officeAccessControl);

    /**
     * 根据机构code删除机构和门禁关联关系数据
     *
     * @param officeCode
     */
    void deleteByOfficeCode(String officeCode);

    /**
     * 根据机构和门禁列表删除关联关系数据
     *
     * @param officeCode
     * @param acIds
     */
    void deleteByOfficeAndAc(String officeCode, List<String> acIds);

    /**
     * 根据机构查询门禁
     *
     * @param officeCode
     * @return
     */
    List<OfficeAccessControl> findAccessControlByOfficeCode(String officeCode);
}
