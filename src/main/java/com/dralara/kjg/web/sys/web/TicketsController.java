/*
 * Spring MVC controller for the ticket admin screens under adminPath at sys/ticket. The list route
 * renders the ticket page, and listData is the @ResponseBody JSON endpoint for that page, guarded
 * by Shiro's "user" permission.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.Page;
import com.dralara.kjg.web.sys.entity.Museum;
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
 * 门票管理
 */
@Controller
@RequestMapping("${adminPath}/sys/ticket")
public class TicketsController extends BaseController {
    /**
     * 门票列表
     */
    @GetMapping("/list")
    public String index(Museum museum, Model model) {

        // Resolves to the index template under modules/sys/ticket, not to a template named list.
        return "modules/sys/ticket/index";
    }

    /**
     * 门票数据接口
     */
    @RequiresPermissions("user")
    @RequestMapping("/listData")
    @ResponseBody
    public Page<VisitRecords> listData(HttpServletRequest request, HttpServletResponse response) {
        return null;
    }
}
