package com.dralara.kjg.web.sys.bean.req;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * @description: 临时通行信息存储
 */
@Data
public class SavePassReq {

	/**
     * 申请编号
     */
    @NotBlank(message = "Parameter recordId is required")
    private String recordId;
    
    /**
     * 访问时间
     */
    @NotBlank(message = "Parameter visitTime is required")
    private String visitTime;
    
    /**
     * 设备编号
     */
    @NotBlank(message = "Parameter deviceId is required")
    private String deviceId;
    
    /**
     * 人员类型
     */
    @NotBlank(message = "Parameter checkType is required")
    private String checkType;

    /**
     * 通过次数
     */
    private Integer visitNum;

}
