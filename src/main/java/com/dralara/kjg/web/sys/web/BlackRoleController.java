/*
 * Serves the blacklist page and a paged list of enabled blacklist entries. The list can be
 * narrowed to tourists whose name, phone or person id contains a keyword: matching tourist ids are
 * looked up first through TouristDao and then used as an IN filter on tourist_id.
 */
package com.dralara.kjg.web.sys.web;

import com.beust.jcommander.internal.Lists;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.dralara.kjg.web.sys.dao.TouristDao;
import com.dralara.kjg.web.sys.entity.BlackRole;
import com.dralara.kjg.web.sys.entity.Tourist;
import com.dralara.kjg.web.sys.service.BlackRoleService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${adminPath}/sys/blackRole")
public class BlackRoleController extends BaseController {
	
	@Autowired
	private TouristDao touristDao;
	
	@Autowired
	private BlackRoleService blackRoleService;
	
	@RequiresPermissions("user")
	@RequestMapping(value = "/listData")
	@ResponseBody
	public Page<BlackRole> listData(BlackRole blackRole, HttpServletRequest request,
			HttpServletResponse response) {
		String touristName = blackRole.getTouristName();
		List<String> touristIds = Lists.newArrayList();
		// The keyword is matched as a substring in any of the three tourist fields, grouped in one
		// bracket.
		if (StringUtils.isNotEmpty(touristName)) {
			Tourist t = new Tourist();
			t.getSqlMap().getWhere()
					.andBracket("tourist_name", QueryType.LIKE, "%" + touristName + "%")
					.or("tourist_phone",QueryType.LIKE,"%" + touristName + "%")
					.or("tourist_person_id",QueryType.LIKE,"%" + touristName + "%").endBracket();
			List<Tourist> lists = touristDao.findList(t);
			touristIds.add("-1");	// 不存在的 id：无匹配游客时仍按 id 筛选，结果为空
			lists.forEach(tourist -> touristIds.add(tourist.getId()));
		}
		// This holds exactly when a keyword was given, since the placeholder id is always added in
		// that case.
		if (touristIds.size()>0) {
			blackRole.getSqlMap().getWhere().and("tourist_id", QueryType.IN, touristIds);
		}
		// The status is set after request binding, so any status sent by the client is overwritten
		// and only enabled entries are listed.
		blackRole.setWorkStatus(BlackRole.STATUS_ENABLE);
		// Page takes its paging parameters from the request.
		return blackRoleService.findPage(new Page<>(request, response), blackRole);
	}
	
	@RequiresPermissions("user")
	@RequestMapping(value = "/list")
	public String list(HttpServletRequest request,
			HttpServletResponse response) {
		// Returns only the view name; the rows load through listData.
		return "modules/sys/blackRole/list";
	}

}
