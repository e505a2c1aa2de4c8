/*
 * Spring MVC controller for the ticket session admin screens, mapped under the configurable
 * adminPath prefix at sys/ticketSession. The list route renders the session list page, and
 * listData is the @ResponseBody JSON endpoint behind it, guarded by Shiro's "user" permission.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.Page;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.VisitRecords;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 场次管理
 */
@Controller
@RequestMapping("${adminPath}/sys/ticketSession")
public class TicketSessionsController extends BaseController {
    /**
     * 场次列表
     */
    @GetMapping("/list")
    public String index(TicketSession ticketSession, Model model) {

        // The string is a logical view name that the view resolver maps to the list template under
        // modules/sys/ticketSession.
        return "modules/sys/ticketSession/list";
    }

    /**
     * 场次数据接口
     */
    @RequiresPermissions("user")
    @RequestMapping("/listData")
    @ResponseBody
    public Page<VisitRecords> listData(HttpServletRequest request, HttpServletResponse response) {
        return null;
    }
}
