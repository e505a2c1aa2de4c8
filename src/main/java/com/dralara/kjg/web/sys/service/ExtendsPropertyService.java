/*
 * Service contract for extension properties: CRUD over ExtendRela relations, plus find, list,
 * save, update and delete operations on ExtendVal values, with both deletes returning a long.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.ExtendRela;
import com.dralara.kjg.web.sys.entity.ExtendVal;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface ExtendsPropertyService extends CrudServiceApi<ExtendRela> {

	long deleteExtendVal(ExtendVal extendVal);

	ExtendVal findExtendVal(ExtendVal extendVal);
	
	List<ExtendVal> findExtendVals(ExtendVal extendVal);

	void updateExtendVal(ExtendVal extendVal);

	long deleteExtendRela(ExtendRela extendRela);
	
	void saveExtendVal(ExtendVal extendVal);

}
