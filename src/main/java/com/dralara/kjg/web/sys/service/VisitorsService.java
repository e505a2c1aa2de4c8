package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.Visitors;

/**
 * 游客信息Service
 */
public interface VisitorsService extends CrudServiceApi<Visitors> {

}
