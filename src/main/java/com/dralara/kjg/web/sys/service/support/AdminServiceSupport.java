/*
 * Administers admin accounts on top of the JeeSite user modules. It creates accounts with a role
 * and sets their office data scopes and corp fields. It also resets passwords, deletes every
 * record of a user and lists active employee-type users. Every method runs in the class-level
 * transaction, so a runtime exception in a later step rolls back earlier writes of the same call.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.config.Global;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.dao.UserRoleDao;
import com.jeesite.modules.sys.entity.EmpUser;
import com.jeesite.modules.sys.entity.Employee;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.entity.UserRole;
import com.jeesite.modules.sys.service.EmpUserService;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.RoleUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.service.AdminService;
import com.dralara.kjg.web.sys.service.UserDataScopeService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AdminServiceSupport implements AdminService {

    /**
     * Code of the top office from configuration; new admin employees are placed in it, and
     * updateOfficeAuth always adds it to a user's scope.
     */
    @Value("${office.topOffice}")
    private String topOffice;

    @Autowired
    private UserDataScopeService userDataScopeService;
    @Autowired
    private UserDataScopeDao userDataScopeDao;
    @Autowired
    private OfficeService officeService;
    @Autowired
    private EmpUserService empUserService;
    @Autowired
    private UserService userService;
    @Autowired
    private UserRoleDao userRoleDao;
    @Autowired
    private UserExtraDao userDao;

    @Override
    public User createAdminAccount(String loginCode, String password, String userType) {
        // The account is created only when the login code is unused, with the user code equal to
        // the login code. The password is set in both cases, so calling this for an existing login
        // just changes its password. userType must not be null: "none" selects the corpAdmin role
        // and any other value selects secAdmin, each with its own fixed display name.
        User findUser = UserUtils.getByLoginCode(loginCode);
        if (findUser == null) {
            EmpUser empUser = new EmpUser();
            empUser.setUserCode(loginCode);
            String role = null;
            if (userType.equals("none")) {
                empUser.setUserName("平台管理员");
                role = "corpAdmin";
            } else {
                empUser.setUserName("组织管理员");
                role = "secAdmin";
            }
            empUser.setLoginCode(loginCode);
            empUser.setIsNewRecord(true);
            Employee employee = new Employee();
            employee.setEmpCode("");
            employee.setEmpName("");
            employee.setEmpNameEn("");
            employee.setOffice(officeService.get(topOffice));
            empUser.setRefObj(employee);

            empUserService.save(empUser);
            userService.saveAuth(empUser);
            // The user is re-read after saving so the role row gets the code as stored.
            findUser = UserUtils.getByLoginCode(loginCode);
            String userCode = findUser.getUserCode();
            UserRole userRole = new UserRole();
            userRole.setUserCode(userCode);
            userRole.setRoleCode(role);
            userRoleDao.insert(userRole);
        }
        userService.updatePassword(findUser.getUserCode(), password);
        return findUser;
    }

    @Override
    public void updateOfficeAuth(String userCode, List<String> officeIds) {
        // All of the user's data scopes are removed first. A null list stops here and leaves the
        // user with none.
        userDataScopeService.deleteByUserCode(userCode);
        if (officeIds != null) {
            //有可能是个空列表，这样也要跑下面的关联
            List<UserDataScope> userDataScopes = new ArrayList<>();
            for (String id : officeIds) {
                UserDataScope userDataScope = new UserDataScope();
                userDataScope.setUserCode(userCode);
                userDataScope.setCtrlType("Office");
                userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
                userDataScope.setCtrlData(id);
                userDataScopes.add(userDataScope);

                // The corp fields are rewritten on every pass, so the last office in the list is
                // what remains. A corpAdmin always gets "全部" with id "0" instead.
                Office office = officeService.get(id);
                //更新管理员部门
                if (RoleUtils.hasUserRole(userCode, "corpAdmin")) {
                    userDao.updateUserCorp("全部", "0", userCode);
                } else {
                    userDao.updateUserCorp(office.getOfficeName(), id, userCode);
                }
            }
            // The top office is appended after the loop, so every non-null list yields one more
            // scope row than it has offices: [X, Y] gives X, Y and topOffice.
            UserDataScope userDataScope = new UserDataScope();
            userDataScope.setUserCode(userCode);
            userDataScope.setCtrlType("Office");
            userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
            userDataScope.setCtrlData(topOffice);
            userDataScopes.add(userDataScope);
            userDataScopeDao.insertBatch(userDataScopes);

        }
    }

    @Override
    public Boolean resetPassword(String userCode) {
        // Returns false without changes for an unknown user code. Otherwise the password becomes
        // the sys.user.initPassword setting, or the literal default when that setting is unset.
        User user = UserUtils.get(userCode);
        if (null != user) {
            String password = Global.getConfig("sys.user.initPassword", "123456");
            userService.updatePassword(userCode, password);
            return true;
        }
        return false;
    }

    @Override
    public void delete(String userCode) {
        // Each record type is removed only if present. Role and data scope rows are then deleted
        // by an entity holding only the user code, which matches every row of that user.
        EmpUser empUser = empUserService.get(userCode);
        if (null != empUser) {
            empUserService.delete(empUser);
        }
        User user = userService.get(userCode);
        if (null != user) {
            userService.delete(user);
        }
        UserRole userRole = new UserRole();
        userRole.setUserCode(userCode);
        userRoleDao.deleteByEntity(userRole);
        UserDataScope userDataScope = new UserDataScope();
        userDataScope.setUserCode(userCode);
        userDataScopeDao.deleteByEntity(userDataScope);
    }

    @Override
    public List<EmpUser> getAdminList() {
        // Lists users filtered to user type "employee" and status "0", through
        // EmpUserService.findList.
        EmpUser empUser = new EmpUser();
        empUser.setUserType("employee");//过滤员工类型
        empUser.setStatus("0");//只显示正常
        return empUserService.findList(empUser);
    }
}
