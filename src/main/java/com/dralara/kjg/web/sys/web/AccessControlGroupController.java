/*
 * Serves the admin pages and JSON endpoints for access-control groups under the sys/acg path: a
 * list page, an edit form, paged list data, save, delete and a tree whose top nodes are relabelled
 * with city names. The form loads an existing group's bound office ids and member access-point
 * ids. It offers offices under the configured top office, narrowed to a sec admin's Office data
 * scopes, plus all gate devices. Save writes the group row and then hands the whole group to
 * updateOfficeAndAc to rebind offices and access points. A failure rolls back both steps.
 */
package com.dralara.kjg.web.sys.web;

import com.google.common.collect.Lists;
import com.jeesite.common.entity.DataScope;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.dao.OfficeDao;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.DictData;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.utils.DictUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.dao.AccessControlGroupDao;
import com.dralara.kjg.web.sys.dao.AccessControlGroupDetailDao;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.dao.OfficeAccessControlGroupDao;
import com.dralara.kjg.web.sys.entity.AccessControlGroup;
import com.dralara.kjg.web.sys.entity.AccessControlGroupDetail;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.OfficeAccessControlGroup;
import com.dralara.kjg.web.sys.service.AccessControlGroupService;
import com.dralara.kjg.web.sys.service.support.AccessControlGroupServiceSupport;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 设备组管理
 */
@Controller
@RequestMapping("${adminPath}/sys/acg")
public class AccessControlGroupController extends BaseController{

	@Autowired
	private DeviceDao deviceDao;
	@Autowired
	private AccessControlGroupDao accessControlGroupDao;
	@Autowired
	private AccessControlGroupDetailDao accessControlGroupDetailDao;
	@Autowired
	private AccessControlGroupServiceSupport accessControlGroupServiceSupport;
	
	@Autowired
	private AccessControlGroupService accessControlGroupService;
	@Autowired
	private OfficeAccessControlGroupDao officeAccessControlGroupDao;
	@Autowired
	private OfficeDao officeDao;
	/**
	 * Office code whose children make up the form's office list.
	 */
	@Value("${office.topOffice}")
	private String topOffice;
	@Autowired
	private UserDataScopeDao userDataScopeDao;
	@RequiresPermissions("sys:device:view")
	@RequestMapping(value={"/group"})
	public String group(AccessControlGroup accessControlGroup,Model model) {
		model.addAttribute("accessControlGroup", accessControlGroup);
		return "modules/sys/ac/groupList";
	}
	
	/**
	 * 设备组编辑表单
	 */
	@RequiresPermissions("sys:device:view")
	@RequestMapping("form")
	public String form(AccessControlGroup accessControlGroup, Model model) {
		// Both lists hold ids wrapped in single quotes, so A7 becomes 'A7'. They stay empty for a
		// new group.
		List<String> officeIdIn = new ArrayList<>();
		List<String> accessControlIdIn = new ArrayList<>();
		Device device = null;
		if (accessControlGroup != null && !StringUtils.isEmpty(accessControlGroup.getId())) {
			// Reloads the group by id. The office and member lookups below key on its group code,
			// not its id.
			accessControlGroup = accessControlGroupServiceSupport.get(accessControlGroup.getId());
			model.addAttribute("isNewRecord", false);
			
			OfficeAccessControlGroup oacg = new OfficeAccessControlGroup();
			oacg.setGroupId(accessControlGroup.getGroupCode());
			List<OfficeAccessControlGroup> officeAccessControlGroupList = officeAccessControlGroupDao.findList(oacg);
			officeAccessControlGroupList.forEach((od) -> {
				officeIdIn.add("'" + od.getOfficeId() + "'");
			});
			
			AccessControlGroupDetail acgd = new AccessControlGroupDetail();
			acgd.setGroupCode(accessControlGroup.getGroupCode());
			List<AccessControlGroupDetail> accessControlGroupDetailList = accessControlGroupDetailDao.findList(acgd);
			accessControlGroupDetailList.forEach((od) -> {
				accessControlIdIn.add("'" + od.getAccessControlId() + "'");
			});
		} else {
			model.addAttribute("isNewRecord", true);
		}
		String userCode = UserUtils.getUser().getUserCode();
		Office office = new Office();
		// Offices are queried as children of the top office. For a sec admin with Office data
		// scopes, they are further limited to the scoped codes. With no scopes, no extra
		// restriction is added.
		office.setParentCode(topOffice);
		if(BusinessUtils.isSecAdmin(userCode)) {
			UserDataScope uds = new UserDataScope();
			uds.setUserCode(userCode);
			uds.setCtrlType("Office");
			List<UserDataScope> userDataScopes = userDataScopeDao.findList(uds);
			List<String> officeIds = userDataScopes.stream().map(DataScope::getCtrlData).collect(Collectors.toList());
			if (officeIds.size() > 0) {
				office.getSqlMap().getWhere().and("office_code", QueryType.IN, officeIds);
			}
		}
		List<Office> offices = officeDao.findList(office);
		System.err.println(offices);
		
		// A new id is generated on every load, including edits, and the device attribute is always
		// null here.
		String newId = accessControlGroupService.getNewId();
		model.addAttribute("newId", newId);
		model.addAttribute("device", device);
		model.addAttribute("accessControlGroup", accessControlGroup);
		model.addAttribute("officeList", offices);
		model.addAttribute("officeIdIn", officeIdIn);
		model.addAttribute("accessControlIdIn", accessControlIdIn);
		Device dev = new Device();
		dev.setDeviceType("gate");
		// Unlike the single-point form, every gate device is offered, including ones already bound
		// to a point.
		List<Device> list = deviceDao.findList(dev);
		model.addAttribute("devList", list);
		return "modules/sys/ac/groupForm";
	}
	
