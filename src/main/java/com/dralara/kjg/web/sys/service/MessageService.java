package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.jeesite.modules.msg.entity.MsgPush;
import com.dralara.kjg.web.sys.constant.MsgType;

import java.util.List;

public interface MessageService extends CrudServiceApi<MsgPush> {

    void updateToRead(String msgId);

    List<MsgPush> getUnreachedMsgList();

    List<MsgPush> getUnreadMsgList();

    /**
     * Sends one message of msgType to user receiveUserCode, with bizKey and bizType passed alongside.
     */
    void push(MsgType msgType, String receiveUserCode, String title, String content, String bizKey, String bizType);

    void pushDownloadReminder(String url, String bizType);
}
