// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.service;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.jeesite.common.config.Global;
import com.jeesite.common.idgen.IdGen;
import com.jeesite.common.service.CrudService;
import com.jeesite.modules.sys.dao.UserDao;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.utils.PwdUtils;
import com.jeesite.modules.sys.utils.UserUtils;

/** The login accounts: passwords are stored hashed by PwdUtils. */
@Service
@Transactional(readOnly = true)
public class UserService extends CrudService<UserDao, User> {

	/** The user, not deleted, with the login code of the given one, or null. */
	public User getByLoginCode(User user) {
		if (user == null || StringUtils.isBlank(user.getLoginCode())) {
			return null;
		}
		User where = new User();
		where.setLoginCode(user.getLoginCode());
		where.setStatus(null);
		where.getSqlMap().getWhere().disableAutoAddStatusWhere();
		for (User found : dao.findList(where)) {
			if (!User.STATUS_DELETE.equals(found.getStatus())) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Inserts a new user: the user code defaults to the login code (or a new id when that is
	 * taken), the password to sys.user.initPassword; the password is stored hashed.
	 */
	@Override
	@Transactional(readOnly = false)
	public void insert(User user) {
		if (StringUtils.isBlank(user.getUserCode())) {
			String code = user.getLoginCode();
			user.setUserCode(StringUtils.isBlank(code) || dao.get(new User(code)) != null ? IdGen.uuid() : code);
		}
		String password = StringUtils.defaultIfBlank(user.getPassword(), Global.getConfig("sys.user.initPassword", "123456"));
		user.setPassword(PwdUtils.encryptPassword(password));
		super.insert(user);
	}

	@Override
	@Transactional(readOnly = false)
	public void update(User user) {
		super.update(user);
		UserUtils.clearCache(user);
	}

	@Override
	@Transactional(readOnly = false)
	public void delete(User user) {
		super.delete(user);
		UserUtils.clearCache(user);
	}

	/** Stores the new password (hashed) of the user with this user code. */
	@Transactional(readOnly = false)
	public void updatePassword(String userCode, String newPassword) {
		User user = get(userCode);
		if (user != null) {
			user.setPassword(PwdUtils.encryptPassword(newPassword));
			update(user);
		}
	}

	/** Nothing to do: the project's callers store the user's roles (js_sys_user_role) themselves. */
	public void saveAuth(User user) {
	}
}
