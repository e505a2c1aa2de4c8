/*
 * Serves special ticket plans and builds the sale calendar shown to visitors. Besides plain CRUD
 * passed to the parent, it lists the plans in a date's month. It also assembles per-day,
 * per-session availability from four sources: sessions from the session service, closing days and
 * presale length from the museum service, and per-session counts from the ticket count service.
 * The multi-day calendar is cached in Redis under a key holding today's date, so it is built once
 * per day while that key lasts. Today's view is rebuilt on every call.
 */
package com.dralara.kjg.web.sys.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.MuseumDao;
import com.dralara.kjg.web.sys.dao.TicketSpecialPlanDao;
import com.dralara.kjg.web.sys.entity.Museum;
import com.dralara.kjg.web.sys.entity.TicketCount;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketSpecialPlan;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 票型方案Service
 */
@Service
@Transactional(readOnly = true)
public class TicketSpecialPlanService extends CrudService<TicketSpecialPlanDao, TicketSpecialPlan> {

    @Autowired
    private TicketSpecialPlanDao ticketSpecialPlanDao;
    @Autowired
    private TicketCountService ticketCountService;
    @Autowired
    private TicketSessionService ticketSessionService;
    @Autowired
    private MuseumDao museumDao;
    @Autowired
    private MuseumService museumService;
    @Autowired
    private RedisUtils redisUtils;

    public TicketSpecialPlan get(TicketSpecialPlan ticketSpecialPlan) {
        return super.get(ticketSpecialPlan);
    }

    public Page<TicketSpecialPlan> findPage(TicketSpecialPlan ticketSpecialPlan) {
        return super.findPage(ticketSpecialPlan);
    }

    @Transactional(readOnly = false)
    public void save(TicketSpecialPlan ticketSpecialPlan) {
        super.save(ticketSpecialPlan);
    }

    @Transactional(readOnly = false)
    public void updateStatus(TicketSpecialPlan ticketSpecialPlan) {
        super.updateStatus(ticketSpecialPlan);
    }

    @Transactional(readOnly = false)
    public void delete(TicketSpecialPlan ticketSpecialPlan) {
        super.delete(ticketSpecialPlan);
    }

    /**
     * Finds the plans whose dict_date lies in the month range that genMonthParts returns for d,
     * with both bounds inclusive and compared as yyyy-MM-dd text. A status of 0 or more filters on
     * that status, and any negative status turns off the automatic status condition so that plans
     * of every status are returned.
     */
    public List<TicketSpecialPlan> getListsByDate(Date d, int status, String[] addDates) {
        JSONObject json = DateUtils.genMonthParts(d);
        Date beginDay = json.getDate("begin"), rangeEndDate = json.getDate("end");

        TicketSpecialPlan ticketSpecialPlan = new TicketSpecialPlan();
        if (status > -1) {
            ticketSpecialPlan.setStatus(String.valueOf(status));
        } else {
            ticketSpecialPlan.getSqlMap().getWhere().disableAutoAddStatusWhere();
        }
        Museum m = new Museum();
        museumDao.findList(m);

        System.err.println(ticketSpecialPlan.getSqlMap().getWhere().toSql());

        ticketSpecialPlan.getSqlMap().getWhere()
                .and("dict_date", QueryType.GTE, DateUtils.formatDate(beginDay, "yyyy-MM-dd"))
                .and("dict_date", QueryType.LTE, DateUtils.formatDate(rangeEndDate, "yyyy-MM-dd"));

        return ticketSpecialPlanDao.findList(ticketSpecialPlan);
    }

