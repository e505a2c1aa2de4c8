/*
 * Handles permission data and lookups for offices. delete clears three kinds of rows tied to one
 * office inside one writable transaction: device permissions, office-device rows and administrator
 * data scopes. The read methods run under the class-wide read-only transaction. They find the
 * administrators holding scope over given offices, the offices a user may see, and the office a
 * user belongs to, mostly by delegating to MyOfficeDao or the injected services.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.service.CrudService;
import com.jeesite.modules.sys.dao.OfficeDao;
import com.jeesite.modules.sys.entity.EmpUser;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.service.EmpUserService;
import com.jeesite.modules.sys.service.OfficeService;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.MyOfficeDao;
import com.dralara.kjg.web.sys.entity.OfficeDevice;
import com.dralara.kjg.web.sys.service.AdminService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.MyOfficeService;
import com.dralara.kjg.web.sys.service.OfficeDeviceService;
import com.dralara.kjg.web.sys.service.UserDataScopeService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 机构服务
 **/
@Service
@Transactional(readOnly=true)
public class MyOfficeServiceSupport extends CrudService<OfficeDao, Office> implements  MyOfficeService{
    @Value("${office.defaultOffice}")
    private String defaultOffice;
    /**
     * Read from office.topOffice and passed with the user code to the DAO when listing a user's
     * offices.
     */
    @Value("${office.topOffice}")
    private String topOffice;
    @Autowired
    private OfficeService officeService;
    @Autowired
    private EmpService empService;
    @Autowired
    private OfficeDeviceService officeDeviceService;
    @Autowired
    private UserDataScopeService userDataScopeService;
    @Autowired
    private AdminService adminService;
    @Autowired
    private MyOfficeDao myOfficeDao;
    @Autowired
    private EmpUserService empUserService;
    /**
     * 方法功能. 根据id删除机构
     */
    @Override
    @Transactional(readOnly=false)
    public void delete(Office office) {
        // 设备权限删除
        myOfficeDao.deleteByOffice(office.getOfficeCode());
        // 机构权限删除
        OfficeDevice officeDevice = new OfficeDevice();
        // The office-device rows are matched by office id, while the other two deletes key on
        // office code, so the office passed in must carry both values.
        officeDevice.setOfficeId(office.getId());
        List<OfficeDevice> officeDeviceList = officeDeviceService.findList(officeDevice);
        // Each matching row is deleted one by one through the service; with no matches the loop
        // does nothing.
        officeDeviceList.forEach(od -> officeDeviceService.delete(od));
        // 管理员权限删除
        userDataScopeService.deleteByOfficeCode(office.getOfficeCode());
    }


    /**
     * 方法功能. 获取用户权限（管理员）
     */
    @Override
    public List<EmpUser> getSelectAdminInfo(String[] officeCodes) {
        // Builds a filter for data scopes whose control data is one of officeCodes, whose control
        // type is Office and whose permission is the AUTHORITY_HAVE code.
        UserDataScope userDataScope = new UserDataScope();
        userDataScope.setCtrlData_in(officeCodes);
        userDataScope.setCtrlType("Office");
        userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
        List<UserDataScope> userDataScopeList = userDataScopeService.findList(userDataScope);
        List<EmpUser> empUsers = new ArrayList<>();
        if (null!=userDataScopeList) {
            // Each scope gives one lookup and there is no deduplication. For example, scopes
            // (U1,O1), (U1,O2) and (U2,O1) give [U1, U1, U2]. A scope whose user code no longer
            // resolves to an employee user is skipped.
            for (UserDataScope uds:userDataScopeList) {
                String userCode = uds.getUserCode();
                EmpUser empUser = empUserService.get(userCode);
                if (null!=empUser) {
                    empUsers.add(empUser);
                }
            }
        }
        return  empUsers;
    }

    /**
     * 描述：用户权限机构获取
     */
    @Override
    public List<Office> getOfficesByUserCode(String userCode) {
        return myOfficeDao.getOfficesByUserCode(userCode,topOffice);

    }

	/**
	 * 方法功能. 获取用户归属机构
	 */
	@Override
	public Office getOfficeByUserCode(String userCode) {
		return myOfficeDao.getOfficeByUserCode(userCode);
	}
	
}
