// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.msg.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.msg.entity.MsgPush;

/** The pushed messages (js_sys_msg_push). */
@MyBatisDao
public interface MsgPushDao extends CrudDao<MsgPush> {
}
