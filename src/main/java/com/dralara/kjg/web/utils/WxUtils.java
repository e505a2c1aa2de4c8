/*
 * Sends plain-text customer-service messages through the injected WxMpService to the WeChat openid
 * of one user or of each user in a list.
 */
package com.dralara.kjg.web.utils;

import com.jeesite.modules.sys.entity.User;

import java.util.List;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.kefu.WxMpKefuMessage;

public class WxUtils {

    private final WxMpService wxService;
    public boolean sendMsg(List<User> userList, String content) throws WxErrorException {
        boolean flag = true;
        // Users without an openid are skipped silently. The returned flag reflects only the last
        // message actually sent, an empty list returns true, and an exception from one send stops
        // delivery to the remaining users.
        for(int i = 0;i < userList.size();i++){
            User tmp = userList.get(i);
            if(null != tmp.getWxOpenid()){
                WxMpKefuMessage wxMpKefuMessage = WxMpKefuMessage
                        .TEXT().toUser(tmp.getWxOpenid()).content(content).build();
                flag = wxService.getKefuService().sendKefuMessage(wxMpKefuMessage);
            }
        }
        return flag;
    }
    public boolean sendMsg(User user, String content) throws WxErrorException {
        if(null != user.getWxOpenid()){
            WxMpKefuMessage wxMpKefuMessage = WxMpKefuMessage
                    .TEXT().toUser(user.getWxOpenid()).content(content).build();
            return wxService.getKefuService().sendKefuMessage(wxMpKefuMessage);
        }
        // Unlike the list variant, a missing openid here is reported as an exception rather than
        // being skipped.
        throw new WxErrorException("openid not found");
    }

    public WxUtils(final WxMpService wxService) {
        this.wxService = wxService;
    }
}
