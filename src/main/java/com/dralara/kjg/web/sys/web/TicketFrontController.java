/*
 * Front-end pages for visitors who book museum tickets and look up their bookings. Every handler
 * takes an optional openid path segment and turns it into a Tourist through getTourist, which
 * never returns null. The booking views (qr, current, past, ad) show the error page when that
 * tourist has no id. The buy pages fill the model with sellable days, or with today's plan, from
 * TicketSpecialPlanService. Booking lookups use a TicketsRecord probe holding the touristId plus
 * extra visit_date and record_status conditions. qrcode and current take the last row of the
 * result. qr2 needs a permission and builds a QR payload from the date and the current hour.
 */
package com.dralara.kjg.web.sys.web;

import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.dralara.kjg.web.controller.WxBaseController;
import com.dralara.kjg.web.sys.dao.TicketSessionDao;
import com.dralara.kjg.web.sys.dao.TicketsRecordDao;
import com.dralara.kjg.web.sys.entity.Museum;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketsRecord;
import com.dralara.kjg.web.sys.entity.Tourist;
import com.dralara.kjg.web.sys.service.MuseumService;
import com.dralara.kjg.web.sys.service.TicketSessionService;
import com.dralara.kjg.web.sys.service.TicketSpecialPlanService;
import com.dralara.kjg.web.sys.service.TicketsRecordService;
import com.dralara.kjg.web.sys.service.TouristService;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 门票入口Controller
 *
 */
@Controller
@RequestMapping(value = "${frontPath}/ticket")
@AllArgsConstructor
public class TicketFrontController extends WxBaseController {

    @Autowired
    private TouristService touristService;

    @Autowired
    private TicketSessionService ticketSessionService;

    @Autowired
    private TicketsRecordService ticketsRecordService;

    @Autowired
    private TicketsRecordDao ticketsRecordDao;

    @Autowired
    private TicketSessionDao ticketSessionDao;

    @Autowired
    private TicketSpecialPlanService ticketSpecialPlanService;

    @Autowired
    private MuseumService museumService;

    /**
	 * 返回游客信息
     *
     * @param openid 游客加密的id
     * @return {@link Tourist}
     */
    private Tourist getTourist(String openid) {
        // Resolves the openid in steps. Null or empty gives an empty Tourist. An all-digit value
        // is never looked up, so "12345" also gives an empty Tourist. A value longer than 30
        // characters is first DES-decoded with the shiro.loginSubmit.secretKey config value.
        // Anything else is used as the raw openid for the lookup.
        Tourist tourist = new Tourist();
        if (StringUtils.isNotEmpty(openid)) {
            if (!StringUtils.isNumeric(openid)) {
                if (openid.length() > 30) {
                    String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
                    openid = DesUtils.decode(openid, secretKey);
                }
                tourist = touristService.getByOpenid(openid);
            }
        }
        // A failed lookup is replaced by an empty Tourist, so callers can call getters without
        // null checks and test getId instead.
        tourist = (null == tourist) ? new Tourist() : tourist;
        return tourist;
    }

    /**
	 * 顶部页面
     *
     * @param model  页面数据
     * @param openid 加密的游客id
     * @param me     页面标记
     * @return wx/ticket/sysIndex
     */
    @RequestMapping(value = {"/topIndex/{openid}", "/topIndex"})
    public String topIndex(Model model, @PathVariable(required = false) String openid, @RequestParam(required = false) Integer me) {
        Museum museum = museumService.getMuseum();
        model.addAttribute("museum", museum);
        // me is optional, so meFlag is null when the query parameter is absent.
        model.addAttribute("meFlag", me);
        model.addAttribute("tourist", getTourist(openid));
        model.addAttribute("openid", openid);
        return "wx/ticket/sysIndex";
    }


    /**
	 * 散客
     *
     * @param model  数据返回值
     * @param openid 站内用户id(外加密传递)
     * @return wx/ticket/buy
     */
    @RequestMapping(value = {"/single", "/single/{openid}"})
    @Transactional(readOnly = false)
    public String single(Model model, @PathVariable(required = false) String openid) {

        // Same buy template as group; only touristType differs, which tells the view this is an
        // individual booking.
        model.addAttribute("touristType", Tourist.TYPE_TOURIST_SINGLE);
        List<JSONObject> jsonList = ticketSpecialPlanService.getAblesSellDays();
        model.addAttribute("ticketList", jsonList);
        model.addAttribute("tourist", getTourist(openid));
        model.addAttribute("openid", openid);
        return "wx/ticket/buy";
    }

    /**
     * 团队预约
     *
     * @param model  数据返回值
     * @param openid 站内用户id(外加密传递)
     * @return wx/ticket/buy
     */
    @RequestMapping(value = {"/group", "/group/{openid}"})
    @Transactional(readOnly = false)
    public String group(Model model, @PathVariable(required = false) String openid) {
        // Identical to single except that touristType marks a group booking.
        model.addAttribute("touristType", Tourist.TYPE_TOURIST_GROUP);
        List<JSONObject> jsonList = ticketSpecialPlanService.getAblesSellDays();
        model.addAttribute("ticketList", jsonList);
        model.addAttribute("tourist", getTourist(openid));
        model.addAttribute("openid", openid);
        return "wx/ticket/buy";
    }

