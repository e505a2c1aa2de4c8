package com.dralara.kjg.web.sys.service;

import com.dralara.kjg.web.sys.entity.Emp;

import java.util.concurrent.Future;

/**
 * 单独控制mq下发adduser，deleteuser的调用
 */
public interface FaceRecognizationService {

    /**
     * 下发人脸图片给设备
     */
    public Future<String> recognizeFace(Emp emp);

    /**
     * 修改更新人脸图片给设备
     */
    public String updateFace(Integer faceId, String fileName);

    /**
     * 删除人脸信息
     * @return
     */
    Integer deleteFaceInfo(Integer faceId);
}
