/*
 * Row bean for an Excel export of failed photo registrations: each instance carries the photo, the
 * file name and the failure message. The ExcelField annotations give each field its column title,
 * centering and column order (sort 10, 20, 30), and all three are export-only.
 */
package com.dralara.kjg.web.sys.utils;

import com.jeesite.common.utils.excel.annotation.ExcelField;

public class FailedRegVO {

    /**
     * The photo column additionally sets imagePath = "imagePath", unlike the two text columns.
     */
    @ExcelField(title = "照片", attrName = "photo", align = ExcelField.Align.CENTER, sort = 10, type = ExcelField.Type.EXPORT,imagePath = "imagePath")
    private String photo;
    @ExcelField(title = "文件名", attrName = "fileName", align = ExcelField.Align.CENTER, sort = 20, type = ExcelField.Type.EXPORT)
    private String fileName;
    @ExcelField(title = "失败原因", attrName = "msg", align = ExcelField.Align.CENTER, sort = 30, type = ExcelField.Type.EXPORT)
    private String msg;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
