package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.VisitRecords;

/**
 * 入馆记录Service
 */
public interface VisitRecordsService extends CrudServiceApi<VisitRecords> {

}
