/*
 * Stores tourists and matches them by openid for insert-or-update, decoding openids that arrive
 * DES-encoded with the key configured under shiro.loginSubmit.secretKey. Apart from addOrUpdate
 * and the phone and openid lookups, calls pass straight to the parent CRUD service.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.TouristDao;
import com.dralara.kjg.web.sys.entity.Tourist;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 游客Service
 */
@Service
@Transactional(readOnly = true)
public class TouristService extends CrudService<TouristDao, Tourist> {
@Autowired
private  TouristDao touristDao;
    public Tourist get(Tourist tourist) {
        return super.get(tourist);
    }

    public Page<Tourist> findPage(Tourist tourist) {
        return super.findPage(tourist);
    }

    @Transactional(readOnly = false)
    public void save(Tourist tourist) {
        super.save(tourist);
    }

    @Transactional(readOnly = false)
    public void updateStatus(Tourist tourist) {
        super.updateStatus(tourist);
    }

    @Transactional(readOnly = false)
    public void delete(Tourist tourist) {
        super.delete(tourist);
    }

    /**
     * An openid over 30 characters is decoded first, used to find the existing row, and written
     * back decoded. With no match or no openid, the tourist is inserted, with the phone used as
     * openid when none is given, and then re-read by phone so the stored row is returned. With a
     * match, the existing id is copied in, and the given object is updated and returned.
     */
    @Transactional(readOnly = false)
    public Tourist addOrUpdate(Tourist tourist) {
        Tourist t = null;
        String openid = tourist.getTouristOpenid();
        if (StringUtils.isNotEmpty(openid)) {
            if (openid.length() > 30) {
                String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
                openid = DesUtils.decode(openid, secretKey);
            }
            t = touristDao.findByOpenid(openid);
            tourist.setTouristOpenid(openid);
        }
        Tourist find = null;
        if (!ObjectUtils.anyNotNull(t)) {
            tourist.setIsNewRecord(true);
            if (StringUtils.isEmpty(tourist.getTouristOpenid())) {
                tourist.setTouristOpenid(tourist.getTouristPhone());
            }
            touristDao.insert(tourist);
            find = touristDao.findByPhone(tourist.getTouristPhone());
        } else {
            tourist.setId(t.getId());
            touristDao.update(tourist);
            find = tourist;
        }
        return find;
    }

    public Tourist getByPhone(String phone) {
        return touristDao.findByPhone(phone);
    }

    public Tourist getByOpenid(String openid) {
        return touristDao.findByOpenid(openid);
    }
}
