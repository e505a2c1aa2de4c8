package com.dralara.kjg.web.sys.dao;

import com.jeesite.common.dao.CrudDao;
import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.dralara.kjg.web.sys.entity.EmpFaceFeature;

/**
 * @Description: 用户人脸特征DAO接口
 */
@MyBatisDao
public interface EmpFaceFeatureDao extends CrudDao<EmpFaceFeature> {
}
