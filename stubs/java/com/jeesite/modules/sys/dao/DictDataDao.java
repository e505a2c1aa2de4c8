// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.modules.sys.entity.DictData;

/** The dictionary entries (js_sys_dict_data). */
@MyBatisDao
public interface DictDataDao extends CrudDao<DictData> {
}
