/*
 * Answers organisation questions about users through static methods: which company a user belongs
 * to, who manages an employee, and which offices the current user may manage. Spring injects DAOs
 * and services into instance fields, and init copies them into static fields after the bean is
 * built. The static methods therefore work only after this component has been initialised. Company
 * lookup branches on user type. Manager lookup tries the office leader first, then users who hold
 * a data-scope permission on the office.
 */
package com.dralara.kjg.web.sys.utils;

import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.MyOfficeDao;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.service.UserDataScopeService;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 部门员工相关通用类.
 *
 */

@Component
public class OfficeEmpUtils {
    @Autowired
    MyOfficeDao myOfficeDao;
    
    /**
     * Code of the top office; it is the fallback company for other user types and is passed when
     * listing an employee's offices.
     */
    @Value("${office.topOffice}")
    private String topOffice;
	
	@Autowired
	private OfficeService officeService;
	
	@Autowired
	private EmpDao empDao2;
	
	@Autowired
	private UserDataScopeDao userDataScopeDao2;
	
	@Autowired
	private UserDataScopeService userDataScopeService2;
	
	@Autowired
	private static UserExtraDao userDao2;
	
	private static String topOffices;
	private static MyOfficeDao myOfficeDaoIn;
	private static OfficeService myOfficeService;
	private static UserDataScopeDao userDataScopeDao;
	private static UserDataScopeService userDataScopeService;
	private static EmpDao empDao;
	private static UserExtraDao userDao;
	
	/**
	 * Copies the injected beans into the static fields once injection is finished; before this
	 * runs, the static methods see null DAOs and services.
	 */
	@PostConstruct
    public void init() {
		myOfficeDaoIn = myOfficeDao;
		topOffices = topOffice;
		myOfficeService = officeService;
		userDataScopeDao = userDataScopeDao2;
		empDao = empDao2;
		userDao = userDao2;
		userDataScopeService = userDataScopeService2;
    }
	
    /**
     * 获取当前用户所在公司
     * @return
     */
	public static Office getOfficeByUserCode() {
		// Picks the logged-in user's company by user type. A "persion" user gets the single office
		// mapped to the user code. An "employee" user gets the first office of the list filtered
		// by topOffices, or the single lookup when that list is empty. Every other type gets the
		// top office itself.
		String userCode = UserUtils.getUser().getUserCode();
		String userType = UserUtils.getUser().getUserType();
		List<Office> officeList = null;
		Office myOffice = null;
		if("persion".equals(userType)){
			myOffice = myOfficeDaoIn.getOfficeByUserCode(userCode);
		}else if("employee".equals(userType)){
			officeList = myOfficeDaoIn.getOfficesByUserCode(userCode,topOffices);
			// anyNotNull makes sure the list is not null before its size is read.
			if(ObjectUtils.anyNotNull(officeList) && officeList.size() > 0){
				myOffice = officeList.get(0);
			}else{
				myOffice = myOfficeDaoIn.getOfficeByUserCode(userCode);
			}
		}else{
			myOffice = myOfficeService.get(topOffices);
		}
		return myOffice;
	}
	/**
	 * 获取所在公司
	 * @param userCode
	 * @return
	 */
	public static Office getOfficeByUserCode(String userCode) {
		// Same branching as the no-argument version, applied to the user loaded by userCode
		// instead of the logged-in user.
		User user=UserUtils.get(userCode);
		String userType = user.getUserType();
		List<Office> officeList = null;
		Office myOffice = null;
		if("persion".equals(userType)){
			myOffice = myOfficeDaoIn.getOfficeByUserCode(userCode);
		}else if("employee".equals(userType)){
			officeList = myOfficeDaoIn.getOfficesByUserCode(userCode,topOffices);
			if(ObjectUtils.anyNotNull(officeList) && officeList.size() > 0){
				myOffice = officeList.get(0);
			}else{
				myOffice = myOfficeDaoIn.getOfficeByUserCode(userCode);
			}
		}else{
			myOffice = myOfficeService.get(topOffices);
		}
		return myOffice;
	
		
	}
	
	/**
     * 获得当前用户的管理人员
     */
	public static User getOfficeMgrUser() {
		// Employee and estate users count as their own manager. Any other user is matched to an
		// Emp whose job number equals the login code, and that Emp is resolved by
		// getOfficeMgrUser(Emp).
		User currentUser = UserUtils.getUser();
		if("employee".equals(currentUser.getUserType())){
			return currentUser;
		}
		if("estate".equals(currentUser.getUserType())){
			return currentUser;
		}
		String loginCode = currentUser.getLoginCode();
		Emp emp = empDao.findByJobNum(loginCode);
		return getOfficeMgrUser(emp);
	}
	/**
     * 获得用户的管理人员
     * @param loginCode
     */
	public static User getOfficeMgrUser(String loginCode) {
		// Any exception during the lookup returns the logged-in user instead of propagating.
		try{
			Emp emp = empDao.findByJobNum(loginCode);
			return getOfficeMgrUser(emp);
		}catch(Exception e){
			return UserUtils.getUser();
		}
	}
	/**
     * 获得员工管理人员
     * @param emp
     */
	public static User getOfficeMgrUser(Emp emp) {
		// Returns null when the employee, or the office on it, is missing.
		if(!ObjectUtils.anyNotNull(emp)){
			return null;
		}
		Office office = emp.getOffice();
		if(!ObjectUtils.anyNotNull(office)){
			return null;
		}
		// Reloads the office through the service and reads the leader's user code from the loaded
		// record.
		Office office1 = myOfficeService.get(office);
		String leader=office1.getLeader();
		/************************状态1*********************************/
		if(StringUtils.isNotEmpty(leader)){
			// First choice: the user named as office leader, if that code loads a user.
			User leaderUser = UserUtils.get(leader);
			if(ObjectUtils.anyNotNull(leaderUser)){
				return leaderUser;
			}
		}
		/************************状态2*********************************/
		String officeCode = office.getOfficeCode();
		// Second choice: data-scope entries with ctrlType "Office" that grant permission on this
		// office code. The first entry whose user is neither "admin" nor "system" wins, so the
		// result follows the order findList returns. Null is returned when no entry qualifies.
		UserDataScope userDataScope = new UserDataScope();
		userDataScope.setCtrlData(officeCode);
		userDataScope.setCtrlType("Office");
		userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
		List<UserDataScope> userDataScopes = userDataScopeDao.findList(userDataScope);
		for(int i = 0; i <userDataScopes.size(); i++){
			if(!"admin".equals(userDataScopes.get(i).getUserCode()) && !"system".equals(userDataScopes.get(i).getUserCode())){
				return UserUtils.get(userDataScopes.get(i).getUserCode());
			}
		}
		return null;
	}
	
	
	/**
     * 获取当前用户有管理权限的部门
     */
	public static List<String> getHasMgrOffices() {
		// Delegates to the data-scope service, which works out the current user's offices.
		return userDataScopeService.getOffices();
	}
}
