/*
 * Stores and tracks per-user push messages through the inherited CrudService, moving each message
 * through read states "0", "1" and "2" using the constants below. push inserts a record in state
 * "0". getUnreachedMsgList hands out the current user's state-"0" system notices once and moves
 * them to "1". getUnreadMsgList lists state "1", and updateToRead moves one message to "2" with a
 * read date. Both list queries filter on push status "1" and the system-notice type, so records
 * pushed as failed or under other types never appear in them.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.jeesite.modules.msg.entity.MsgPush;
import com.jeesite.modules.msg.entity.content.BaseMsgContent;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.MsgType;
import com.dralara.kjg.web.sys.dao.MessageDao;
import com.dralara.kjg.web.sys.service.MessageService;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = false)
public class MessageServiceSupport extends CrudService<MessageDao, MsgPush> implements MessageService {

    private static String READ_STATUS_UNREACHED = "0";
    private static String READ_STATUS_UNREAD = "1";
    private static String READ_STATUS_READ = "2";

    private static String PUSH_STATUS_SUCCESS = "1";
    private static String PUSH_STATUS_FAILED = "2";

    @Override
    public void updateToRead(String msgId) {
        MsgPush msgPush = super.get(msgId);
        if (null != msgPush) {
            msgPush.setReadStatus(READ_STATUS_READ);
            msgPush.setReadDate(new Date());
            super.update(msgPush);
        }
    }

    @Override
    public List<MsgPush> getUnreachedMsgList() {
        MsgPush msgPush = new MsgPush();
        msgPush.setReceiveUserCode(UserUtils.getUser().getUserCode());
        msgPush.setPushStatus(PUSH_STATUS_SUCCESS);
        msgPush.setReadStatus(READ_STATUS_UNREACHED);
        msgPush.setMsgType(MsgType.SYS_NOTICE.getCode());

        // Each returned record is set to unread before the list is returned, so a second call
        // returns only messages still in state "0", such as those pushed since the first call.
        List<MsgPush> unreachedList = super.findList(msgPush);
        for (MsgPush mp : unreachedList) {
            mp.setReadStatus(READ_STATUS_UNREAD);
            super.update(mp);
        }
        return unreachedList;
    }

    @Override
    public List<MsgPush> getUnreadMsgList() {
        MsgPush msgPush = new MsgPush();
        msgPush.setReceiveUserCode(UserUtils.getUser().getUserCode());
        msgPush.setPushStatus(PUSH_STATUS_SUCCESS);
        msgPush.setReadStatus(READ_STATUS_UNREAD);
        msgPush.setMsgType(MsgType.SYS_NOTICE.getCode());

        return super.findList(msgPush);
    }

    @Override
    public void push(MsgType msgType, String receiveUserCode, String title, String content, String bizKey, String bizType) {
        MsgPush msgPush = new MsgPush();
        BaseMsgContent baseMsgContent = new BaseMsgContent();
        baseMsgContent.setTitle(title);
        baseMsgContent.setContent(content);
        msgPush.setMsgContentEntity(baseMsgContent);

        User receiver = UserUtils.get(receiveUserCode);
        msgPush.setPushStatus(PUSH_STATUS_SUCCESS);
        if (null != receiver) {
            msgPush.setReceiveUserCode(receiveUserCode);
            msgPush.setReceiveCode(receiver.getLoginCode());
            msgPush.setReceiveUserName(receiver.getUserName());
        } else {
            msgPush.setReceiveUserCode("");
            msgPush.setReceiveCode("");
            msgPush.setReceiveUserName("");
            msgPush.setPushStatus(PUSH_STATUS_FAILED);
        }

        // A missing sender code or name is stored as an empty string.
        User sender = UserUtils.getUser();
        if (null != sender.getUserCode()) {
            msgPush.setSendUserCode(sender.getUserCode());
        } else {
            msgPush.setSendUserCode("");
        }

        if (null != sender.getUserName()) {
            msgPush.setSendUserName(sender.getUserName());
        } else {
            msgPush.setSendUserName("");
        }

        msgPush.setSendDate(new Date());
        msgPush.setMsgType(msgType.getCode());
        msgPush.setBizKey(bizKey);
        msgPush.setBizType(bizType);
        msgPush.setReadStatus(READ_STATUS_UNREACHED);

        super.insert(msgPush);
    }

    @Override
    public void pushDownloadReminder(String url, String bizType) {
        String content = bizType + "," + url;
        push(MsgType.SYS_NOTICE, UserUtils.getUser().getUserCode(), "下载链接", content, "downloadReminder", bizType);
    }
}
