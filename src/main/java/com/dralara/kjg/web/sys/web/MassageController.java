/*
 * Serves the signed-in user's system notices as a page and as JSON, and marks messages as read. A
 * polling endpoint returns new messages, the unread count and the latest gate event. The notice
 * list is scoped to the current user via UserUtils and filtered by message type, push status, read
 * status and a look-back period given in days.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.msg.entity.MsgPush;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.MsgType;
import com.dralara.kjg.web.sys.dao.DeviceEventTypeDao;
import com.dralara.kjg.web.sys.entity.DeviceEventType;
import com.dralara.kjg.web.sys.entity.DeviceExtGateEvent;
import com.dralara.kjg.web.sys.service.DeviceExtGateEventService;
import com.dralara.kjg.web.sys.service.MessageService;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.lenovo.nowgo.common.http.response.MyResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "${adminPath}/sys/message")
public class MassageController extends BaseController {

	@Autowired
	private MessageService messageService;
	
	@Autowired
	private DeviceExtGateEventService deviceExtGateEventService;
	
	@Autowired
	private DeviceEventTypeDao deviceEventTypeDao;
	
	@RequiresPermissions("user")
	@GetMapping(value = "/list")
	public String list(MsgPush msgPush, Model model) {
		model.addAttribute("msgPush", msgPush);
		return "modules/sys/message/list";
	}

	@RequiresPermissions("user")
	@RequestMapping(value = "/listData")
	@ResponseBody
	public List<MsgPush> listData(MsgPush msgPush, String order, String period, HttpServletRequest request, HttpServletResponse response) {
		// The list is always scoped to the current user; any receiveUserCode bound from the
		// request is overwritten here.
		String userCode = UserUtils.getUser().getUserCode();
		msgPush.setReceiveUserCode(userCode);
		msgPush.setMsgType(MsgType.SYS_NOTICE.getCode());
		msgPush.setReceiveUserCode(userCode);
		msgPush.setPushStatus("1");
		// Excludes records whose read_status is "0".
		msgPush.getSqlMap().getWhere().and("read_status", QueryType.NE, "0");
		// only a fixed sort direction may reach the SQL
		String sortDir = "desc".equalsIgnoreCase(order) ? "desc" : "asc";
		// Any order value other than "desc" in any case, including null, sorts ascending by send
		// date.
		msgPush.getSqlMap().getOrder().setOrderBy("send_date "+sortDir);
		Date date = new Date();

		// period is a number of days parsed with Integer.valueOf; a missing or non-numeric value
		// throws NumberFormatException before the list query runs.
		msgPush.getSqlMap().getWhere().and("send_date", QueryType.GTE, DateUtils.getPushForwardDate(date, Integer.valueOf(period)));
		return messageService.findList(msgPush);
	}

	@RequiresPermissions("user")
	@GetMapping(value = "/query-new-msg")
	@ResponseBody
	public MyResponse queryNewMsg() {
	    Map<String,Object> map=new HashMap<String,Object>();
		map.put("newMsg", messageService.getUnreachedMsgList());
		map.put("unreadNum", messageService.getUnreadMsgList().size());
		// When a latest gate event exists, its event type is looked up by its event code as a hex
		// code and attached to it; otherwise "deg" is returned as null.
		DeviceExtGateEvent deg=deviceExtGateEventService.fetchData();
		if(ObjectUtils.anyNotNull(deg)) {
			DeviceEventType det=deviceEventTypeDao.getByHexCode(deg.getEventCode());
			deg.setDeviceEventType(det);
		}
		map.put("deg",deg);
		return outputSuccess(map);
	}
	
	@RequiresPermissions("user")
	@RequestMapping(value = "/read-msg")
	@ResponseBody
	public void readMsg(String msgId) {
		// Marks the given message as read; the response body is empty.
		messageService.updateToRead(msgId);
	}


}
