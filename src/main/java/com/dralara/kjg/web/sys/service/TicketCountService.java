/*
 * Keeps one count row per date and session holding originCount (capacity), sellCount and
 * standbyCount (still sellable). Capacity comes from getCountByDateAndSession, which prefers the
 * date's special plan over the session default. saveEntity and getMapCountByDateAndSession create
 * rows with nothing sold, saveOrUpdate sells tickets, updateOriginCount changes capacity and
 * updateSoldCount returns tickets. Before creating a row for a new date, saveOrUpdate asks
 * MuseumService.isCloseDay whether the museum is closed.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.entity.Page;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.TicketCountDao;
import com.dralara.kjg.web.sys.dao.TicketSessionDao;
import com.dralara.kjg.web.sys.dao.TicketSpecialPlanDao;
import com.dralara.kjg.web.sys.entity.TicketCount;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketSpecialPlan;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 票量Service
 */
@Service
@Transactional(readOnly = true)
public class TicketCountService extends CrudService<TicketCountDao, TicketCount> {

    @Autowired
    private TicketCountDao ticketCountDao;

    @Autowired
    private TicketSessionDao ticketSessionDao;

    @Autowired
    private TicketSpecialPlanDao ticketSpecialPlanDao;

    @Autowired
    private TicketSessionService ticketSessionService;

    @Autowired
    private MuseumService museumService;

    /**
     * The CRUD overrides only delegate; the write methods set readOnly=false to override the
     * read-only class default.
     */
    @Override
    public TicketCount get(TicketCount ticketCount) {
        return super.get(ticketCount);
    }

    @Override
    public Page<TicketCount> findPage(TicketCount ticketCount) {
        return super.findPage(ticketCount);
    }

    @Override
    @Transactional(readOnly = false)
    public void save(TicketCount ticketCount) {
        super.save(ticketCount);
    }

    @Override
    @Transactional(readOnly = false)
    public void updateStatus(TicketCount ticketCount) {
        super.updateStatus(ticketCount);
    }

    @Override
    @Transactional(readOnly = false)
    public void delete(TicketCount ticketCount) {
        super.delete(ticketCount);
    }

    /**
     * 根据日期和场次初始化一条ticketcount记录
     *
     * @param dateStr
     * @param sessionId
     */
    @Transactional(readOnly = false)
    public TicketCount saveEntity(String dateStr, Integer sessionId) {

        // A fresh row has nothing sold, so standbyCount starts equal to originCount; a capacity of
        // 100 gives origin 100, standby 100 and sell 0.
        TicketCount tc = new TicketCount();
        tc.setDateStr(DateUtils.parseStrToDate(dateStr, "yyyy-MM-dd"));
        tc.setSessionId(sessionId.longValue());
        tc.setIsNewRecord(true);
        tc.setSellCount(0);

        Integer originCount = getCountByDateAndSession(dateStr, sessionId);
        tc.setOriginCount(originCount);
        tc.setStandbyCount(originCount);

        ticketCountDao.insert(tc);

        return tc;
    }

    /**
     * 创单成功后，更新ticketcount表，若新建订单落在新一天，则新建一条记录，否则更新该日期剩余可售票量
     *
     * @param dateStr
     * @param sessionId
     */
    @Transactional(readOnly = false)
    public TicketCount saveOrUpdate(String dateStr, Integer sessionId, Integer count) {

        // Looks the row up by date string and session id as a string; the branches below either
        // create the day's first row or deduct from an existing one.
        TicketCount ticketCount = ticketCountDao.findByDateStrAndSession(dateStr, String.valueOf(sessionId));
        //新建订单时，判断订票日期在表中没有相关记录，则新增一条记录
        if (null == ticketCount) {
            //查询场馆对应场次数据，获取对应场次和日期的原可售票量
            Integer originCount = getCountByDateAndSession(dateStr, sessionId);
            //原可售票量为空或不足本次售出票量则直接返回null
            if (null == originCount || originCount < count) {
                // getCountByDateAndSession returns 0, not null, for an unknown session, so the null
                // test only holds when the stored count itself is null.
                return null;
            }
            //休馆日直接返回null
            if (museumService.isCloseDay(DateUtils.parseStrToDate(dateStr, "yyyy-MM-dd"))) {
                return null;
            }
            // Example: a capacity of 100 and a count of 3 store sell 3, origin 100 and standby 97.
            TicketCount tc = new TicketCount();
            tc.setDateStr(DateUtils.parseStrToDate(dateStr, "yyyy-MM-dd"));
            tc.setSessionId(sessionId.longValue());
            tc.setIsNewRecord(true);
            //已售票量初始化为本次售出票量
            tc.setSellCount(count);
            //原可售票量初始化为场馆场次原可售票量
            tc.setOriginCount(originCount);
            //剩余可售票量初始化为场馆场次原可售票量减去本次售出票量
            tc.setStandbyCount(originCount - count);

            ticketCountDao.insert(tc);
            return tc;
        } else {
            //判断剩余票量是否足够，不够直接返回null
            Integer standbyCount = ticketCount.getStandbyCount();
            // The existing-row path checks only standbyCount, not closing days; a request larger
            // than standbyCount returns null and changes nothing.
            if (standbyCount < count) {
                return null;
            } else {
                //足够，更新已售票量
                ticketCount.setSellCount(ticketCount.getSellCount() + count);
                //更新剩余可售票量
                //控制剩余可售票量不能小于0
                ticketCount.setStandbyCount(ticketCount.getStandbyCount() - count > 0 ? ticketCount.getStandbyCount() - count : 0);

                //按库中当前剩余票量扣减，期间已被并发订单售完则返回null
                if (ticketCountDao.updateSellCount(ticketCount.getId(), count) == 0) {
                    return null;
                }
            }
            return ticketCount;
        }
    }

