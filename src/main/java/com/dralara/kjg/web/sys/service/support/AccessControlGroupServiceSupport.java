/*
 * Generates codes for new access-control groups and rewrites a group's links to offices and access
 * controls. getNewId derives the next code from the last group that findList returns.
 * updateOfficeAndAc replaces the group's office rows and detail rows. It then hands each access
 * control to AccessControlServiceSupport.updateOfficeAuth, so that control's office and employee
 * authorizations follow the group's office list.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.lang.NumberUtils;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.dao.AccessControlGroupDao;
import com.dralara.kjg.web.sys.dao.AccessControlGroupDetailDao;
import com.dralara.kjg.web.sys.dao.OfficeAccessControlGroupDao;
import com.dralara.kjg.web.sys.entity.AccessControlGroup;
import com.dralara.kjg.web.sys.entity.AccessControlGroupDetail;
import com.dralara.kjg.web.sys.entity.OfficeAccessControlGroup;
import com.dralara.kjg.web.sys.service.AccessControlGroupService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = false)
public class AccessControlGroupServiceSupport extends CrudService<AccessControlGroupDao, AccessControlGroup> implements AccessControlGroupService {

    /**
     * Code returned by getNewId when findList yields no groups at all.
     */
    private final String firstGroupCode = "ASG001";
    @Autowired
    private OfficeAccessControlGroupDao officeAccessControlGroupDao;
    @Autowired
    private AccessControlGroupDetailDao accessControlGroupDetailDao;

    @Autowired
    private AccessControlServiceSupport accessControlServiceSupport;

    @Override
    public String getNewId() {
        List<AccessControlGroup> accessControlGroups = this.findList(new AccessControlGroup());
        if (accessControlGroups != null && accessControlGroups.size() > 0) {
            // The last row findList returns is taken as the highest code; nothing here sorts the
            // list.
            String maxGroupCode = accessControlGroups.get(accessControlGroups.size() - 1).getGroupCode();
            // A purely numeric code is bumped as an integer, so leading zeros are lost: "007"
            // gives "8".
            if ((NumberUtils.isDigits(maxGroupCode)) && (NumberUtils.isParsable(maxGroupCode))) {
                //全部数字
                Integer newId = Integer.valueOf(maxGroupCode) + 1;
                return String.valueOf(newId);
            } else {
                // The number the code ends with goes up by one in the same width: "ASG005" gives
                // "ASG006" and "ASG009" gives "ASG010".
                String lastLetter = maxGroupCode.replaceFirst(".*?(\\d*)$", "$1");
                if ((NumberUtils.isDigits(lastLetter)) && (NumberUtils.isParsable(lastLetter))) {
                    //最后一位是数字
                    return maxGroupCode.substring(0, maxGroupCode.length() - lastLetter.length())
                            + StringUtils.leftPad(String.valueOf(Long.valueOf(lastLetter) + 1), lastLetter.length(), '0');

                } else {
                    //以字母结尾
                    lastLetter = "10000";
                    // When the code ends in a letter, no digits are captured and a fixed suffix is
                    // appended, so "ASG" gives "ASG10000".
                    return maxGroupCode + lastLetter;
                }
            }
        }
        return firstGroupCode;

    }

    /**
     * The old rows are deleted first so the loops below can insert the full new set without
     * duplicates. anyNotNull on a list only checks that the list itself is non-null, so an empty
     * list inserts nothing.
     */
    public void updateOfficeAndAc(AccessControlGroup accessControlGroup) {
        //删除原先关联
        officeAccessControlGroupDao.deleteByGroupId(accessControlGroup.getGroupCode());
        accessControlGroupDetailDao.deleteByGroupId(accessControlGroup.getGroupCode());
        List<String> officeIds = accessControlGroup.getOfficeIds();
        List<String> acIds = accessControlGroup.getAccessControlIds();
        if (ObjectUtils.anyNotNull(officeIds)) {
            officeIds.forEach(officeId -> {
                OfficeAccessControlGroup oac = new OfficeAccessControlGroup();
                oac.setGroupId(accessControlGroup.getGroupCode());
                oac.setOfficeId(officeId);
                officeAccessControlGroupDao.insert(oac);
            });
        }
        if (ObjectUtils.anyNotNull(acIds)) {
            // Each access control gets the whole office list, null included. updateOfficeAuth then
            // diffs that list against the control's current offices to grant or revoke employee
            // access.
            acIds.forEach(acId -> {
                AccessControlGroupDetail acgd = new AccessControlGroupDetail();
                acgd.setGroupCode(accessControlGroup.getGroupCode());
                acgd.setAccessControlId(acId);
                accessControlGroupDetailDao.insert(acgd);
                //刷新权限
                accessControlServiceSupport.updateOfficeAuth(acId, officeIds);
            });
        }

    }

}
