/*
 * Exposes the WeChat JSAPI ticket of the official account whose id the base controller's getAppId
 * returns.
 */
package com.dralara.kjg.web.controller;

import lombok.AllArgsConstructor;
import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/wx/jsapi")
@AllArgsConstructor
public class WxJsapiController extends WxBaseController {

    private final WxMpService wxService;

    @GetMapping("/getJsapiTicket")
    public String getJsapiTicket() throws WxErrorException {
        String appid = super.getAppId();
        // The signature made for the placeholder URL is discarded; getJsapiTicket(true) then
        // forces a fresh ticket instead of a cached one.
        wxService.switchoverTo(appid).createJsapiSignature("111");
        return wxService.getJsapiTicket(true);
    }
}
