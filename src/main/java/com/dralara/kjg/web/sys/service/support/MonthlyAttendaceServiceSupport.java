/*
 * Provides monthly attendance CRUD by inheriting every operation from CrudService over
 * MonthlyAttendanceDao, and adds no members of its own.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.MonthlyAttendanceDao;
import com.dralara.kjg.web.sys.entity.MonthlyAttendance;
import com.dralara.kjg.web.sys.service.MonthlyAttendaceService;

import org.springframework.stereotype.Service;

@Service
public class MonthlyAttendaceServiceSupport extends CrudService<MonthlyAttendanceDao, MonthlyAttendance> implements
        MonthlyAttendaceService {
}
