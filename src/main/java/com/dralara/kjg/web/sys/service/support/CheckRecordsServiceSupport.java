/*
 * Service for check records whose operations all come from the framework CrudService, with no
 * methods of its own.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.CheckRecordsDao;
import com.dralara.kjg.web.sys.entity.CheckRecords;
import com.dralara.kjg.web.sys.service.CheckRecordsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level read-only setting covers methods that declare no transactional settings of their
 * own.
 */
@Service
@Transactional(readOnly = true)
public class CheckRecordsServiceSupport extends CrudService<CheckRecordsDao, CheckRecords>
        implements CheckRecordsService {
    @Autowired
    private CheckRecordsDao checkRecordsDao;

    @Autowired
    private CheckRecordsService checkRecordsService;


}
