/*
 * Reads and writes extended property values through ExtendValDao and deletes property relations
 * through ExtendRelaDao, with each method handing its entity to one of the two DAOs.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.ExtendRelaDao;
import com.dralara.kjg.web.sys.dao.ExtendValDao;
import com.dralara.kjg.web.sys.entity.ExtendRela;
import com.dralara.kjg.web.sys.entity.ExtendVal;
import com.dralara.kjg.web.sys.service.ExtendsPropertyService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ExtendsPropertyServiceSupport extends CrudService<ExtendRelaDao, ExtendRela> implements ExtendsPropertyService{

	@Autowired
	private ExtendRelaDao extendRelaDao;
	@Autowired
	private ExtendValDao extendValDao;
	
	/**
	 * Returns the number of value rows removed, using the given entity as the filter.
	 */
	@Override
	@Transactional
	public long deleteExtendVal(ExtendVal extendVal) {
		return extendValDao.deleteByEntity(extendVal);
	}

	/**
	 * Returns the first value that matches the filter entity, or null when none does. Which row
	 * counts as first depends on the order of the DAO query.
	 */
	@Override
	public ExtendVal findExtendVal(ExtendVal extendVal) {
		List<ExtendVal> extendValList = extendValDao.findList(extendVal);
		if (!extendValList.isEmpty()) {
			return extendValDao.findList(extendVal).get(0);
		}
		return null;
	}

	@Override
	public List<ExtendVal> findExtendVals(ExtendVal extendVal) {
		return extendValDao.findList(extendVal);
	}

	/**
	 * The property id, property value and extended id are passed to the DAO as three separate
	 * arguments, in that order.
	 */
	@Override
	@Transactional
	public void updateExtendVal(ExtendVal extendVal) {
		extendValDao.updateExtendVal(extendVal.getPropertyId(),extendVal.getPropertyValue(),extendVal.getExtendedId());
	}

	@Override
	@Transactional
	public long deleteExtendRela(ExtendRela extendRela){
		return extendRelaDao.delete(extendRela);
	}

	@Override
	@Transactional
	public void saveExtendVal(ExtendVal extendVal) {
		extendValDao.insert(extendVal);
	}
}
