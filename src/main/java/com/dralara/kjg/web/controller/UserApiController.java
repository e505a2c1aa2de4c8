/*
 * Exposes JSON endpoints under /api/user that count users by phone or by login code, and one that
 * checks an administrator's password. The two count endpoints pass the request value straight to
 * UserExtraDao and wrap the integer in an inherited success response. checkMgrAccount looks up two
 * users by login code, then requires in order that the first has user type employee, that both
 * resolve to the same office code, and that the password matches. The first check that fails
 * returns error code -1 with its message.
 */
package com.dralara.kjg.web.controller;

import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.PwdUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.utils.OfficeEmpUtils;
import com.lenovo.nowgo.common.http.response.MyResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/user")
public class UserApiController extends WxBaseController {

	@Autowired
	private UserService userService;

	@Autowired
	private UserExtraDao userDao;

	@RequestMapping("/getByPhone")
	@ResponseBody
	public MyResponse findByPhone(@RequestParam("phone") String phone) {

		// Only the number of matches is returned, never user data.
		int count = userDao.findByPhoneCount(phone);
		return outputSuccess(count);
	}

	@RequestMapping("/getByLoginCode")
	@ResponseBody
	public MyResponse findByLoginCode(@RequestParam("loginCode") String loginCode) {

		int count = userDao.findByLoginCode(loginCode);
		return outputSuccess(count);
	}

	/**
	 * 校验管理员密码
	 */
	@RequestMapping("/checkMgrAccount")
	@ResponseBody
	public MyResponse checkMgrAccount(@RequestParam("username") String username,
			@RequestParam("password") String password, @RequestParam("loginCode") String loginCode) {

		User user = UserUtils.getByLoginCode(username);
		User empUser = UserUtils.getByLoginCode(loginCode);
		// With a single argument, anyNotNull is true only when that argument is non-null, so both
		// login codes must resolve to a user.
		if (ObjectUtils.anyNotNull(user) && ObjectUtils.anyNotNull(empUser)) {
			Office office1 = OfficeEmpUtils.getOfficeByUserCode(user.getUserCode());
			Office office2 = OfficeEmpUtils.getOfficeByUserCode(empUser.getUserCode());
			if (!"employee".equalsIgnoreCase(user.getUserType())) {
				return outputError(-1, "输入的账号非管理员");
			}
			// Both users must belong to an office, because the comparison dereferences each office
			// and then its code.
			if (!office1.getOfficeCode().equals(office2.getOfficeCode())) {
				return outputError(-1, "账号输入错误，账号非贵司管理员");
			}
			// The plain password from the request is checked against the stored password value
			// through PwdUtils.
			if (!PwdUtils.validatePassword(password, user.getPassword())) {
				return outputError(-1, "密码输入错误");
			}
			return outputSuccess();
		} else {
			return outputError(-1, "账号输入错误");
		}

	}

	public UserApiController(final UserService userService, final UserExtraDao userDao) {
		this.userService = userService;
		this.userDao = userDao;
	}
}
