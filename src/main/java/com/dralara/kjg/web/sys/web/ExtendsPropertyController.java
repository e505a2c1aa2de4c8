/*
 * Manages extended property definitions attached to the employee table, with list, form, save and
 * delete handlers gated by Shiro permissions. Each query and save sets the employee table name on
 * the ExtendRela first, so the service always works against that table. For security admins, both
 * the list query and the office dropdown are limited to the office codes found in the user's
 * data-scope rows of control type "Office" with the granted permission code. Deleting removes the
 * property definition and then every stored value that points to it.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.entity.Page;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.modules.sys.dao.UserDataScopeDao;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.entity.UserDataScope;
import com.jeesite.modules.sys.service.OfficeService;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.constant.CommonConsts;
import com.dralara.kjg.web.sys.entity.ExtendRela;
import com.dralara.kjg.web.sys.entity.ExtendVal;
import com.dralara.kjg.web.sys.service.ExtendsPropertyService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "${adminPath}/sys/extends")
public class ExtendsPropertyController extends BaseController{

    /**
     * Name of the extended table; it is set on each ExtendRela before querying or saving, so the
     * client never chooses the table.
     */
    private final static String empTableName = "tf_project_emp";

    @Autowired
    private ExtendsPropertyService extendsPropertyService;

    @Autowired
    private UserDataScopeDao userDataScopeDao;

    /**
     * Runs before each handler, loading the relation by id (or a new one), and the handlers'
     * ExtendRela parameter is bound onto it.
     */
    @ModelAttribute
    public ExtendRela get(String id, boolean isNewRecord) {
        return extendsPropertyService.get(id, isNewRecord);
    }

    @Autowired
    private OfficeService officeService;

    @Value("${office.topOffice}")
    private String TOP_OFFICE;

    @Value("${office.defaultOffice}")
    private String DEFAULT_OFFICE;

    /**
     * 跳转员工扩展属性查询首页
     *
     * @param model
     * @return
     */
    @GetMapping(value = "/list")
    @RequiresPermissions("sys:property:view")
    public String index(ExtendRela extendRela, Model model) {

        model.addAttribute("extendRela", extendRela);

        return "modules/sys/properties/list";
    }

    /**
     * 查询员工扩展属性
     *
     * @param request
     * @return
     */
    @RequiresPermissions("sys:property:view")
    @RequestMapping("/find-emp-extends")
    @ResponseBody
    public Page<ExtendRela> findEmpProperty(ExtendRela extendRela, @RequestParam(required = false, defaultValue = "1") String btnType,
                                            HttpServletRequest request, HttpServletResponse response) {

        Page<ExtendRela> page = new Page<ExtendRela>(request, response);

        // The table name has to be set before findPage, so the query covers only employee
        // properties.
        extendRela.setExtendedTable(empTableName);// 员工表名称

        // The office picked in the search form is passed on as the relation id, so the office code
        // acts as the filter key.
        if(extendRela.getOffice() != null) {
            extendRela.setRelaId(extendRela.getOffice().getOfficeCode());
        }
        // btnType defaults to "1"; when it matches the query button code, paging goes back to page
        // 1, so a new search does not open on a page past its results.
        if (btnType.equals(CommonConsts.BUTTON_TYPE_QUERY.getCode())) {
            page.setPageNo(1);
        }
        String userCode = UserUtils.getUser().getUserCode();
        if(BusinessUtils.isSecAdmin(userCode)) {
            UserDataScope userDataScope = new UserDataScope();
            userDataScope.setUserCode(UserUtils.getUser().getUserCode());
            userDataScope.setCtrlType("Office");
            userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
            // Data-scope rows of control type "Office" with the granted permission give the
            // offices this admin may manage; each row's ctrlData becomes one office code, and an
            // admin with no rows gets an empty array.
            List<UserDataScope> userDataScopes = userDataScopeDao.findList(userDataScope);
            String[] officeCodes = new String[userDataScopes.size()];

            for (int i=0; i<userDataScopes.size(); i++) {
                officeCodes[i] = userDataScopes.get(i).getCtrlData();
            }
            extendRela.setOfficeCode_in(officeCodes);
        }

        page = extendsPropertyService.findPage(page, extendRela);

        return page;
    }

    /**
     * 查看，增加扩展属性表单页面
     *
     * @param extendRela
     * @param model
     * @return
     */
    @RequiresPermissions("sys:property:view")
    @RequestMapping(value = "form")
    public String form(ExtendRela extendRela, Model model) {
        // Dropdown offices are those with status "0" under the configured top office, and the
        // office code is set from the relation's relaId.
        Office office = new Office();
        office.setStatus("0");
        office.setParentCode(TOP_OFFICE);
        office.setOfficeCode(extendRela.getRelaId());
        String userCode = UserUtils.getUser().getUserCode();
        if(BusinessUtils.isSecAdmin(userCode)) {
            UserDataScope userDataScope = new UserDataScope();
            userDataScope.setUserCode(UserUtils.getUser().getUserCode());
            userDataScope.setCtrlType("Office");
            userDataScope.setCtrlPermi(BusinessConsts.AUTHORITY_HAVE.getCode());
            List<UserDataScope> userDataScopes = userDataScopeDao.findList(userDataScope);
            String[] officeCodes = new String[userDataScopes.size()];

            for (int i=0; i<userDataScopes.size(); i++) {
                officeCodes[i] = userDataScopes.get(i).getCtrlData();
            }
            // Same data-scope office list as in findEmpProperty, applied here as an IN clause so
            // security admins can pick only offices they manage.
            office.getSqlMap().getWhere().and("office_code",  QueryType.IN, officeCodes);
        }
        List<Office> officeList = officeService.findList(office);
        model.addAttribute("officeList", officeList);

        model.addAttribute("extendRela", extendRela);

        return "modules/sys/properties/form";
    }

    /**
     * 保存员工扩展属性
     *
     * @param extendRela
     * @return
     */
    @RequiresPermissions("sys:property:edit")
    @RequestMapping("/save-emp-extends")
    @ResponseBody
    public String saveEmpExtends(ExtendRela extendRela) {
        // The table name is forced before saving, so a saved property always belongs to the
        // employee table.
        if (extendRela != null) {
            extendRela.setExtendedTable(empTableName);// 员工表名称
            extendsPropertyService.save(extendRela);
        }
        return renderResult("true", "保存扩展属性成功");
    }

    /**
     * 删除扩展属性以及相关员工属性值
     *
     * @param extendRela
     * @return
     */
    @RequiresPermissions("sys:property:edit")
    @RequestMapping("/del-emp-extends")
    @ResponseBody
    public String deleteEmpExtends(ExtendRela extendRela) {
        // The definition is deleted first, then its values are removed by matching propertyId to
        // the definition's id; both calls use the same id, so the order does not change which rows
        // are removed.
        extendsPropertyService.deleteExtendRela(extendRela);
        ExtendVal extendVal = new ExtendVal();
        extendVal.setPropertyId(extendRela.getId());
        extendsPropertyService.deleteExtendVal(extendVal);

        return renderResult("true", "删除扩展属性及相关员工属性信息成功");
    }
}
