/*
 * Handles ticket records. CRUD passes to the parent, and the class adds three jobs: finding a
 * tourist's bought record, a step that expires a morning or afternoon session's records and
 * blacklists repeat offenders, and decoding QR code contents. Openids and QR codes are DES-decoded
 * with the key configured under shiro.loginSubmit.secretKey.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.BlackRoleDao;
import com.dralara.kjg.web.sys.dao.TicketsRecordDao;
import com.dralara.kjg.web.sys.entity.BlackRole;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketsRecord;
import com.dralara.kjg.web.sys.entity.Tourist;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 票记录Service
 */
@Service
@Transactional(readOnly = true)
public class TicketsRecordService extends CrudService<TicketsRecordDao, TicketsRecord> {

    @Autowired
    private TicketsRecordDao ticketsRecordDao;
    @Autowired
    private BlackRoleDao blackRoleDao;

    public TicketsRecord get(TicketsRecord ticketsRecord) {
        return super.get(ticketsRecord);
    }

    public Page<TicketsRecord> findPage(TicketsRecord ticketsRecord) {
        return super.findPage(ticketsRecord);
    }

    @Transactional(readOnly = false)
    public void save(TicketsRecord ticketsRecord) {
        super.save(ticketsRecord);
    }

    @Transactional(readOnly = false)
    public void updateStatus(TicketsRecord ticketsRecord) {
        super.updateStatus(ticketsRecord);
    }

    @Transactional(readOnly = false)
    public void delete(TicketsRecord ticketsRecord) {
        super.delete(ticketsRecord);
    }

    /**
     * An openid longer than 30 characters is taken as encoded and decoded first. A shorter or
     * empty one goes to the query as it is.
     */
    public TicketsRecord findByTourist(Tourist tourist) {
        String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
        String openid = tourist.getTouristOpenid();
        if (StringUtils.isNotEmpty(openid) && openid.length() > 30) {
            openid = DesUtils.decode(openid, secretKey);
        }
        return ticketsRecordDao.findByTouristAlreadyBuyed(openid);
    }

    /**
     * Runs in one writable transaction, overriding the class-level read-only setting, so the
     * expiry update and the blacklist changes commit together. Any session value other than
     * TYPE_AM takes the afternoon path.
     */
    @Transactional
    public void fixExpiredRecords(Integer session) {
        Date d = DateUtils.addHours(new Date(), -6);
        System.err.println(DateUtils.formatDate(d, "yyyy-MM-dd HH:mm:ss"));
        if (session == TicketSession.TYPE_AM) {
            ticketsRecordDao.setAmRecordStatusExpired();
        } else {
            ticketsRecordDao.setPmRecordStatusExpired();
        }
        // For each tourist_id row returned, an existing blacklist entry is looked up by tourist
        // id, then created or refreshed below.
        List<Map> list = ticketsRecordDao.findRecentBlackRoleList();
        list.forEach(map -> {
            Integer touristId = (Integer) map.get("tourist_id");
            BlackRole br = blackRoleDao.findByTourist(String.valueOf(touristId));
            if (br == null) {
                // With no entry yet, this inserts an enabled one that runs from the start of today
                // to the end of the day 30 days ahead.
                BlackRole blackRole = new BlackRole();
                blackRole.setTouristId(touristId);
                blackRole.setReason("1月内3次违约");
                blackRole.setWorkStatus(BlackRole.STATUS_ENABLE);
                blackRole.setWorkStartTime(DateUtils.getOfDayFirst(new Date()));
                blackRole.setWorkEndTime(DateUtils.getOfDayLast(DateUtils.addDays(new Date(), 30)));
                blackRole.setUpdatedAt(new Date());
                blackRole.setCreatedAt(new Date());
                blackRoleDao.insert(blackRole);
            } else {
                Date currentDate = new Date();
                // A disabled entry is re-enabled with a new 30-day window only if it was last
                // updated more than 30 days ago. Within that time it stays disabled.
                if (br.getWorkStatus() == BlackRole.STATUS_DISABLE) {
                    Date updated = br.getUpdatedAt();
                    Date keepDate = DateUtils.addDays(updated, 30);
                    if (currentDate.after(keepDate)) {
                        br.setWorkStartTime(DateUtils.getOfDayFirst(new Date()));
                        br.setWorkEndTime(DateUtils.getOfDayLast(DateUtils.addDays(new Date(), 30)));
                        br.setWorkStatus(BlackRole.STATUS_ENABLE);
                        blackRoleDao.update(br);
                    }
                } else {
                    // An enabled entry is renewed only once its current window has ended, and one
                    // still running keeps its dates.
                    Date endDate = br.getWorkEndTime();
                    if (currentDate.after(endDate)) {
                        br.setWorkStartTime(DateUtils.getOfDayFirst(new Date()));
                        br.setWorkEndTime(DateUtils.getOfDayLast(DateUtils.addDays(new Date(), 30)));
                        blackRoleDao.update(br);
                    }
                }

            }


        });
    }

    /**
     * Returns an empty map when decoding throws or gives 11 characters or fewer. Otherwise the
     * text splits by position: 10 characters of visit date, one digit of session id, and the rest
     * as record id. So a 14-character text ending in 1275 gives session 1 and record 275.
     * Non-numeric id parts throw NumberFormatException, since the parsing is outside the try.
     */
    public Map decodeQrCode(String encodeQrcode) {
        Map<String, Object> map = new HashMap<>();
        String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
        String decodeStr = "";
        try {
            decodeStr = DesUtils.decode(encodeQrcode, secretKey);
            if (decodeStr.length() <= 11) {
                return map;
            }
        } catch (Exception e) {
            return map;
        }
        String visitDate = decodeStr.substring(0, 10);
        String sessionIdStr = decodeStr.substring(10, 11);
        String recordIdStr = decodeStr.substring(11);
        Integer sessionId = Integer.valueOf(sessionIdStr);
        Integer recordId = Integer.valueOf(recordIdStr);
        map.put("visitDate", visitDate);
        map.put("sessionId", sessionId);
        map.put("recordId", recordId);
        return map;
    }
}
