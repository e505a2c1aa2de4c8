/*
 * Maps the per-pad extension row, keyed by device id: face count, IP, last synced auth timestamp,
 * and created and updated times. It implements DeviceExtInter with a compact JSON form.
 */
package com.dralara.kjg.web.sys.entity;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.dralara.kjg.web.sys.entity.in.DeviceExtInter;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备（pad）扩展表Entity
 * updated_at is refreshed by the pad's reports: a pad is online while it is under two minutes old.
 * last_ts is the auth timestamp the pad last synced to.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_device_ext", alias="a", columns={
		@Column(name="device_id", attrName="deviceId", label="device_id", isPK=true),
		@Column(name="face_cnt", attrName="faceCnt", label="face_cnt", comment="人脸库照片个数"),
		@Column(name="ip_addr", attrName="ipAddr", label="ip_addr", comment="IP地址"),
		@Column(name="last_ts", attrName="lastTs", label="last_ts", comment="最后同步的权限时间戳"),
		@Column(name="created_at", attrName="createdAt", label="created_at", comment="创建时间"),
		@Column(name="updated_at", attrName="updatedAt", label="updated_at", comment="修改时间"),
	})
public class DeviceExt extends DataEntity<DeviceExt> implements DeviceExtInter {

	private static final long serialVersionUID = 1L;

	private String deviceId;		// 设备ID
	private String faceCnt;			// 人脸库照片个数
	private String ipAddr;			// IP地址
	// A string, not a number, both in the entity and in the getJsonString output.
	private String lastTs;			// 最后同步的权限时间戳
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date createdAt;			// 创建时间
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date updatedAt;			// 修改时间

	public DeviceExt() {
		super();
	}

	@Override
	@JsonIgnore
	public String getJsonString() {
		JSONObject json = new JSONObject();
		json.put("deviceId", deviceId);
		json.put("faceCnt", faceCnt);
		json.put("ipAddr", ipAddr);
		json.put("lastTs", lastTs);
		// fastjson leaves out null values by default, so unset fields do not appear in the string.
		return json.toJSONString();
	}
}
