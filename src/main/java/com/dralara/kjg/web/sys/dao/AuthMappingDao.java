package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.AuthMapping;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @Description: 人脸ID与设备的映射DAO接口
 */
@MyBatisDao
public interface AuthMappingDao extends CrudDao<AuthMapping> {

    /**
     * 查询人脸ID映射信息
     *
     * @param devId
     * @param empId
     * @return
     */
    AuthMapping getByEmpAndDev(@Param("devId") String devId, @Param("empId") String empId);

    /**
     * 根据人员id查询所有认证映射关系
     *
     * @param empId
     * @return
     */
    List<AuthMapping> getByEmp(@Param("empId") String empId);

    /**
     * 根据设备查询所有FaceID信息
     *
     * @param devId
     * @return
     */
    List<AuthMapping> getByDev(@Param("devId") String devId);

    /**
     * 根据设备查询其人员id
     *
     * @param devId
     * @return
     */
    List<AuthMapping> getByDevEmps(@Param("devId") String devId);

    /**
     * 根据设备和时间戳前后范围查询faceId
     *
     * @param devId
     * @return
     */
    List<AuthMapping> getByDevAndTime(@Param("devId") String devId, @Param("nowTs") String nowTs, @Param("cnt") int cnt);

    /**
     * 插入记录
     *
     * @param authMappings 插入的记录列表
     * @return
     */
    @Override
    long insertBatch(List<AuthMapping> authMappings);

    /**
     * 删除某设备上所有人脸的索引
     *
     * @param devId 设备ID
     * @return
     */
    long deleteByDevId(String devId);

    /**
     * 删除某个人的所有索引
     *
     * @param empId 人员ID
     * @return
     */
    long deleteByEmp(String empId);

    /**
     * 更新某个人的所有做iot_face_emp的时间戳
     *
     * @param empId 待更新的人员id
     * @param ts    新的时间戳
     * @return
     */
    long updateTsByEmp(String empId, String ts);
}