    /**
     * Builds the list of presale days starting tomorrow. presellAheadDay must be set, because it
     * is unboxed into the loop limit.
     */
    public List<JSONObject> getAblesSellDays() {
        Museum museum = museumService.getMuseum();
        Integer ahead = museum.getPresellAheadDay();
        int i = 0;
        Date date = new Date();
        String dateStr  = DateUtils.formatDate(date, "yyyy-MM-dd");

        List<JSONObject> lists = Lists.newArrayList();

        JSONArray jsonArray = new JSONArray();
        // The cache key is tied to today's date, so a new key and a fresh calculation come once
        // the date changes.
        String jsonObj = redisUtils.getDefaultString("ticketCount:days:" + dateStr);
        List<TicketSession> sessions = ticketSessionService.getSessions();
        JSONArray result = new JSONArray();

        // Turns each session into a template. count starts from ticketNum, and timePart joins the
        // first five characters (HH:mm) of the start and end times, e.g. 09:00~11:30.
        for (int j = 0; j < sessions.size(); j++) {
            TicketSession ts = sessions.get(j);
            JSONObject temp = ts.toJSONObject();
            temp.put("count", temp.getInteger("ticketNum"));
            temp.put("timePart", temp.getString("startTime").substring(0, 5) + "~" + temp.getString("endTime").substring(0, 5));
            result.add(temp);
        }

        if (StringUtils.isEmpty(jsonObj)) {

            // i counts days ahead of today and rises before use, so day 1 is tomorrow. A closing
            // day raises the limit instead of adding an entry, so the loop collects
            // presellAheadDay open days: with 3 and tomorrow closed, days 2, 3 and 4 are listed.
            // Being a do-while, it checks at least one day even when the limit is 0.
            do {
                JSONArray tempAry = new JSONArray();
                tempAry.addAll(result);

                i++;
                Date tempDate = DateUtils.addDays(date, i);
                if (museumService.isCloseDay(tempDate)) {
                    ahead++;
                } else {
                    String tempDateStr = DateUtils.formatDate(tempDate, "yyyy-MM-dd");
                    JSONObject json = new JSONObject();
                    json.put("dateStr", tempDateStr);
                    json.put("weekStr", DateUtils.dateToWeek(tempDateStr));

                    Map<String, TicketCount> ticketCountLists =  new HashMap<>();
                    // Counts for this date are keyed by session id, and every template's id is
                    // looked up here, so each session needs an entry.
                    ticketCountLists.putAll(ticketCountService.getMapCountByDateAndSession(tempDateStr));
                    JSONArray tickets = new JSONArray();

                    if (null != ticketCountLists) {
                        for (int j = 0; j < tempAry.size(); j++) {
                            // Each day gets its own shallow copy of every template, so this day's
                            // standbyCount and count do not overwrite the shared template or other
                            // days.
                            JSONObject temp = new JSONObject();
                            temp.putAll(tempAry.getJSONObject(j));
                            temp.put("standbyCount", ticketCountLists.get(temp.getString("id")).getStandbyCount());
                            temp.put("count", ticketCountLists.get(temp.getString("id")).getOriginCount());
                            tickets.add(temp);
                        }
                    }
                    JSONArray ja = new JSONArray();
                    ja.addAll(tickets);
                    json.put("ticketTypes", ja);
                    // Appends this day's entry, which keeps the days in date order.
                    JSONArray jsonArray1 = new JSONArray();
                    jsonArray1.addAll(jsonArray);
                    jsonArray1.add(json);
                    jsonArray = jsonArray1;
                }
            } while (i < ahead);
            // The result is stored only after a fresh build. Later calls on the same day return
            // this cached text, so they show the counts read at that first build.
            redisUtils.setDefaultString("ticketCount:days:" + dateStr, jsonArray.toJSONString());
        } else {
            jsonArray = JSONArray.parseArray(jsonObj);
        }
        lists = jsonArray.toJavaList(JSONObject.class);
        return lists;
    }

    /**
     * Returns today's sessions with their availability, or null when today is a closing day.
     * Unlike the multi-day list, it is not cached.
     */
    public JSONObject getAblesSellToDay() {
        Date date = new Date();
        if (museumService.isCloseDay(date)) {
            return null;
        }

        String tempDateStr = DateUtils.formatDate(date, "yyyy-MM-dd");
        JSONObject json = new JSONObject();
        List<TicketSession> sessions = ticketSessionService.getSessions();
        JSONArray result = new JSONArray();
        json.put("dateStr", tempDateStr);
        json.put("weekStr", DateUtils.dateToWeek(tempDateStr));
        Map<String, TicketCount> ticketCountLists =  ticketCountService.getMapCountByDateAndSession(tempDateStr);
        String currentTimeStr = DateUtils.formatDate(new Date(), "HH:mm");
        for (int j = 0; j < sessions.size(); j++) {
            JSONObject temp = new JSONObject();
            temp.putAll(sessions.get(j).toJSONObject());
            String endStr = temp.getString("endTime").substring(0, 5);
            temp.put("timePart", temp.getString("startTime").substring(0, 5) + "~" + endStr);
            // A text comparison of zero-padded HH:mm strings orders them like times. A session
            // ending at 11:30 is marked 0 from 11:30 on and 1 before that.
            if (com.jeesite.common.lang.StringUtils.compare(endStr, currentTimeStr) <= 0) {
                temp.put("isAble", 0);
            } else {
                temp.put("isAble", 1);
            }
            if (null != ticketCountLists) {
                temp.put("standbyCount", ticketCountLists.get(temp.getString("id")).getStandbyCount());
                temp.put("count", ticketCountLists.get(temp.getString("id")).getOriginCount());
            }
            result.add(temp);
        }
        json.put("ticketType", result);

        return json;
    }
}
