/*
 * Serves the admin pages and JSON endpoints for single access-control points under the sys/ac
 * path: a list page, an edit form, paged list data, save, delete and tree data. Users for whom
 * BusinessUtils.isSecAdmin is true are narrowed by their data scopes. The form limits selectable
 * offices to the codes in their "Office" scopes, while listData and treeData filter by the user
 * code. The form offers gate devices not yet bound to any point, plus the point's current device.
 * Save writes the point and then rebinds its offices in one transaction.
 */
package com.dralara.kjg.web.sys.web;

import com.google.common.collect.Lists;
import com.jeesite.common.entity.DataScope;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.dao.AccessControlDao;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.dao.OfficeAccessControlDao;
import com.dralara.kjg.web.sys.entity.AccessControl;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.OfficeAccessControl;
import com.dralara.kjg.web.sys.service.AccessControlService;
import com.dralara.kjg.web.sys.service.support.OfficeAccessControlServiceSupport;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

import java.util.ArrayList;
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
 * 门禁点管理
 */
@Controller
@RequestMapping("${adminPath}/sys/ac")
public class AccessControlController extends BaseController{

	@Autowired
	private DeviceDao deviceDao;
	@Autowired
	private AccessControlDao accessControlDao;
	@Autowired
	private OfficeAccessControlServiceSupport officeAccessControlService;
	@Autowired
	private OfficeService officeService;
	@Autowired
	private AccessControlService accessControlService;
	/**
	 * Office code whose children make up the form's office list.
	 */
	@Value("${office.topOffice}")
	private String topOffice;
	@Autowired
	private UserDataScopeDao userDataScopeDao;
	@Autowired
	private OfficeAccessControlDao officeAccessControlDao;
	/**
	 * Renders the list page, passing the bound filter object back and marking the page type as
	 * single.
	 */
	@RequiresPermissions("sys:device:view")
	@RequestMapping(value={"/single"})
	public String single(AccessControl accessControl,Model model) {
		model.addAttribute("accessControl", accessControl);
		model.addAttribute("type", "single");
		return "modules/sys/ac/singleList";
	}
	
	/**
	 * 门禁点编辑表单，可选设备为未绑定门禁点的闸机及当前已绑定的设备
	 */
	@RequiresPermissions("sys:device:view")
	@RequestMapping("form")
	public String form(AccessControl accessControl, Model model) {
		// Holds the current point's office ids, each wrapped in single quotes, so O1 becomes 'O1'.
		// It stays empty for a new record.
		List<String> officeIdIn = new ArrayList<>();
		Device originDev = null;
		if (accessControl != null && !StringUtils.isEmpty(accessControl.getAccessControlId())) {
			// Reloads the full record by id so the form shows stored values, not only request
			// parameters. Its device is kept to be re-added to the selectable list below.
			accessControl = accessControlService.get(accessControl.getAccessControlId());
			model.addAttribute("isNewRecord", false);
			OfficeAccessControl officeAccessControl = new OfficeAccessControl();
			officeAccessControl.setAccessControlId(accessControl.getAccessControlId());
			List<OfficeAccessControl> officeAccessControlList = officeAccessControlService.findList(officeAccessControl);
			officeAccessControlList.forEach((od) -> {
				officeIdIn.add("'" + od.getOfficeId() + "'");
			});
			originDev = accessControl.getDevice();
		} else {
			model.addAttribute("isNewRecord", true);
		}
		Office office = new Office();
		String userCode = UserUtils.getUser().getUserCode();
		// Offices are queried as children of the configured top office. For a sec admin with
		// Office data scopes, the query is further restricted to the scoped office codes. With no
		// scopes, no extra restriction is added.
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
		List<Office> officeList = officeService.findList(office);
		// A fresh id is generated and sent on every load, including edits.
		String newId = accessControlService.getNewId();
		model.addAttribute("newId", newId);
		model.addAttribute("accessControl", accessControl);
		model.addAttribute("officeList", officeList);
		model.addAttribute("officeIdIn", officeIdIn);
		Device dev = new Device();
		dev.setDeviceType("gate");
		// Collects the device id of every existing point so the gate query excludes devices
		// already bound. That also excludes the edited point's own device, which is why originDev
		// is appended afterwards.
		List<AccessControl> acList = accessControlDao.findList(new AccessControl());
		List<String> keys = Lists.newArrayList();
		acList.forEach((ac)->{
			keys.add(ac.getDeviceId());
		});
		dev.getSqlMap().getWhere().and("device_id", QueryType.NOT_IN, keys);
		List<Device> list = deviceDao.findList(dev);
		if(ObjectUtils.anyNotNull(originDev)) {
			list.add(originDev);
		}
		model.addAttribute("devList", list);
		return "modules/sys/ac/singleForm";
	}
	
