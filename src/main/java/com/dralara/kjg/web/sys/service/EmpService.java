package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.jeesite.modules.sys.entity.Office;
import com.dralara.kjg.web.sys.dto.EmpDTO;
import com.dralara.kjg.web.sys.entity.CheckRecords;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.ResponseInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Employee service. Face data goes through an external API. addFace declares IOException: thumbnailator's
 * UnsupportedFormatException when the image bytes are in a format it cannot read, another when the photo cannot be stored.
 */
public interface EmpService extends CrudServiceApi<Emp> {

    /**
     * 更新当前员工的默认组织机构
     * @param defaultOfficeCode
     * @param officeCode
     */
    void updateToDefaultOffice(String defaultOfficeCode, String officeCode);

    /**
     * 执行AddInfo操作
     * @param office
     * @param empIds
     * @param adminIds
     * @param isNewOffice
     */
    void executeAddInfo(Office office, String empIds, String adminIds, Boolean isNewOffice);

    /**
     * 执行updateInfo操作
     * @param office
     * @param empIds
     * @param adminIds
     * @param isNewOffice
     */
    void executeUpdateInfo(Office office, String empIds, String adminIds, Boolean isNewOffice);

    /**
     * 调用api上传人脸信息
     * @param img
     * @param emp
     * @return
     */
    ResponseInfo addFace(byte[] img, EmpDTO emp) throws IOException;

    /**
     * 调用api更新人脸信息
     * @param file
     * @param empId
     * @return
     */
    ResponseInfo updateFace(MultipartFile file, String empId);

    /**
     * 通过指定设备id取出所有对应的faceId并返回
     * @param deviceId
     * @return
     */
    List<Map<String, Object>> findByShowDeviceId(String deviceId);

    /**
     * 通过机构代码获取员工的数量
     * @param officeCode
     * @return
     */
    Long findEmployeeCountByOfficeCode(String officeCode);

    /**
     * 根据设备Id查找所有的人脸信息
     * @param deviceId
     * @return
     */
    List<Map<String, Object>> findFaceIdByDeviceId(String deviceId);

    /**
     * 通过人脸Id，获取人脸信息
     * 包括对应的人脸特征图片
     * @param faceId
     * @return
     */
    Map<String, Object> findFaceInfoByFaceId(String faceId);

    /**
     * Saves the employee with the access controls it is given. Device and access control authorisation
     * are handled separately by handleAuth.
     */
    void save(Emp emp, List<String> accessControlIds);

    /**
     * 处理员工实体中的device，accesscontrol，office授权相关数据
     * 执行insert或update操作
     * @param delAccessControlIds
     * @param addAccessControlIds
     * @param accessControlIds
     * @param emp
     */
    void handleAuth(List<String> delAccessControlIds, List<String> addAccessControlIds, List<String> accessControlIds, Emp emp);

    /**
     * 根据机构代码获取员工列表
     * @param officeCode
     * @return
     */
    List<Emp> findEmployeesByOfficeCode(String officeCode);

    /**
     * 根据打卡记录更新或插入考勤
     * @param checkRecords
     */
    void updateOrInsertAttendance(CheckRecords checkRecords);
}
