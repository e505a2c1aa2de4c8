/*
 * Maps one uploaded install package version: device type, version string, uploader, size, download
 * URL, notes, MD5, and upload and update times. Lists show the newest upload first.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备安装包版本Entity
 * devType 1 is the pad APK, 2 the GCU firmware. Ids are numbers given by the upload (highest + 1).
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name="${_prefix}project_device_package_version", alias="a", columns={
		@Column(name="id", attrName="id", label="id", isPK=true),
		@Column(name="dev_type", attrName="devType", label="dev_type", comment="设备类型：1 apk，2 gcu"),
		@Column(name="version", attrName="version", label="version", comment="版本号"),
		@Column(name="author", attrName="author", label="author", comment="上传人"),
		@Column(name="package_size", attrName="packageSize", label="package_size", comment="安装包大小"),
		@Column(name="download_url", attrName="downloadUrl", label="download_url", comment="下载地址"),
		@Column(name="memo", attrName="memo", label="memo", comment="说明"),
		@Column(name="sign", attrName="sign", label="sign", comment="安装包MD5"),
		@Column(name="upload_time", attrName="uploadTime", label="upload_time", comment="上传时间"),
		@Column(name="updated_time", attrName="updatedTime", label="updated_time", comment="修改时间"),
	}, orderBy="a.upload_time DESC"
)
public class DevicePackageVersion extends DataEntity<DevicePackageVersion> {

	private static final long serialVersionUID = 1L;

	// A Long, so code comparing it must use equals or unboxing rather than ==, which compares Long
	// objects by identity outside the small cached range.
	private Long devType;			// 设备类型
	private String version;			// 版本号
	private String author;			// 上传人
	// Kept as a string, so its unit and format are whatever the upload stored.
	private String packageSize;		// 安装包大小
	private String downloadUrl;		// 下载地址
	private String memo;			// 说明
	private String sign;			// 安装包MD5
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date uploadTime;		// 上传时间
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date updatedTime;		// 修改时间

	public DevicePackageVersion() {
		super();
	}
}
