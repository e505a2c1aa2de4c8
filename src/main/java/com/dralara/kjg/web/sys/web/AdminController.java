/*
 * Serves the administrator-account pages and JSON endpoints under the admin path, all but one
 * guarded by the sys:admin:edit permission. The list and form handlers give the view the offices
 * whose parent is the configured top office. listData pages through active admin-type users and
 * tags each with the names of the offices in its data scope. newAdmin creates the account through
 * AdminService and then writes Office data-scope rows and the corp and type fields directly
 * through DAOs, while save, delete and resetPwd hand their work to AdminService.
 */
package com.dralara.kjg.web.sys.web;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.jeesite.common.entity.Extend;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.EmpUser;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.service.EmpUserService;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.service.UserService;
import com.jeesite.modules.sys.utils.RoleUtils;
import com.jeesite.modules.sys.utils.UserUtils;
import com.jeesite.modules.sys.utils.ValidCodeUtils;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.service.AdminService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.UserDataScopeService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 组织管理员控制类
 *
 */

@Controller
@RequestMapping(value = "${adminPath}/sys/admin")
public class AdminController extends BaseController {

    /**
     * Office code read from the office.topOffice property; it filters the office dropdowns by
     * parent and is the ctrlData of the data-scope row every new admin receives.
     */
    @Value("${office.topOffice}")
    private String topOffice;

    @Autowired
    private AdminService adminService;
    @Autowired
    private DeviceService deviceService;
    @Autowired
    private OfficeService officeService;
    @Autowired
    private UserDataScopeService userDataScopeService;
    @Autowired
    private EmpUserService empUserService;
    @Autowired
    private UserService userService;

    @Autowired
    private EmpDao empDao;

    /**
     * Extended user DAO, used here only for the corp and user-type column updates in newAdmin.
     */
    @Autowired
    private UserExtraDao userDao;

    @Autowired
    private UserDataScopeDao userDataScopeDao;

    /**
     * 管理员账号页面
     */
    @RequiresPermissions("sys:admin:edit")
    @GetMapping(value = "/list")
    public String list(EmpUser empUser, Model model){
        //获取所有部门
        Office office = new Office();
        office.setParentCode(topOffice);
        List<Office> officeList = officeService.findList(office);
        List<JSONObject> userTypeList = Lists.newArrayList();
        // The two user types offered to the view; their codes none and employee are the same two
        // that listData filters on.
        userTypeList.add(JSONObject.parseObject("{'userTypeName':'平台管理员', 'userTypeCode':'none'}"));
        userTypeList.add(JSONObject.parseObject("{'userTypeName':'组织管理员', 'userTypeCode':'employee'}"));
        System.err.println(userTypeList.get(0).getString("userTypeName"));
        System.err.println(userTypeList.get(0).getString("userTypeCode"));
        model.addAttribute("admin", empUser);
        model.addAttribute("officeList", officeList);
        model.addAttribute("userTypeList", userTypeList);
        return "modules/sys/admin/list";
    }

