package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DeviceExtCodeReader;

/**
 * @Description: 机芯门禁扩展DAO接口
 */
@MyBatisDao
public interface DeviceExtCodeReaderDao extends CrudDao<DeviceExtCodeReader> {

}
