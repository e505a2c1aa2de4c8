/*
 * Manages ticket sessions through the generic jeesite CRUD service. Get, page, save, status and
 * delete calls pass straight to the parent, and one extra query supplies the sessions used when
 * sale days are built. Reads run in the class-level read-only transaction, while the three write
 * methods open writable ones.
 */
package com.dralara.kjg.web.sys.service;

import com.alibaba.fastjson.JSONArray;
import com.jeesite.common.entity.Page;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.TicketSessionDao;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 场次Service
 */
@Service
@Transactional(readOnly = true)
public class TicketSessionService extends CrudService<TicketSessionDao, TicketSession> {

    @Autowired
    private TicketSessionDao ticketSessionDao;
    @Autowired
    private RedisUtils redisUtils;
    public TicketSession get(TicketSession ticketSession) {
        return super.get(ticketSession);
    }

    public Page<TicketSession> findPage(TicketSession ticketSession) {
        return super.findPage(ticketSession);
    }

    @Transactional(readOnly = false)
    public void save(TicketSession ticketSession) {
        super.save(ticketSession);
    }

    @Transactional(readOnly = false)
    public void updateStatus(TicketSession ticketSession) {
        super.updateStatus(ticketSession);
    }

    @Transactional(readOnly = false)
    public void delete(TicketSession ticketSession) {
        super.delete(ticketSession);
    }

    /**
     * Returns the sessions whose am_pm and pid columns are not 0, with the first condition joined
     * by or and the second by and on the where builder. Rows come from the database on each call,
     * and the plan service turns each one into a sale slot.
     */
    public List<TicketSession> getSessions() {
        String sessionsCache = redisUtils.getDefaultString("museumInfo:sessions");
        JSONArray result = new JSONArray();
        TicketSession ts = new TicketSession();
        ts.getSqlMap().getWhere().or("am_pm", QueryType.NE, 0).and("pid",QueryType.NE,0);
        return ticketSessionDao.findList(ts);
    }
}
