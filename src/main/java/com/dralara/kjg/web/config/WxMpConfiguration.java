/*
 * Builds the single WxMpService bean from WxMpProperties. Each configured official account becomes
 * a config storage keyed by its appId, and all of them share one optional host override. The first
 * listed account is the default.
 */
package com.dralara.kjg.web.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;
import me.chanjar.weixin.mp.config.WxMpConfigStorage;
import me.chanjar.weixin.mp.config.WxMpHostConfig;
import me.chanjar.weixin.mp.config.impl.WxMpDefaultConfigImpl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 微信公众号服务配置：按 wx.mp.configs 建立多公众号的 WxMpService，默认第一个，可用 switchoverTo(appId) 切换
 */
@Configuration
public class WxMpConfiguration {

	private final WxMpProperties wxMpProperties;

	public WxMpConfiguration(WxMpProperties wxMpProperties) {
		this.wxMpProperties = wxMpProperties;
	}

	public WxMpProperties getWxMpProperties() {
		return wxMpProperties;
	}

	@Bean
	public WxMpService wxMpService() {
		List<WxMpProperties.MpConfig> configs = wxMpProperties.getConfigs();
		// Throwing here stops context startup; it also keeps configs.get(0) below from failing on
		// an empty list.
		if (null == configs || configs.isEmpty()) {
			throw new IllegalStateException("未配置微信公众号：wx.mp.configs 为空");
		}
		WxMpHostConfig hostConfig = null;
		// Host overrides are built only when at least one URL is set, and blank ones are passed as
		// null.
		if (StringUtils.isNotBlank(wxMpProperties.getApiHostUrl()) || StringUtils.isNotBlank(wxMpProperties.getOpenHostUrl())
				|| StringUtils.isNotBlank(wxMpProperties.getMpHostUrl())) {
			hostConfig = new WxMpHostConfig(StringUtils.trimToNull(wxMpProperties.getApiHostUrl()),
					StringUtils.trimToNull(wxMpProperties.getOpenHostUrl()), StringUtils.trimToNull(wxMpProperties.getMpHostUrl()));
		}
		Map<String, WxMpConfigStorage> storages = new LinkedHashMap<>();
		for (WxMpProperties.MpConfig c : configs) {
			WxMpDefaultConfigImpl storage = new WxMpDefaultConfigImpl();
			storage.setAppId(c.getAppId());
			storage.setSecret(c.getSecret());
			storage.setToken(c.getToken());
			storage.setHostConfig(hostConfig);
			// A repeated appId overwrites the earlier storage; LinkedHashMap keeps the listed
			// order.
			storages.put(c.getAppId(), storage);
		}
		WxMpService service = new WxMpServiceImpl();
		service.setMultiConfigStorages(storages, configs.get(0).getAppId());
		return service;
	}
}
