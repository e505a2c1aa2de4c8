/*
 * Visitor service with no methods of its own: all create, read, update and delete behaviour comes
 * from CrudService bound to VisitorsDao and the Visitors entity, with read-only transactions by
 * default, and it is registered as the Spring bean behind VisitorsService.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.VisitorsDao;
import com.dralara.kjg.web.sys.entity.Visitors;
import com.dralara.kjg.web.sys.service.VisitorsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class VisitorsServiceSupport extends CrudService<VisitorsDao, Visitors> implements VisitorsService {
    @Autowired
    private VisitorsDao visitorsDao;

    @Autowired
    private VisitorsService visitorsService;
}
