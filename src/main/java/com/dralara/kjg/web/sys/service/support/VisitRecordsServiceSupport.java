/*
 * Queries visit records by date range, optionally narrowed by status, employee or a list of office
 * codes, and updates one record's status, all through VisitRecordsDao. Every query except
 * findByDate formats its dates as yyyy-MM-dd strings and hands them to custom mapper methods,
 * either as separate arguments or packed in a map. Reads run in the class's read-only transaction,
 * and statusUpd opens a writable one.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.VisitRecordsDao;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.service.VisitRecordsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class VisitRecordsServiceSupport extends CrudService<VisitRecordsDao, VisitRecords> implements VisitRecordsService {
    @Autowired
    private VisitRecordsService visitRecordsService;
    @Autowired
    private VisitRecordsDao visitRecordsDao;

    public List<VisitRecords> findByDate(Date startDate, Date endDate) {
        VisitRecords v = new VisitRecords();
        // Both bounds are inclusive and compared as full Date values on check_time, so the time of
        // day in startDate and endDate matters here, unlike in the other queries.
        v.getSqlMap().getWhere().and("check_time", QueryType.GTE, startDate).and("check_time", QueryType.LTE, endDate);
        return visitRecordsDao.findList(v);
    }

    public List<VisitRecords> findByDateAndStatus(Date startDate, Date endDate, int status) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; formatting
        // drops the time, so a start of 18:30 becomes just that day's yyyy-MM-dd string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return visitRecordsDao.findLists(sdf.format(startDate), sdf.format(endDate), String.valueOf(status));
    }

    public List<VisitRecords> findByEmp(Date startDate, Date endDate, String empCode) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return visitRecordsDao.findListByEmp(sdf.format(startDate), sdf.format(endDate), empCode);
    }

    public List<VisitRecords> findByOffice(Date startDate, Date endDate, List officeCode) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        HashMap<String, Object> map = new HashMap<>();
        map.put("startDate", sdf.format(startDate));
        map.put("endDate", sdf.format(endDate));
        // The map keys startDate, endDate and officeCode are the names findListByOffice receives;
        // the office list is passed as given.
        map.put("officeCode", officeCode);
        return visitRecordsDao.findListByOffice(map);
    }

    public List<VisitRecords> findAuditList(Date startDate, Date endDate, List officeCode,int status) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        HashMap<String, Object> map = new HashMap<>();
        map.put("startDate", sdf.format(startDate));
        map.put("endDate", sdf.format(endDate));
        // status stays an int in this map, whereas findByDateAndStatus and statusUpd pass it as a
        // string.
        map.put("status", status);
        map.put("officeCode", officeCode);
        return visitRecordsDao.findAuditList(map);
    }

    /**
     * Overrides the class-level read-only setting so the status update can write.
     */
    @Transactional
    public void statusUpd(String visitId, int status) {
        visitRecordsDao.statusUpd(visitId, String.valueOf(status));
    }
}