    /**
     * 根据日期和场次获取原可售票量
     *
     * @param dateStr
     * @param sessionId
     * @return
     */
    public Integer getCountByDateAndSession(String dateStr, Integer sessionId) {

        // A special plan for the date replaces all session defaults, and its dictNums is indexed
        // by the session's position in getSessions(), not by session id.
        TicketSpecialPlan tsp = ticketSpecialPlanDao.findByDate(dateStr);

        List<TicketSession> sessions = ticketSessionService.getSessions();

        for (int i = 0; i < sessions.size(); i++) {
            TicketSession tempTs = sessions.get(i);
            // Session ids are strings compared as integers, so id "2" matches sessionId 2.
            if (Integer.valueOf(tempTs.getId()).equals(sessionId)) {
                if (null != tsp) {
                    Integer[] nums = tsp.getDictNums();
                    return nums[i];
                } else {
                    return tempTs.getTicketNum();
                }
            }
        }
        // An unknown session yields 0 rather than null, which saveOrUpdate then treats as too
        // little capacity for any positive count.
        return 0;
    }

    /**
     * 获取各场次票量map
     *
     * @param dateStr
     * @return Map
     */
    @Transactional(readOnly = false)
    public Map<String, TicketCount> getMapCountByDateAndSession(String dateStr) {
        // Marked readOnly=false because a date with no rows triggers inserts: one row per session
        // is created through saveEntity. When some rows already exist, only those are returned,
        // keyed by session id string.
        List<TicketCount> list = ticketCountDao.findByDateStr(dateStr);
        Map<String, TicketCount> maps = new HashMap<>();
        if (null != list && list.size() > 0) {
            for (TicketCount tc : list) {
                maps.put(tc.getSessionId().toString(), tc);
            }
        } else {
            List<TicketSession> sessions = ticketSessionService.getSessions();
            for (int i = 0; i < sessions.size(); i++) {
                String sessionId = sessions.get(i).getId();
                maps.put(sessionId, saveEntity(dateStr, Integer.valueOf(sessionId)));
            }
        }
        return maps;
    }

    /**
     * 场馆设置更新可售票量
     *
     * @param dateStr
     * @param sessionId
     * @param count
     */
    @Transactional(readOnly = false)
    public void updateOriginCount(String dateStr, Integer sessionId, Integer count) {
        TicketCount ticketCount = ticketCountDao.findByDateStrAndSession(dateStr, String.valueOf(sessionId));
        //设置可售票量时，判断订票日期在表中没有相关记录，则新增一条记录
        if (null == ticketCount) {
            TicketCount tc = new TicketCount();
            tc.setDateStr(DateUtils.parseStrToDate(dateStr, "yyyy-MM-dd"));
            tc.setSessionId(sessionId.longValue());
            tc.setIsNewRecord(true);
            //已售票量初始化为0
            tc.setSellCount(0);
            //原可售票量初始化为设置的可售票量
            tc.setOriginCount(count);
            //剩余可售票量初始化为设置的可售票量
            tc.setStandbyCount(count);

            ticketCountDao.insert(tc);
        } else {
            //用于计算更新可售票量与原可售票量的差值
            Integer originCount = ticketCount.getOriginCount();

            //更新原可售票量
            ticketCount.setOriginCount(count);
            // The capacity change shifts standbyCount, clamped at 0: origin 100 and standby 40
            // with a new count of 80 give an offset of -20 and standby 20, while a new count of 50
            // gives -10, which becomes 0.
            Integer offsetNum = count - originCount;
            //更新剩余可售票量
            ticketCount.setStandbyCount(ticketCount.getStandbyCount() + offsetNum > 0 ? ticketCount.getStandbyCount() + offsetNum : 0);

            ticketCountDao.update(ticketCount);

        }
    }

    /**
     * 已售票量退数量，剩余可售票量增加
     *
     * @param dateStr
     * @param sessionId
     * @param count
     */
    @Transactional(readOnly = false)
    public void updateSoldCount(String dateStr, Integer sessionId, Integer count) {
        // Return path: adds count back to standbyCount and subtracts it from sellCount with no
        // clamping, and does nothing when the date and session have no row.
        TicketCount ticketCount = ticketCountDao.findByDateStrAndSession(dateStr, String.valueOf(sessionId));
        if (null != ticketCount) {
            ticketCount.setStandbyCount(ticketCount.getStandbyCount() + count);
            ticketCount.setSellCount(ticketCount.getSellCount() - count);
            ticketCountDao.update(ticketCount);
        }
    }


}