    /**
     * 管理员账号数据
     */
    @RequiresPermissions("sys:admin:edit")
    @RequestMapping(value = "/listData")
    @ResponseBody
    public Page<User> listData(EmpUser empUser, HttpServletRequest request, HttpServletResponse response) {
        // Paging and sorting parameters are read from the request.
        Page<User> page = new Page<>(request, response);
        User user = new User();
        user.setStatus("0");
        // Keeps only users with status "0", leaves out the built-in admin and system accounts, and
        // requires user_type to be none or employee inside one bracket; the trailing numbers keep
        // the two conditions on the same column as separate entries.
        user.getSqlMap().getWhere().and("user_code", QueryType.NE, "admin", 1)
                                   .and("user_code", QueryType.NE, "system", 2)
                                   .andBracket("user_type", QueryType.EQ, "none", 1)
                                   .or("user_type", QueryType.EQ, "employee", 2)
                                   .endBracket();
        String loginCode = empUser.getLoginCode();
        user.setLoginCode(loginCode);
        // A lone underscore is escaped with a backslash so it is matched as a literal character
        // rather than as the SQL LIKE single-character wildcard.
        if("_".equals(loginCode)){
            user.setLoginCode("\\_");
        }
        page.setOrderBy("loginCode");
        page = userService.findPage(page, user);
        List<User> list = page.getList();
        // For each user on the page, the office names from its data scope are joined with " \ ";
        // for example, codes [A, B] give "NameA \ NameB", which is stored in extend S1 for the
        // grid.
        for(User u:list){
            StringBuilder officeAuth = new StringBuilder();
            if(u != null){
                List<String> officeCodes = userDataScopeService.getOfficeCodeByUserCode(u.getUserCode());
                for(int i=0;i<officeCodes.size();i++){
                    if(i>0){
                        officeAuth.append(" \\ ");
                    }
                    System.err.println(officeCodes);
                    Office office = officeService.get(officeCodes.get(i));
                    officeAuth.append(office.getOfficeName());
                }
                Extend extend = new Extend();
                extend.setExtendS1(officeAuth.toString());
                u.setExtend(extend);
            }

        }

        page.setList(list);
        return page;
    }

    /**
     * 保存页面
     */
    @RequiresPermissions("sys:admin:edit")
    @RequestMapping(value = "form")
    public String form(EmpUser empUser, Model model){
        //获取所有部门
        Office office = new Office();
        office.setParentCode(topOffice);
        List<Office> officeList = officeService.findList(office);

        //管理部门
        List<String> officeIdIn = new ArrayList<>();
        //查询用户信息
        User user = userService.get(empUser.getUserCode());
        // Only an existing user gets its managed offices; each code is wrapped in single quotes,
        // so 0001 becomes '0001', and the view receives quoted literals.
        if(user != null){
            List<String> officeIdList = userDataScopeService.getOfficeCodeByUserCode(empUser.getUserCode());
            officeIdList.forEach(o -> {
                officeIdIn.add("'" + o + "'");
            });
        }
        // For a new record the user is null, so the view gets a null admin and an empty officeIdIn
        // list.
        model.addAttribute("admin", user);
        model.addAttribute("officeList", officeList);
        model.addAttribute("officeIdIn", officeIdIn);
        //查询已管理部门
        String mgrOfficeCode = officeIdIn.size() > 0 ? officeIdIn.get(0).replaceAll("'", "") : "";
        model.addAttribute("mgrOffice", StringUtils.isNotEmpty(mgrOfficeCode) ? officeService.get(mgrOfficeCode) : null);
        return "modules/sys/admin/form";
    }

    /**
     * 保存管理组织账号
     */
    @RequiresPermissions("sys:admin:edit")
    @PostMapping(value = "save")
    @ResponseBody
    public String save(EmpUser empUser, String officeIds){
        //查询用户信息
        User findUser = UserUtils.get(empUser.getUserCode());
        // The user must already exist; save only rewrites its office authority.
        if(findUser == null){
            return renderResult("false", "找不到用户");
        }
        List<String> listId = null;
        // A comma-separated list such as "a,b" becomes [a, b]; a missing parameter passes null on
        // to updateOfficeAuth.
        if(officeIds != null) {
            listId = Arrays.asList(officeIds.split(","));
        }
        adminService.updateOfficeAuth(findUser.getUserCode(), listId);
        return renderResult("true", "保存成功");
    }

    /**
     * 永久删除
     *
     */
    @RequiresPermissions("sys:admin:edit")
    @PostMapping(value = "delete")
    @ResponseBody
    public String delete(EmpUser empUser){
        // The user code goes straight to AdminService with no existence check here, and success is
        // always reported.
        adminService.delete(empUser.getUserCode());
        return renderResult("true", "删除成功");
    }

