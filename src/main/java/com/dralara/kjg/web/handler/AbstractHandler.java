/*
 * Base for WeChat message handlers, giving each one a logger named after its concrete subclass.
 */
package com.dralara.kjg.web.handler;

import me.chanjar.weixin.mp.api.WxMpMessageHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractHandler implements WxMpMessageHandler {
  protected Logger logger = LoggerFactory.getLogger(this.getClass());

}
