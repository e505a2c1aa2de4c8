/*
 * Serves the admin page for museum settings and saves museum parameters, session times, per-date
 * special plans and per-session ticket quotas. Before every handler, two @ModelAttribute methods
 * load the first museum row and the sessions whose am_pm is not 0. Museum parameters bind onto
 * that loaded row, so save updates the existing record. The calendar JSON comes from
 * MuseumService. Saving settings or special plans deletes the related Redis keys. updTicketNums
 * changes plans through TicketSpecialPlanDao and base counts through TicketCountService.
 */
package com.dralara.kjg.web.sys.web;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.dralara.kjg.web.sys.dao.MuseumDao;
import com.dralara.kjg.web.sys.dao.TicketSessionDao;
import com.dralara.kjg.web.sys.dao.TicketSpecialPlanDao;
import com.dralara.kjg.web.sys.entity.Museum;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketSpecialPlan;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.service.MuseumService;
import com.dralara.kjg.web.sys.service.TicketCountService;
import com.dralara.kjg.web.sys.service.TicketSessionService;
import com.dralara.kjg.web.sys.service.TicketSpecialPlanService;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 展馆配置Controller
 */
@Controller
@RequestMapping(value = "${adminPath}/sys/museum")
public class MuseumController extends BaseController {

    @Autowired
    private MuseumDao museumDao;

    @Autowired
    private MuseumService museumService;

    @Autowired
    private TicketSessionDao ticketSessionDao;

    @Autowired
    private TicketSpecialPlanDao ticketSpecialPlanDao;

    @Autowired
    private TicketCountService ticketCountService;

    @Autowired
    private TicketSessionService ticketSessionService;

    @Autowired
    private TicketSpecialPlanService ticketSpecialPlanService;

    @Autowired
    private RedisUtils redisUtils;

    @ModelAttribute
    public Museum getMuseum() {
        Museum m = new Museum();
        List<Museum> lists =  museumDao.findList(m);
        return lists.get(0);
    }

    @ModelAttribute
    public List<TicketSession> getTicketSessions() {
        TicketSession ts = new TicketSession();
        // Only sessions whose am_pm is not 0 are loaded. The list enters the model under Spring's
        // default name for a List of TicketSession, "ticketSessionList".
        ts.getSqlMap().getWhere().or("am_pm", QueryType.NE, 0);
        return ticketSessionDao.findList(ts);
    }

