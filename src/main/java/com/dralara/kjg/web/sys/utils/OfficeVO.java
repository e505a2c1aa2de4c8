/*
 * Holds one row of a company report exported to Excel: company name, head count and description.
 * Each field's ExcelField annotation sets the column title, centred alignment and export-only use.
 * The sort values 10, 20 and 30 put the columns in that order.
 */
package com.dralara.kjg.web.sys.utils;

import com.jeesite.common.utils.excel.annotation.ExcelField;

/**
 * 部门报表dto
 *
 */
public class OfficeVO {

    @ExcelField(title = "公司名称", attrName = "officeName", align = ExcelField.Align.CENTER, sort = 10, type = ExcelField.Type.EXPORT)
    private String officeName;

    @ExcelField(title = "公司人数", attrName = "empNum", align = ExcelField.Align.CENTER, sort = 20, type = ExcelField.Type.EXPORT)
    private Integer empNum;

    @ExcelField(title = "公司描述", attrName = "officeDesc", align = ExcelField.Align.CENTER, sort = 30, type = ExcelField.Type.EXPORT)
    private String officeDesc;

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public Integer getEmpNum() {
        return empNum;
    }

    public void setEmpNum(Integer empNum) {
        this.empNum = empNum;
    }

    public String getOfficeDesc() {
        return officeDesc;
    }

    public void setOfficeDesc(String officeDesc) {
        this.officeDesc = officeDesc;
    }
}
