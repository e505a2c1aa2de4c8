/*
 * Serves the audit history page for a WeChat user who is identified by an encrypted openid in the
 * path. The openid is DES-decoded with the configured login secret key, and the user's cached JSON
 * is then read through RedisUtils. Audit records and registration records are loaded for dates
 * pushed from now by 15 and by -15. Employees query with their own login code, and any other user
 * type passes null instead. The lists, the status text maps and the user JSON go to the
 * wx/auditHistory view, and a Redis lookup failure renders wx/error with the exception message.
 */
package com.dralara.kjg.web.controller;

import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.dralara.kjg.web.config.RecordStatus;
import com.dralara.kjg.web.sys.entity.AuditRecords;
import com.dralara.kjg.web.sys.service.AuditRecordsService;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "${frontPath}/wx/audit")
public class AuditController extends WxBaseController {

	@Autowired
	RedisUtils redisUtils;

	@Autowired
	private AuditRecordsService auditRecordsService;

	@RequestMapping(value = { "/index/{openid}" })
	public String myAudit(Model model, @PathVariable(required = true) Object openid) {
		String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
		// The path variable is declared as Object but is cast to String here, so the decode works
		// on the raw encoded segment from the URL.
		String decodeOpenid = DesUtils.decode((String) openid, secretKey);
		JSONObject userJson = null;
		try {
			// The lookup runs before any field is read, so a failure stops the request here and
			// userJson is never used while it is still null.
			userJson = redisUtils.getUserObject(decodeOpenid);
		} catch (Exception e) {
			model.addAttribute("msg", e.getMessage());
			return "wx/error";
		}
		String userType = userJson.getString("userType");
		String empCode = userJson.getString("loginCode");
		Date d = new Date();
		Date startDate = DateUtils.getPushForwardDate(d, 15);
		Date endDate = DateUtils.getPushForwardDate(d, -15);
		List<AuditRecords> list = null;
		List<AuditRecords> regList = null;
		if ("employee".equals(userType)) {
			list = auditRecordsService.findListByEmp(startDate, endDate, empCode);
			regList = auditRecordsService.findRegListByEmp(startDate, endDate, empCode);
		} else {
			// Non-employee users pass a null employee code to the same two queries, so the service
			// decides what a missing code returns.
			list = auditRecordsService.findListByEmp(startDate, endDate, null);
			regList = auditRecordsService.findRegListByEmp(startDate, endDate, null);
		}
		model.addAttribute("auditList", list);
		model.addAttribute("auditRegList", regList);
		model.addAttribute("resultCn", RecordStatus.getHandleResultTxt());
		model.addAttribute("statusCn", RecordStatus.getCnStatusTxt());
		model.addAttribute("userJson", userJson);
		return "wx/auditHistory";
	}
	
	
	public AuditController(final RedisUtils redisUtils, final AuditRecordsService auditRecordsService) {
		this.redisUtils = redisUtils;
		this.auditRecordsService = auditRecordsService;
	}
}
