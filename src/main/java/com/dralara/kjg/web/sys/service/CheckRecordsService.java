package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.CheckRecords;

/**
 * 考勤记录service interface
 */
public interface CheckRecordsService extends CrudServiceApi<CheckRecords> {

}