	@GetMapping(value = {"list"})
	public String index(Museum museum, Model model) {
	    List<TicketSession> sessions = ticketSessionService.getSessions();
	    // Builds id, name and ticket count for each session, so the page script gets the sessions
	    // as JSON.
	    JSONArray jsonArray = new JSONArray();
        for (TicketSession ts : sessions) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionId", ts.getId());
            jsonObject.put("sessionName", ts.getSessionName());
            jsonObject.put("count", ts.getTicketNum());
            jsonArray.add(jsonObject);
        }
        List<TicketSpecialPlan> listPlan = ticketSpecialPlanService.getListsByDate(new Date(), -1, null);
        List<String> delList = Lists.newArrayList();
        List<String> addList = Lists.newArrayList();
	    // A closed plan puts its date in delDays. Otherwise, a plan whose weekday equals the
	    // museum's close weekday puts its date in addDays. The indexOf checks keep each date once.
	    listPlan.forEach(t ->{
	        String dateStr = DateUtils.formatDate(t.getDictDate(),"yyyy-MM-dd");
	        if (t.getStatus().equals(TicketSpecialPlan.TYPE_STATUS_CLOSE) && delList.indexOf(dateStr) <= -1) {
	            delList.add(dateStr);
            } else if (t.getDictWeek() == Integer.valueOf(museum.getCloseWeekDay()) && addList.indexOf(dateStr) <= -1) {
                addList.add(dateStr);
            }
        });
	    // Copies the Object[] into a String[] so each list can be joined into one comma-separated
	    // model value.
	    String[] delDays = Arrays.copyOf(delList.toArray(), delList.size(), String[].class);
        String[] addDays = Arrays.copyOf(addList.toArray(), addList.size(), String[].class);
        model.addAttribute("addDays", String.join(",",addDays));
        model.addAttribute("delDays", String.join(",",delDays));
        model.addAttribute("museum", museum);
        model.addAttribute("ticketSessions", sessions);
        model.addAttribute("sessions", jsonArray);
		return "modules/sys/museum/list";
	}
	
	@RequiresPermissions("user")
	@RequestMapping(value = "/listData")
	@ResponseBody
	public Page<VisitRecords> listData(HttpServletRequest request, HttpServletResponse response) {
		return null;
	}

	@ResponseBody
	@RequestMapping("/genEventJson")
	public JSONArray genEventJson(Museum museum, String dateStr, String addDays, String delDays) {
	    return museumService.genBackGroundJson(museum, dateStr, addDays, delDays);
    }

    /**
     * 保存展馆参数和场次信息
     */
    @RequiresPermissions("sys:museum:edit")
    @PostMapping("save")
    @ResponseBody
    @Transactional(readOnly=false)
    public String save(Museum museum, TicketSession ticketSession, Model model) {
        // Full-width ＆, ＞ and ＜ in xuzhi are turned into ASCII &, > and < before saving. A null
        // xuzhi throws NullPointerException here.
        museum.setXuzhi(museum.getXuzhi().replaceAll("＆","&"));
        museum.setXuzhi(museum.getXuzhi().replaceAll("＞",">"));
        museum.setXuzhi(museum.getXuzhi().replaceAll("＜","<"));
        museumDao.update(museum);
        List<TicketSession> tss = ticketSessionService.getSessions();
        JSONArray jsonArray = museum.toSessionArray();
        for (TicketSession t : tss) {
            if (null != museum.getMuseumCapacity()) {
                // Each session gets half the capacity. The int division truncates first, so a
                // capacity of 301 gives 150 per session.
                t.setTicketNum(Math.round(museum.getMuseumCapacity().intValue()/2));
            }
	        // A session's start and end times change only if the submitted array holds its id.
	        // Every session is still written back with its new ticket count.
	        for (Object json : jsonArray) {
	            JSONObject temp = (JSONObject) json;
	            if (temp.getInteger("id") == Integer.valueOf(t.getId())) {
                    t.setStartTime(temp.getString("startTime"));
                    t.setEndTime(temp.getString("endTime"));
                    break;
                }
            }
            ticketSessionDao.update(t);
        }
        // Deletes the cached museum, session, calendar and day-count entries so later reads are
        // not served the old values.
        redisUtils.delKey("museumInfo:base");
        redisUtils.delKey("museumInfo:sessions");
        redisUtils.delKey("museumInfo:backGroundJson:*");
        redisUtils.delKey("ticketCount:days:*");
        return renderResult("true", text("修改场馆信息以及场次信息成功"));
    }

    /**
     * 修改特殊计划
     */
    @RequiresPermissions("sys:museum:edit")
    @PostMapping("saveSpecialPlan")
    @ResponseBody
    @Transactional(readOnly=false)
    public String savSpecialPlan(String addDays, String delDays, String updDays, Model model) {
        // Each argument is a comma-separated list of yyyy-MM-dd dates, and empty entries are
        // skipped. Splitting "" yields one empty entry, so the length checks always pass.
        String[] adds = addDays.split(",");
        String[] dels = delDays.split(",");
        String[] upds = updDays.split(",");
        List<TicketSession> tss = ticketSessionService.getSessions();
        if (adds.length > 0) {
            for (String ds : adds) {
                if (!StringUtils.isEmpty(ds)) {
                    // An added date gets an open plan only if it has none. Its counts are copied
                    // from the first four sessions, so at least four must exist. An existing plan
                    // is left as it is.
                    TicketSpecialPlan origin = ticketSpecialPlanDao.findByDate(ds);
                    if (null == origin) {
                        Date d = DateUtils.parseStrToDate(ds, "yyyy-MM-dd");
                        TicketSpecialPlan tsp = new TicketSpecialPlan(d, tss.get(0).getTicketNum(), tss.get(1).getTicketNum(), tss.get(2).getTicketNum(), tss.get(3).getTicketNum());
                        ticketSpecialPlanDao.insert(tsp);
                    }
                }
            }
        }
        if (dels.length > 0) {
            for (String ds : dels) {
                if (!StringUtils.isEmpty(ds)) {
                    // A removed date has its plan set to closed, or a new closed plan is inserted.
                    // Because removals run after additions, a date in both lists ends up closed.
                    TicketSpecialPlan origin = ticketSpecialPlanDao.findByDate(ds);
                    if (null != origin) {
                        origin.setStatus(TicketSpecialPlan.TYPE_STATUS_CLOSE);
                        ticketSpecialPlanDao.update(origin);
                    } else {
                        Date d = DateUtils.parseStrToDate(ds, "yyyy-MM-dd");
                        TicketSpecialPlan tsp = new TicketSpecialPlan(d, TicketSpecialPlan.TYPE_STATUS_CLOSE);
                        ticketSpecialPlanDao.insert(tsp);
                    }
                }
            }
        }
        if (upds.length > 0) {
            for (String ds : upds) {
                if (!StringUtils.isEmpty(ds)) {
                    // Updated dates lose their plan row entirely. This runs last, so it overrides
                    // any add or close for the same date.
                    ticketSpecialPlanDao.delByDate(ds);
                }
            }
        }
        DateUtils.formatDate(new Date(), "yyyy-MM");
		// Only the calendar JSON cache is cleared after plan edits.
		redisUtils.delKey("museumInfo:backGroundJson:*");
        return renderResult("true", text("保存计划成功"));
    }

    /**
     * 修改日期范围内的计划放票量
     */
    @RequiresPermissions("sys:museum:edit")
    @PostMapping("updTicketNums")
    @ResponseBody
    @Transactional(readOnly=false)
    public String updTicketNums(Museum museum, String startDate, int amCount, int amCount2, int pmCount, int pmCount2, int skipCloseDay, Model model) {
        // startDate carries the range as "start ~ end". Without the separator, times[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] times = startDate.split(" ~ ");
        startDate = times[0];
        String endDate = times[1];
        Date startD = DateUtils.parseStrToDate(times[0], "yyyy-MM-dd");
        Date endD = DateUtils.parseStrToDate(times[1], "yyyy-MM-dd");
        List<TicketSession> sessions = ticketSessionService.getSessions();
        // Counts pair with sessions by list position in the order am, am2, pm, pm2, so the session
        // list must hold no more than four entries.
        int[] counts = {amCount, amCount2, pmCount, pmCount2};
        if (StringUtils.equals(startDate, endDate)) {
            TicketSpecialPlan origin = ticketSpecialPlanDao.findByDate(startDate);
            // On a single date, an existing plan gets new counts but keeps its status. A missing
            // plan is created unless the date is a close weekday and skipCloseDay is not 1.
            if (null != origin) {
                origin.setDictAmTicketNum(amCount);
                origin.setDictAm2TicketNum(amCount2);
                origin.setDictPmTicketNum(pmCount);
                origin.setDictPm2TicketNum(pmCount2);
                ticketSpecialPlanDao.update(origin);
            } else {
                if (!museumService.isCloseWeekDay(startD) || (skipCloseDay == 1 && museumService.isCloseWeekDay(startD))) {
                    TicketSpecialPlan tsp = new TicketSpecialPlan(startD, amCount, amCount2, pmCount, pmCount2);
                    ticketSpecialPlanDao.insert(tsp);
                }
            }
            for (int i = 0; i < sessions.size(); i++) {

                 // Each session's base ticket count for the date is updated even when no plan row
                 // was written.
                 ticketCountService.updateOriginCount(startDate, Integer.valueOf(sessions.get(i).getId()), counts[i]);
            }
        } else {
            // The loop includes both end dates. Unlike the single-date branch, it also reopens
            // existing plans by setting them to open.
            for(Date temp = startD; !temp.after(endD); temp = DateUtils.addDays(temp, 1)) {
                String tempStr = DateUtils.formatDate(temp, "yyyy-MM-dd");
                TicketSpecialPlan tempObj = ticketSpecialPlanDao.findByDate(tempStr);
                if (null != tempObj) {
                    tempObj.setDictAmTicketNum(amCount);
                    tempObj.setDictAm2TicketNum(amCount2);
                    tempObj.setDictPmTicketNum(pmCount);
                    tempObj.setDictPm2TicketNum(pmCount2);
                    tempObj.setStatus(TicketSpecialPlan.TYPE_STATUS_OPEN);
                    ticketSpecialPlanDao.update(tempObj);
                } else {
                    if (!museumService.isCloseWeekDay(temp) || (skipCloseDay == 1 && museumService.isCloseWeekDay(temp))) {
                        TicketSpecialPlan tsp = new TicketSpecialPlan(temp, amCount, amCount2, pmCount, pmCount2);
                        ticketSpecialPlanDao.insert(tsp);
                    }
                }

                for (int i = 0; i < sessions.size(); i++) {
                    ticketCountService.updateOriginCount(tempStr, Integer.valueOf(sessions.get(i).getId()), counts[i]);
                }
            }
        }
        return renderResult("true", text("修改计划放票量成功"));
    }

}
