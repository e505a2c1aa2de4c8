/*
 * Binds the wx.mp.* properties: three optional host URLs shared by every account, and a list of
 * per-account settings (credentials, page URL, notification template ids and the relay send URL).
 */
package com.dralara.kjg.web.config;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 微信公众号配置（wx.mp.*），第一个公众号为默认
 */
@Data
@Component
@ConfigurationProperties(prefix = "wx.mp")
public class WxMpProperties {

	/** 微信接口地址，为空时用 https://api.weixin.qq.com */
	private String apiHostUrl;

	/** 网页授权地址，为空时用 https://open.weixin.qq.com */
	private String openHostUrl;

	/** 公众平台地址，为空时用 https://mp.weixin.qq.com */
	private String mpHostUrl;

	/**
	 * Must not be empty, since WxMpConfiguration fails at startup otherwise; the first entry
	 * becomes the default account.
	 */
	private List<MpConfig> configs;

	@Data
	public static class MpConfig {

		/**
		 * Used as the key of the account's config storage, so each entry needs a distinct appId.
		 */
		private String appId;

		private String secret;

		private String token;

		/** 微信页面入口地址（模板消息、菜单跳转） */
		private String url;

		/** 访客审核通知模板 */
		private String auditTemplateId;

		/** 注册审核通知模板 */
		private String regAuditTemplateId;

		/** 预约成功通知模板 */
		private String confirmMsgTemplateId;

		/** 其他票务通知模板 */
		private String pushMsgTemplateId;

		/** 取消预约通知模板 */
		private String refundMsgTemplateId;

		/** 模板消息中转发送地址 */
		private String templateSendUrl;
	}
}