    /**
     * 获取部门对应的门禁机信息
     * @param officeCodes
     * @return List<Device>
     */
    @RequiresPermissions("user")
    @RequestMapping(value = "query-devices-by-offices")
    @ResponseBody
    public List<Device> queryDevicesByOffices(String[] officeCodes, String userCode){
        //如果是员工管理员
        if(StringUtils.isNotEmpty(userCode) && BusinessUtils.isSecAdmin(userCode)){
            // A secondary admin who is named by a non-empty userCode gets only the devices of the
            // given offices; every other caller gets all devices of type gate, and officeCodes is
            // ignored.
            return deviceService.getDevicesByOfficeCodes(officeCodes);
        }
        Device d = new Device();
        d.setDeviceType("gate");
        return deviceService.findList(d);
    }

    /**
     * Creates an admin in a fixed order: check the captcha, check that the login code is unused,
     * create the account, write data-scope rows, set the corp, and finally set the user type by
     * login code.
     */
    @RequiresPermissions("sys:admin:edit")
    @RequestMapping(value = "new-admin")
    @ResponseBody
    public String newAdmin(HttpServletRequest request,
                           String loginCode,
                           String password,
                           String userType,
                           String officeCode,
                           @RequestParam(required = true, defaultValue = "") String validCode){
        //验证码
        boolean isCorrect = ValidCodeUtils.validate(request, validCode);
        // The captcha is checked before the uniqueness lookup, so a wrong code fails even when the
        // name is taken.
        if(!isCorrect){
            return renderResult("false", "验证码不正确");
        }
        if(UserUtils.getByLoginCode(loginCode) != null){
            return renderResult("false", "该用户名已被使用");
        }
        //1. 创建用户		2. 更新用户信息
        User user = adminService.createAdminAccount(loginCode, password, userType);
        System.err.println("create admin account");
        //3. 用户数据权限设置
        UserDataScope topOfficeScope = new UserDataScope();
        // The top-office scope row is built in both branches, so every new admin ends up with a
        // row for topOffice.
        topOfficeScope.setUserCode(user.getUserCode());
        topOfficeScope.setCtrlType("Office");
        topOfficeScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
        topOfficeScope.setCtrlData(topOffice);
        //可特定管理部门
        if(officeCode != null){
            List<UserDataScope> userDataScopes = new ArrayList<>();
            UserDataScope userDataScope = new UserDataScope();
            userDataScope.setUserCode(user.getUserCode());
            userDataScope.setCtrlType("Office");
            userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
            userDataScope.setCtrlData(officeCode);
            userDataScopes.add(userDataScope);
            //4. 用户所在公司
            Office office = officeService.get(officeCode);
            userDataScopes.add(topOfficeScope);
            // A user holding the corpAdmin role gets corp name "全部" with code "0"; otherwise the
            // corp is the chosen office's name and code.
            if(RoleUtils.hasUserRole(user.getUserCode(), "corpAdmin")){
                userDao.updateUserCorp("全部", "0", user.getUserCode());
            }else {
                userDao.updateUserCorp(office.getOfficeName(), officeCode, user.getUserCode());
            }
            userDataScopeDao.insertBatch(userDataScopes);
        }else {		//默认管理全部部门
            //只添加顶级部门权限
            userDataScopeDao.insert(topOfficeScope);
        }
        //5. 设定用户类型
        userDao.updateUserType(userType, loginCode);
        return renderResult("true", "添加管理员成功");
    }

    /**
     * 重置用户密码
     */
    @RequiresPermissions("sys:admin:edit")
    @PostMapping(value = "reset-pwd")
    @ResponseBody
    public String resetPwd(@RequestParam("userCode") String userCode) {

        // Both an empty userCode and a false result from resetPassword end in the same failure
        // message.
        if (StringUtils.isNotEmpty(userCode)) {
            Boolean res = adminService.resetPassword(userCode);
            if (res) {
                return renderResult("true", "重置密码成功");
            }
        }
        return renderResult("false", "重置密码失败");
    }


}
