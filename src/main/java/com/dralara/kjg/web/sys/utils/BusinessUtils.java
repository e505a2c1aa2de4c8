/*
 * Static business helpers: checking whether a user is a second-level admin, building a JSON
 * message body from a visit record, and deciding whether a device counts as online. Spring injects
 * DeviceExtDao through an instance setter into a static field, so isOnline works only after this
 * component has been created.
 */
package com.dralara.kjg.web.sys.utils;

import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.modules.sys.utils.RoleUtils;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.DeviceExtDao;
import com.dralara.kjg.web.sys.entity.DeviceExt;
import com.dralara.kjg.web.sys.entity.VisitRecords;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 工具
 */
@Component
public class BusinessUtils {

    private static DeviceExtDao deviceExtDao;

    @Autowired
    public void setDeviceExtDao(DeviceExtDao deviceExtDao) {
        BusinessUtils.deviceExtDao = deviceExtDao;
    }

    /**
     * 判断用户是否是二级管理员（排除admin与system）
     */
    public static Boolean isSecAdmin(String userCode) {
        // admin and system always yield false, even if they hold the secAdmin role; the role
        // lookup runs only for other users.
        return !BusinessConsts.LOGIN_CODE_ADMIN.getCode().equals(userCode) && !BusinessConsts.lOGIN_CODE_SYSTEM.getCode().equals(userCode) && RoleUtils.hasUserRole(userCode, "secAdmin");
    }

    /**
     * Reads the visitor, the office and the visit time from the record, so each must be non-null
     * or a NullPointerException follows.
     */
    public static String getMmsJsonString(VisitRecords vr) {
        JSONObject json = new JSONObject();
        json.put("name", vr.getVisitors().getName());
        json.put("visitDate", DateUtils.formatDate(vr.getVisitTimeCommon(), "yyyy-MM-dd HH:mm:ss"));
        json.put("address", vr.getOffice().getOfficeName());
        json.put("code", vr.getAccessCode());
        return json.toJSONString();
    }

    public static Boolean isOnline(String deviceId) {
        DeviceExt deviceExt = deviceExtDao.findByDevId(deviceId);
        // A device with no DeviceExt row is reported offline.
        if (ObjectUtils.anyNotNull(deviceExt)) {
            Date date = deviceExt.getUpdatedAt();
            // 2 * 60 * 1000 is 120000 ms; if the last update was at t, a check at t+119000 returns
            // true and one at t+121000 returns false. A null updatedAt throws here.
            Long ut = date.getTime();
            Long ct = new Date().getTime();
            // 两分钟内有更新视为在线
            if (ut + 2 * 60 * 1000 >= ct) {
                return true;
            }
        }

        return false;
    }
}