    /**
     * 我的预约 页面二维码
     */
    @RequestMapping(value = {"/qr", "/qr/{openid}"})
    public String qrcode(Model model, @PathVariable(required = false) String openid) {
        Tourist tourist = getTourist(openid);
        String touristId = tourist.getId();
        // anyNotNull with one argument is false only when touristId is null, which is the
        // not-found case.
        if (!ObjectUtils.anyNotNull(touristId)) {
            model.addAttribute("msg", "未找到对应的游客");
            return "wx/ticket/error";
        }
        TicketsRecord ticketsRecord = new TicketsRecord();
        ticketsRecord.setTouristId(touristId);
        // Keeps bookings whose visit date is today or later and that are not refunded. The bound
        // is a yyyy-MM-dd string for today.
        ticketsRecord.getSqlMap().getWhere()
                .and("visit_date", QueryType.GTE, DateUtils.formatDate(new Date(), "yyyy-MM-dd"))
                .and("record_status", QueryType.NE, TicketsRecord.TICKET_STATUS_REFUND);
        List<TicketsRecord> lists = ticketsRecordService.findList(ticketsRecord);
        TicketsRecord result = new TicketsRecord();
        if (null != lists && lists.size() > 0) {
            // The last row of findList's result is the booking shown, so which booking appears
            // depends on the order findList returns.
            result = lists.get(lists.size() - 1);
            String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
            // The payload concatenates the visit date as yyyy-MM-dd, the session id and the record
            // id. It is then DES-encoded with the same config key getTourist uses to decode
            // openids.
            String qrCode = DateUtils.formatDate(result.getVisitDate(), "yyyy-MM-dd") + result.getSessionId() + result.getId();
            String encodeStr = DesUtils.encode(qrCode, secretKey);
            model.addAttribute("qrCode", encodeStr);
            model.addAttribute("tourist", tourist);
            model.addAttribute("touristCn", (tourist.getTouristType() == Tourist.TYPE_TOURIST_GROUP ? "团体预约" : "散客预约"));
            model.addAttribute("ticketRecord", result);
            // The code is shown only for NORMAL, CHECKING or COMPLETE status. Any other status
            // renders the page with ableShow false.
            model.addAttribute("ableShow",
                    (result.getRecordStatus() == TicketsRecord.TICKET_STATUS_NORMAL
                            || result.getRecordStatus() == TicketsRecord.TICKET_STATUS_CHECKING
                            || result.getRecordStatus() == TicketsRecord.TICKET_STATUS_COMPLETE)
            );
            return "wx/ticket/qrcode";
        } else {
            model.addAttribute("msg", "当前未预约门票");
        }
        return "wx/ticket/error";

    }

    /**
	 * 我的预约 页面详情
     *
     * @return 当前页面信息
     */
    @RequestMapping(value = {"/current", "/current/{openid}"})
    public String current(Model model, @PathVariable(required = false) String openid) {
        Tourist tourist = getTourist(openid);
        String touristId = tourist.getId();
        if (!ObjectUtils.anyNotNull(touristId)) {
            model.addAttribute("msg", "未找到对应的游客");
            return "wx/ticket/error";
        }

        TicketsRecord ticketsRecord = new TicketsRecord();
        ticketsRecord.setTouristId(touristId);
        ticketsRecord.getSqlMap().getWhere()
                .and("visit_date", QueryType.GTE, DateUtils.formatDate(new Date(), "yyyy-MM-dd"))
                .and("record_status", QueryType.NE, TicketsRecord.TICKET_STATUS_REFUND);
        List<TicketsRecord> lists = ticketsRecordService.findList(ticketsRecord);
        // result starts as an empty record, so the view always receives a non-null ticketRecord,
        // even with no booking.
        TicketsRecord result = new TicketsRecord();
        if (null != lists && lists.size() > 0) {
            result = lists.get(lists.size() - 1);
        }

        // 当天场次开始时间已过（按当前时间加 6 小时计）则不可退票
        Integer ableRefund = 1;
        // result is never null here. The id check separates a found booking from the empty
        // placeholder, and with no booking ableRefund stays 1.
        if (null != result && null != result.getId()) {

            TicketSession ts = result.getTicketSession();
            String start = ts.getStartTime();
            // Current time plus six hours, as HH:mm:ss. It is compared with start as strings, so
            // the order follows the clock only when start has the same zero-padded HH:mm:ss form.
            // For example, at 09:30:00 this gives 15:30:00, which is after a 14:00:00 start, so
            // refund is refused. At 20:00:00 the sum wraps to 02:00:00.
            String current = DateUtils.formatDate(DateUtils.addHours(new Date(), 6), "HH:mm:ss");

            String currentDateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
            String buyDateStr = "";
            if (null != result.getVisitDate()) {
                buyDateStr = DateUtils.formatDate(result.getVisitDate(), "yyyy-MM-dd");
            }

            // Only bookings for today are checked. A future visit date, or a missing one that
            // leaves buyDateStr empty, keeps ableRefund at 1.
            if (buyDateStr.equals(currentDateStr)) {
                if (StringUtils.compare(current, start) > 0) {
                    ableRefund = 0;
                }
            }

        }

        model.addAttribute("ableRefund", ableRefund);

        model.addAttribute("tourist", tourist);
        model.addAttribute("touristCn", (tourist.getTouristType() == Tourist.TYPE_TOURIST_GROUP ? "团体预约" : "散客预约"));
        model.addAttribute("ticketRecord", result);
        return "wx/ticket/current";
    }

