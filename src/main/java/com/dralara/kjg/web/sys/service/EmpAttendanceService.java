/*
 * Employee attendance service on JeeSite's CrudService whose overrides only delegate to the base
 * class. The class defaults to read-only transactions, and save, updateStatus and delete each open
 * a writable one instead.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.entity.Page;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.EmpAttendanceDao;
import com.dralara.kjg.web.sys.entity.EmpAttendance;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 员工考勤Service
 */
@Service
@Transactional(readOnly = true)
public class EmpAttendanceService extends CrudService<EmpAttendanceDao, EmpAttendance> {

    @Override
    public EmpAttendance get(EmpAttendance empAttendance) {
        return super.get(empAttendance);
    }

    @Override
    public Page<EmpAttendance> findPage(EmpAttendance empAttendance) {
        return super.findPage(empAttendance);
    }

    /**
     * Dropping readOnly = false from any of these write methods would leave it under the
     * class-level read-only transaction.
     */
    @Override
    @Transactional(readOnly = false)
    public void save(EmpAttendance empAttendance) {
        super.save(empAttendance);
    }

    @Override
    @Transactional(readOnly = false)
    public void updateStatus(EmpAttendance empAttendance) {
        super.updateStatus(empAttendance);
    }

    @Override
    @Transactional(readOnly = false)
    public void delete(EmpAttendance empAttendance) {
        super.delete(empAttendance);
    }
}
