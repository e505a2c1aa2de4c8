/*
 * Reads and deletes per-user data scope rows whose control type is "Office", using the inherited
 * CrudService findList for reads and the injected DAO's deleteByEntity for deletes. Each method
 * builds a fresh UserDataScope as a query-by-example filter, sets its fields, and adds extra WHERE
 * conditions to its SqlMap before the call. The class runs read-only transactions by default, and
 * the two delete methods switch to writable ones.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.service.CrudService;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.service.UserDataScopeService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class UserDataScopeServiceSupport extends CrudService<UserDataScopeDao, UserDataScope> implements UserDataScopeService {
    /**
     * Office code from the office.topOffice property; both lookups leave out rows whose ctrl_data
     * equals it.
     */
    @Value("${office.topOffice}")
    private String topOffice;
    @Autowired
    private UserDataScopeDao userDataScopeDao;

    @Override
    public List<String> getOfficeCodeByUserCode(String userCode) {
        UserDataScope userDataScope = new UserDataScope();
        userDataScope.setUserCode(userCode);
        // Only rows whose ctrl_permi equals the AUTHORITY_HAVE code match, and the result is each
        // match's ctrl_data in the order findList returns, duplicates kept.
        userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
        userDataScope.setCtrlType("Office");
        userDataScope.getSqlMap().getWhere().and("ctrl_data", QueryType.NE, topOffice);

        List<UserDataScope> userDataScopes = findList(userDataScope);
        return userDataScopes.stream().map(UserDataScope::getCtrlData).collect(Collectors.toList());

    }

    @Override
    @Transactional(readOnly = false)
    public void deleteByOfficeCode(String officeCode) {
        UserDataScope userDataScope = new UserDataScope();
        userDataScope.setCtrlType("Office");
        userDataScope.setCtrlData(officeCode);
        // Unlike the lookups, ctrl_permi is set to null here rather than to the AUTHORITY_HAVE
        // code before the delete.
        userDataScope.setCtrlPermi(null);
        // Rows of the user codes "system" and "admin" are kept, so removing an office leaves those
        // two accounts' Office rows in place.
        userDataScope.getSqlMap().getWhere().and("user_code", QueryType.NE, "system").and("user_code", QueryType.NE, "admin");
        userDataScopeDao.deleteByEntity(userDataScope);
    }

    @Override
    @Transactional(readOnly = false)
    public void deleteByUserCode(String userCode) {
        UserDataScope userDataScope = new UserDataScope();
        userDataScope.setCtrlType("Office");
        // Removes this user's Office rows; there is no system or admin exclusion here, unlike
        // deleteByOfficeCode.
        userDataScope.setUserCode(userCode);
        userDataScope.setCtrlPermi(null);
        userDataScopeDao.deleteByEntity(userDataScope);
    }

    @Override
    public List<String> getOffices() {
        UserDataScope userDataScope = new UserDataScope();
        userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
        userDataScope.setCtrlType("Office");
        // Same filter as getOfficeCodeByUserCode but across all users except admin and system; an
        // office granted to three users appears three times, since the list is not de-duplicated.
        userDataScope.getSqlMap().getWhere().and("ctrl_data", QueryType.NE, topOffice).and("user_code", QueryType.NOT_IN, new String[]{"admin", "system"});
        List<UserDataScope> userDataScopes = findList(userDataScope);
        return userDataScopes.stream().map(UserDataScope::getCtrlData).collect(Collectors.toList());
    }
}
