package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.DeviceExtIcReader;

/**
 * ic卡读卡器扩展DAO接口
 *
 */
@MyBatisDao
public interface DeviceExtIcReaderDao extends CrudDao<DeviceExtIcReader> {

}
