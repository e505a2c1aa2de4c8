package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.msg.entity.MsgPush;

/**
 * 通告DAO接口
 */
@MyBatisDao
public interface MessageDao extends CrudDao<MsgPush> {
}
