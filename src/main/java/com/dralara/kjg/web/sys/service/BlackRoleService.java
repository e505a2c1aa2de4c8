/*
 * Blacklist service built on JeeSite's CrudService. Methods run in a read-only transaction by
 * default, while save, updateStatus, delete and release each open a writable one. The overridden
 * CRUD methods only delegate to the base class. The phone and openid lookups, and release, call
 * BlackRoleDao directly.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.entity.Page;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.BlackRoleDao;
import com.dralara.kjg.web.sys.entity.BlackRole;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 黑名单管理Service
 */
@Service
@Transactional(readOnly = true)
public class BlackRoleService extends CrudService<BlackRoleDao, BlackRole> {

    @Autowired
    private BlackRoleDao blackRoleDao;

    @Override
    public BlackRole get(BlackRole blackRole) {
        return super.get(blackRole);
    }

    @Override
    public Page<BlackRole> findPage(BlackRole blackRole) {
        return super.findPage(blackRole);
    }

    @Override
    @Transactional(readOnly = false)
    public void save(BlackRole blackRole) {
        super.save(blackRole);
    }

    @Override
    @Transactional(readOnly = false)
    public void updateStatus(BlackRole blackRole) {
        super.updateStatus(blackRole);
    }

    @Override
    @Transactional(readOnly = false)
    public void delete(BlackRole blackRole) {
        super.delete(blackRole);
    }

	public BlackRole findByPhone(String touristPhone) {
		return blackRoleDao.findByPhone(touristPhone);
	}

    public BlackRole findByOpenid(String openid) {
        // An openid longer than 30 characters is taken as DES-encoded and decoded with the
        // shiro.loginSubmit.secretKey setting before the lookup; shorter values are used as given.
        // A null openid throws NullPointerException here.
        if (openid.length() > 30) {
            String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
            openid = DesUtils.decode(openid, secretKey);
        }

        return blackRoleDao.findByOpenid(openid);
    }

    /**
     * This method needs a writable transaction because release changes data; the class default is
     * read-only.
     */
    @Transactional(readOnly = false)
    public void release(String phone) {
        blackRoleDao.release(phone);
    }
}
