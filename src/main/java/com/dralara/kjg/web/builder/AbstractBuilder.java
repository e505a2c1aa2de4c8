/*
 * Base for builders that turn reply text and an incoming WeChat official-account XML message into
 * an outgoing XML message through the given WxMpService. Subclasses get a logger named after their
 * concrete class.
 */
package com.dralara.kjg.web.builder;

import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象的消息构造器
 */
public abstract class AbstractBuilder {

  protected final Logger logger = LoggerFactory.getLogger(this.getClass());

  public abstract WxMpXmlOutMessage build(String content,
      WxMpXmlMessage wxMessage, WxMpService service);

}
