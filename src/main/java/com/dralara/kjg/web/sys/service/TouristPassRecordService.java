/*
 * Gives CRUD access to tourist pass records by passing each call to the generic jeesite parent
 * service, with no extra logic.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.entity.Page;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.TouristPassRecordDao;
import com.dralara.kjg.web.sys.entity.TouristPassRecord;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 游客通行记录Service
 */
@Service
@Transactional(readOnly = true)
public class TouristPassRecordService extends CrudService<TouristPassRecordDao, TouristPassRecord> {
    public TouristPassRecord get(TouristPassRecord touristPassRecord) {
        return super.get(touristPassRecord);
    }

    public Page<TouristPassRecord> findPage(TouristPassRecord touristPassRecord) {
        return super.findPage(touristPassRecord);
    }

    /**
     * The three write methods open writable transactions, overriding the class-level read-only
     * default that get and findPage run under.
     */
    @Transactional(readOnly = false)
    public void save(TouristPassRecord touristPassRecord) {
        super.save(touristPassRecord);
    }

    @Transactional(readOnly = false)
    public void updateStatus(TouristPassRecord touristPassRecord) {
        super.updateStatus(touristPassRecord);
    }

    @Transactional(readOnly = false)
    public void delete(TouristPassRecord touristPassRecord) {
        super.delete(touristPassRecord);
    }
}