    /**
	 * 我的预约 -》过往预约
     *
     * @return 过往预约页面
     */
    @RequestMapping(value = {"/past", "/past/{openid}"})
    public String past(Model model, @PathVariable(required = false) String openid) {
        Tourist tourist = getTourist(openid);
        String touristId = tourist.getId();
        if (!ObjectUtils.anyNotNull(touristId)) {
            model.addAttribute("msg", "未找到对应的游客");
            return "wx/ticket/error";
        }
        TicketsRecord ticketsRecord = new TicketsRecord();
        ticketsRecord.setTouristId(touristId);
        // The window is strictly after 180 days ago and strictly before 7 days ahead. There is no
        // status condition, so refunded bookings are listed too.
        ticketsRecord.getSqlMap().getWhere()
                .and("visit_date", QueryType.LT,
                        DateUtils.formatDate(DateUtils.addDays(new Date(), 7), "yyyy-MM-dd"))

                .and("visit_date", QueryType.GT,
                        DateUtils.formatDate(DateUtils.addDays(new Date(), -180), "yyyy-MM-dd"));
        List<TicketsRecord> lists = ticketsRecordService.findList(ticketsRecord);
        // Today's date is passed as yyyy-MM-dd so the view can compare each record's visit date
        // against it.
        model.addAttribute("currentDateStr", DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
        model.addAttribute("tourist", tourist);
        model.addAttribute("touristCn", (tourist.getTouristType() == Tourist.TYPE_TOURIST_GROUP ? "团体预约" : "散客预约"));
        model.addAttribute("ticketsRecords", lists);
        return "wx/ticket/past";
    }

    /**
     * 购票
     */
    @RequestMapping(value = {"/offlineBuy", "offlineBuy/{openid}"})
    @Transactional(readOnly = false)
    public String buy(Model model, @PathVariable(required = false) String openid) {
        model.addAttribute("touristType", Tourist.TYPE_TOURIST_SINGLE);
        // Unlike single and group, this loads one JSON object for today's sale only and renders
        // the todayBuy template.
        JSONObject json = ticketSpecialPlanService.getAblesSellToDay();
        model.addAttribute("ticket", json);
        model.addAttribute("tourist", getTourist(openid));
        model.addAttribute("openid", openid);
        return "wx/ticket/todayBuy";
    }

    @RequestMapping(value = {"/ad", "/ad/{openid}"})
    public String ad(Model model, @PathVariable(required = false) String openid) {
        Tourist tourist = getTourist(openid);
        String touristId = tourist.getId();
        // This page needs only a resolved tourist and adds nothing else to the model.
        if (!ObjectUtils.anyNotNull(touristId)) {
            model.addAttribute("msg", "未找到对应的游客");
            return "wx/ticket/error";
        }
        return "wx/ticket/ad";
    }

    /**
     * The openid path form is accepted, but the method has no openid parameter, so the segment is
     * ignored.
     */
    @RequiresPermissions("sys:museum:edit")
    @RequestMapping(value = {"/qr2", "/qr2/{openid}"})
    public String qr(Model model) {
        String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
        String hour = DateUtils.formatDate(new Date(), "HH");
        // The session digit is the current hour mod 10. For example, hour 14 gives 4 and hour 9
        // gives 9.
        int sessionId = Integer.valueOf(hour) % 10;
        System.err.println("sessionId==" + sessionId);
        // Same layout as the booking QR (date, then session, then id), with a fixed string in
        // place of a record id. It is encoded with the same secretKey.
        String qrCode = DateUtils.formatDate(new Date(), "yyyy-MM-dd") + sessionId + "71011108";
        System.err.println("qrCode==" + qrCode);
        String encodeStr = DesUtils.encode(qrCode, secretKey);
        System.err.println("encodeStr==" + encodeStr);
        Museum museum = museumService.getMuseum();
        model.addAttribute("museum", museum);
        model.addAttribute("qrCode", encodeStr);
        return "wx/ticket/qrcode2";
    }


}
