package com.dralara.kjg.web.sys.dto;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;

/**
 * 离线识别记录：设备（pad）离线时保存、之后上传的一次抓拍
 */
@Data
public class HistoryRecord {

	/**
	 * 人脸ID（-2 为访客）
	 */
	private Integer faceId;

	/**
	 * 识别设备（pad）ID
	 */
	private String padId;

	/**
	 * 抓拍照片地址
	 */
	private String url;

	/**
	 * 识别时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date createTime;
}
