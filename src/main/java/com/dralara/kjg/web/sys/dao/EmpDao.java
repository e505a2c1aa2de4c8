/*
 * MyBatis mapper for Emp records: lookups by device, user code, office, job number and face id,
 * counts per office, logical and physical deletes, and a move of one office's employees to a
 * default office.
 */
package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.Emp;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 人员管理DAO接口
 */
@MyBatisDao
public interface EmpDao extends CrudDao<Emp> {
    List<Map<String, Object>> findByShowDeviceId(String deviceId);

    void logicDeleteEmp(String empId);

    /**
     * The Java argument hardOfficeCode is bound as officeCode, so the mapper uses that name.
     */
    void updateToDefaultOffice(@Param("defaultOfficeCode") String defaultOfficeCode, @Param("officeCode") String hardOfficeCode);

    /**
     * 通过登录用户的归属机构code获取员工列表
     *
     * @param userCode
     * @return
     */
    List<Emp> findByUserCode(@Param("userCode") String userCode);

    Long findEmployeeCountByOfficeCode(@Param("officeCode") String officeCode);

    List<Emp> findByOfficeCode(@Param("officeCode") String officeCode);

    List<Map<String, Object>> findFaceIdByDeviceId(String deviceId);

    Map<String, Object> findFaceInfoByFaceId(String faceId);

    Emp findByJobNum(@Param("jobNum") String jobNum);

    List<Emp> findEmployeesByOfficeCode(@Param("officeCode") String officeCode);


    /**
     * Returns a long count of the rows the delete statement touched.
     */
    long delByJobNumber(String jobNumber);

    List<Map<String, Object>> findCountByOffice();

    //逻辑删除
    long deleteByOffice(String officeCode);

    //物理删除
    long realDeleteByOffice(String officeCode);
}
