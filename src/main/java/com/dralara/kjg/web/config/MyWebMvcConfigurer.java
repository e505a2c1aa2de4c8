/*
 * Configures Spring MVC on its own: @EnableWebMvc turns off Boot's MVC auto-configuration. It maps
 * URL prefixes onto directories taken from configuration and creates those directories at startup
 * when they are missing. It adds the log interceptor for all paths and the CSRF interceptor for
 * admin system paths, and allows cross-origin calls from any origin on every path.
 */
package com.dralara.kjg.web.config;

import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.modules.sys.interceptor.LogInterceptor;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
public class MyWebMvcConfigurer implements WebMvcConfigurer {

	private static final Logger logger = LoggerFactory.getLogger(MyWebMvcConfigurer.class);

	@Value("${adminPath}")
	private String adminPath;

	/**
	 * 人脸文件路径
	 */
	@Value("${faceFile.register.path}")
	private String faceImagePath;

	@Value("${faceFile.register.compress}")
	private String compressImagePath;

	@Value("${faceServer.capture.path}")
	private String captureImagePath;

	/**
	 * 经过人脸设备上传的进出记录的图片路径
	 */
	@Value("${faceFile.passRecord.path}")
	private String passRecordPath;

	/**
	 *	pc端备份文件路径
	 */
	@Value("${backup.path}")
	private String backupPath;

	/**
	 * pad端备份文件路径
	 */
	@Value("${backup.padPath}")
	private String padBackupPath;

	@Value("${device.apk.uploadPath}")
	private String apkUploadPath;

	@Value("${device.gcu.uploadPath}")
	private String gcuUploadPath;


	//自定义资源映射，增加
	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		createDirectory(faceImagePath);
		createDirectory(compressImagePath);
		createDirectory(backupPath);
		createDirectory(padBackupPath);
		createDirectory(apkUploadPath);
		createDirectory(gcuUploadPath);
		// The trailing "/" makes each location a directory; for example, /face01/a.jpg resolves to
		// faceImagePath + "/a.jpg".
		registry.addResourceHandler("/face01/**").addResourceLocations("file:" + faceImagePath + "/");
		registry.addResourceHandler("/face02/**").addResourceLocations("file:" + passRecordPath + "/");
		registry.addResourceHandler("/backup/**").addResourceLocations("file:" + backupPath + "/");
		registry.addResourceHandler("/pad/backup/**").addResourceLocations("file:" + padBackupPath + "/");
		registry.addResourceHandler("/apk/**").addResourceLocations("file:" + apkUploadPath + "/");
		registry.addResourceHandler("/gcu/**").addResourceLocations("file:" + gcuUploadPath + "/");
		logger.error("file:" + padBackupPath + "/");
	}

	/**
	 * The excluded path is built from adminPath; for example, an adminPath of "/a" excludes
	 * "/a/sys/message/query-new-msg" from logging.
	 */
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// 日志拦截器
		registry.addInterceptor(new LogInterceptor()).addPathPatterns("/**")
				.excludePathPatterns(adminPath + "/sys/message/query-new-msg");
		// 后台 CSRF 拦截器
		registry.addInterceptor(getCsrfInterceptor()).addPathPatterns(adminPath + "/sys/**");
	}

	/**
	 * Creates at most one directory level per call. When the parent is missing, only the parent is
	 * made and the method returns without creating the directory itself. It returns the mkdir
	 * result, true when the directory already exists, and false for an empty or null path.
	 */
	private Boolean createDirectory(String path) {
		if(StringUtils.isEmpty(path)) {
			return false;
		}
		File directory = new File(path);

		// With a single argument anyNotNull is a null check; a bare relative name such as "logs"
		// has no parent and skips this branch.
		if(ObjectUtils.anyNotNull(directory.getParentFile()) && !directory.getParentFile().isDirectory()) {
			logger.info("Create parent dir {} successful", path);
			return directory.getParentFile().mkdir();
		}
		if(!directory.isDirectory()) {
			logger.info("Create dir {} successful", path);
			return directory.mkdir();
		}
		return true;
	}

	/**
	 * Lets any origin, header and HTTP method call every path.
	 */
	public void addCorsMappings(CorsRegistry registry) {
		registry.addMapping("/**")
				.allowedOrigins("*")
				.allowedHeaders("*")
				.allowedMethods("*");
	}

	@Bean
	public CsrfInterceptor getCsrfInterceptor() {
		return new CsrfInterceptor();
	}
}
