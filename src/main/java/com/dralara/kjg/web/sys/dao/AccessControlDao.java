/*
 * Declares MyBatis queries over AccessControl beyond CrudDao: lookups by user, office, controller
 * id or device id returning controllers or Device rows, and a delete by device id.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.Device;

import java.util.List;

/**
 * @Description: 门/门禁控制器DAO接口
 */
@MyBatisDao
public interface AccessControlDao extends CrudDao<AccessControl> {

    List<AccessControl> findByUserCode(String userCode);

    /**
     * A single-Device return means MyBatis yields null on no row and fails if several match.
     */
    Device findGateByAcId(String acId);

    List<Device> findPadByAcId(String acId);

    List<Device> findGateByOfficeCode(String officeCode);

    AccessControl findAccessControlByDev(String devId);

    List<AccessControl> findAcTreeList(String officeCode);

    void deleteByDevId(String devId);

}