	@RequiresPermissions("sys:device:view")
	@RequestMapping("listData")
	@ResponseBody
	public Page<AccessControlGroup> listData(AccessControlGroup accessControlGroup, HttpServletRequest request, HttpServletResponse response) {
		String userCode = UserUtils.getUser().getUserCode();
		Page<AccessControlGroup> page = new Page<AccessControlGroup>(request, response);
		// Returns the page for the given filter; this endpoint applies no sec-admin narrowing.
		return accessControlGroupServiceSupport.findPage(new Page<AccessControlGroup>(request, response), accessControlGroup);
	}
	

	@RequiresPermissions("sys:device:edit")
	@PostMapping("save")
	@Transactional(readOnly = false)
	@ResponseBody
	public String save(@Validated AccessControlGroup accessControlGroup, boolean isNewRecord) {
		try {
			// Inserts or updates the group row according to the form flag. A failure in either
			// step falls into the catch below.
			if(isNewRecord) {
				accessControlGroupDao.insert(accessControlGroup);
			}else {
				accessControlGroupDao.update(accessControlGroup);
			}
			// A single office chosen on the form replaces any officeIds list before the bindings
			// are rebuilt.
			if(ObjectUtils.anyNotNull(accessControlGroup.getOffice())) {
				accessControlGroup.setOfficeIds(Lists.newArrayList(accessControlGroup.getOffice().getOfficeCode()));
			}
			accessControlGroupServiceSupport.updateOfficeAndAc(accessControlGroup);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is caught here, so rollback-only is needed to undo the group write
			// when the office or access-point rebinding fails.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return renderResult("false", "保存设备组'" + accessControlGroup.getGroupName() + "'信息失败，" + e.getMessage());
		}
		return renderResult("true", "保存设备组'" + accessControlGroup.getGroupName() + "'信息成功");
	}
	
	@RequiresPermissions("sys:device:delete")
	@PostMapping("delete")
	@ResponseBody
	public String delete(AccessControlGroup accessControlGroup) {
		// Loads the group before deleting it so its name can go into the success message.
		AccessControlGroup acg = accessControlGroupDao.get(accessControlGroup);
		accessControlGroupDao.delete(accessControlGroup);
		return renderResult("true", "设备组'" + acg.getGroupName() + "'删除成功");
	}
	
	
	@RequestMapping("/treeData")
	@ResponseBody
	public List<HashMap> treeData(){
		// Fetches tree nodes as raw maps with no user filter. Each node's pId and id keys are read
		// below.
		List<HashMap> acgs = accessControlGroupDao.findAcTreeList(null);
		List<DictData> dlist = DictUtils.getDictList("sys_citys");
		List<HashMap> hl = Lists.newArrayList();
		for (HashMap acg : acgs) {
			//如果为顶层节点，则更改顶层节点的名字
			String pId = (String)acg.get("pId");
			// A node whose pId is "top" is a city root. Its id is compared case-insensitively with
			// each sys_citys dictionary value, and on the first match both name and title become
			// that entry's label. For example, id bj matching value BJ takes BJ's label. With no
			// match, or a null id, the node keeps its name.
			if("top".equals(pId)) {
				String city = (String) acg.get("id");
				for (DictData d : dlist) {
					if(ObjectUtils.anyNotNull(city) && city.equalsIgnoreCase(d.getDictValue())) {
						acg.remove("name");
						acg.remove("title");
						acg.put("name",d.getDictLabel());
						acg.put("title", d.getDictLabel());
						break;
					}
				}
			}
			// Every node is kept in input order, whether relabelled or not.
			hl.add(acg);
		}
		return hl;
	}

}