	@RequiresPermissions("user")
	@RequestMapping("/listData")
	@ResponseBody
	public Page<AccessControl> listData(AccessControl accessControl, HttpServletRequest request, HttpServletResponse response) {
		String userCode = UserUtils.getUser().getUserCode();
		Page<AccessControl> page = new Page<AccessControl>(request, response);
		// For a sec admin, results are limited to the device ids of points found for that user
		// code. If there are none, an empty page is returned without querying. Other users get the
		// page for their filter unchanged.
		if(BusinessUtils.isSecAdmin(userCode)) {
			List<String> deviceIds = accessControlService.findByUserCode(userCode).stream().map(AccessControl::getDeviceId).collect(Collectors.toList());
			if(deviceIds.size()>0) {
				String [] ids = new String[deviceIds.size()];
				deviceIds.toArray(ids);
				accessControl.setId_in(ids);
			}else {
				return page;
			}
		}
		return accessControlService.findPage(new Page<AccessControl>(request, response), accessControl);
	}
	

	@RequiresPermissions("sys:device:edit")
	@PostMapping("save")
	@Transactional(readOnly = false)
	@ResponseBody
	public String save(@Validated AccessControl accessControl, boolean isNewRecord) {
		try {
			//反写地址
			if (StringUtils.isNotEmpty(accessControl.getDeviceId())) {
				Device device = deviceDao.findByDevId(accessControl.getDeviceId());
				accessControl.setAddress(device.getAddress());
			}
			// Only on insert, a point already stored under the same id stops the save with a
			// failure message.
			if(isNewRecord) {
				AccessControl ac = accessControlService.get(accessControl.getAccessControlId());
				if(ObjectUtils.anyNotNull(ac)) {
					return renderResult("false", "保存设备点'" + accessControl.getAccessControlName() + "'信息失败，已存在对应设备Id的设备点");
				}
				accessControlDao.insert(accessControl);
			}else {
				accessControlDao.update(accessControl);
			}
			// A single office chosen on the form replaces any officeIds list, so the bindings
			// become exactly that one office.
			if(ObjectUtils.anyNotNull(accessControl.getOffice())) {
				accessControl.setOfficeIds(Lists.newArrayList(accessControl.getOffice().getOfficeCode()));
			}
			accessControlService.updateOfficeAuth(accessControl.getAccessControlId(), accessControl.getOfficeIds());
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is caught here, so without marking rollback-only the insert or update
			// above would still commit after the office rebinding failed.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return renderResult("false", "保存设备点'" + accessControl.getAccessControlName() + "'信息失败，" + e.getMessage());
		}
		return renderResult("true", "保存设备点'" + accessControl.getAccessControlName() + "'信息成功");
	}
	
	@RequiresPermissions("sys:device:delete")
	@PostMapping("delete")
	@ResponseBody
	public String delete(AccessControl accessControl) {
		// Loads the record before deleting it so its name can go into the success message.
		AccessControl ac = accessControlDao.get(accessControl);
		accessControlDao.delete(accessControl);
		return renderResult("true", "设备点'" + ac.getAccessControlName() + "'删除成功");
	}
	
	
	@RequestMapping("/treeData")
	@ResponseBody
	public List<AccessControl> treeData(){
		// Sec admins get the tree for their own user code; everyone else passes null to
		// findAcTreeList.
		String userCode = UserUtils.getUser().getUserCode();
		if(!BusinessUtils.isSecAdmin(userCode)) {
			userCode = null;
		}
		return accessControlDao.findAcTreeList(userCode);
	}

}
