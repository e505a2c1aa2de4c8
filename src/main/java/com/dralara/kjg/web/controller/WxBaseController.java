/*
 * Base controller shared by the WeChat-facing controllers. It adds helpers that resolve the WeChat
 * app id, the offices a user may act for, office managers, estate managers and a user found by
 * openid. Office lookups first try the office bound to the user through OfficeEmpUtils. Only when
 * none is found do they fall back to UserDataScope rows with control type Office and the
 * AUTHORITY_HAVE permission, whose control data holds office codes. Dependencies arrive either by
 * field injection or through the six-argument constructor.
 */
package com.dralara.kjg.web.controller;

import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.config.WxMpConfiguration;
import com.dralara.kjg.web.config.WxMpProperties;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.utils.OfficeEmpUtils;
import com.dralara.kjg.web.sys.web.BaseController;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class WxBaseController extends BaseController {

	@Autowired
	private WxMpConfiguration wxMpConfiguration;

	public String getAppId() {
		WxMpProperties wxMpProperties = wxMpConfiguration.getWxMpProperties();

		// Only the first configured entry is used, and an empty configs list throws
		// IndexOutOfBoundsException.
		return wxMpProperties.getConfigs().get(0).getAppId();
	}

	@Autowired
	private UserService userService;

	@Autowired
	private EmpDao empDao;

	@Autowired
	private UserExtraDao userDao;

	@Autowired
	private OfficeService officeService;

	@Autowired
	private UserDataScopeDao userDataScopeDao;

    public List<String> getOffices(String userCode) {
        List<String> officeCodes = new ArrayList<>();
        Office office = OfficeEmpUtils.getOfficeByUserCode(userCode);
        // The data-scope branch runs only when the user has no bound office.
        if (!ObjectUtils.anyNotNull(office)) {
            UserDataScope userDataScope = new UserDataScope();
            userDataScope.setUserCode(userCode);
            userDataScope.setCtrlType("Office");
            userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
            List<UserDataScope> userDataScopes = userDataScopeDao.findList(userDataScope);
            // Each matching scope row contributes its control data as one office code. For
            // example, two rows holding codes A and B yield [A, B], and no rows yield an empty
            // list.
            for (int i = 0; i < userDataScopes.size(); i++) {
                officeCodes.add(userDataScopes.get(i).getCtrlData());
            }
        } else {
            officeCodes.add(office.getOfficeCode());
        }
        return officeCodes;
    }
	/**
	 * 获取登录用户的组织
	 */
	public String getOffice() {
		Office office = OfficeEmpUtils.getOfficeByUserCode();
		UserDataScope userDataScope = new UserDataScope();
		userDataScope.setUserCode(UserUtils.getUser().getUserCode());
		userDataScope.setCtrlType("Office");
		userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
		// The scope query runs even when a bound office exists, but its result is only used when
		// that office is null.
		List<UserDataScope> userDataScopes =  userDataScopeDao.findList(userDataScope);
		if (!ObjectUtils.anyNotNull(office)) {
			for (int i = 0; i < userDataScopes.size(); i++) {
				// Rows whose control data equals "2000" are skipped, and the first other code is
				// returned. If no row qualifies, the method returns null.
				if (!"2000".equals(userDataScopes.get(i).getCtrlData())) {
					return userDataScopes.get(i).getCtrlData();
				}
			}
		} else {
			return office.getOfficeCode();
		}
		return null;
	}

	/**
	 * 获取当前用户所在组织的管理员
	 */
	public User getOfficeMgrUser() {
		return OfficeEmpUtils.getOfficeMgrUser();
	}

	/**
	 * 获取当前雇员所在组织的管理员
	 */
	public User getOfficeMgrUser(Emp emp) {
		return OfficeEmpUtils.getOfficeMgrUser(emp);
	}

	public List<User> getEstateMgr() {
		User user = new User();
		user.setUserType("estate");
		// The filter sets only userType, so every user of type estate is returned.
		return userService.findList(user);
	}

	public User getCurrentUser(String wxOpenid, String userType) {
		User findUser = userDao.findByWxOpenid(wxOpenid, userType);
		// The openid lookup result is passed back to get to load that user's full record.
		return userDao.get(findUser);
	}

	public WxBaseController(final WxMpConfiguration wxMpConfiguration, final UserService userService,
			final EmpDao empDao, final UserExtraDao userDao, final OfficeService officeService,
			final UserDataScopeDao userDataScopeDao) {
		this.wxMpConfiguration = wxMpConfiguration;
		this.userService = userService;
		this.empDao = empDao;
		this.userDao = userDao;
		this.officeService = officeService;
		this.userDataScopeDao = userDataScopeDao;
	}

	public WxBaseController() {
	}
}
