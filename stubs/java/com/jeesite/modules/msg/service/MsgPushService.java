// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.msg.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.jeesite.common.service.CrudService;
import com.jeesite.modules.msg.dao.MsgPushDao;
import com.jeesite.modules.msg.entity.MsgPush;

/** The pushed messages of the message centre. */
@Service
@Transactional(readOnly = true)
public class MsgPushService extends CrudService<MsgPushDao, MsgPush> {
}
