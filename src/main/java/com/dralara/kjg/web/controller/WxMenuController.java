/*
 * Manages the custom menu of a WeChat official account over HTTP. Each endpoint reads the app id
 * from the base controller, switches the shared WxMpService to that account and forwards the call
 * to its menu service. The menu service's result is returned directly as the response body. The
 * sample endpoint instead builds its menu from the first configured account's URL.
 */
package com.dralara.kjg.web.controller;

import com.dralara.kjg.web.config.WxMpProperties;

import java.net.MalformedURLException;

import lombok.AllArgsConstructor;
import me.chanjar.weixin.common.bean.menu.WxMenu;
import me.chanjar.weixin.common.bean.menu.WxMenuButton;
import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.menu.WxMpGetSelfMenuInfoResult;
import me.chanjar.weixin.mp.bean.menu.WxMpMenu;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/wx/menu")
@AllArgsConstructor
public class WxMenuController extends WxBaseController {

  private final WxMpService wxService;
  private final WxMpProperties wxMpProperties;

  @PostMapping("/create")
  public String menuCreate(@RequestBody WxMenu menu) throws WxErrorException {
    String appid = super.getAppId();
    return wxService.switchoverTo(appid).getMenuService().menuCreate(menu);
  }
  /**
   * Builds a menu with a single view button that opens the URL of the first entry in
   * wxMpProperties configs; an empty config list makes get(0) throw IndexOutOfBoundsException.
   */
  @GetMapping("/create")
  public String menuCreateSample() throws WxErrorException, MalformedURLException {
    String appid = super.getAppId();

    WxMenu menu = new WxMenu();
    WxMpProperties.MpConfig mpConfig = wxMpProperties.getConfigs().get(0);

    WxMenuButton button3 = new WxMenuButton();
    button3.setType("view");
    button3.setName("黄江购票");
    button3.setUrl(mpConfig.getUrl());
    menu.getButtons().add(button3);
    // switchover only selects the account instead of returning the service, so the menu call is
    // made on wxService in a separate step.
    wxService.switchover(appid);
    return wxService.getMenuService().menuCreate(menu);
  }

  @PostMapping("/createByJson")
  public String menuCreate(@RequestBody String json) throws WxErrorException {
    String appid = super.getAppId();
    return wxService.switchoverTo(appid).getMenuService().menuCreate(json);
  }

  @GetMapping("/delete")
  public void menuDelete() throws WxErrorException {
    String appid = super.getAppId();
    wxService.switchoverTo(appid).getMenuService().menuDelete();
  }

  @GetMapping("/delete/{menuId}")
  public void menuDelete(@PathVariable String menuId) throws WxErrorException {
    String appid = super.getAppId();
    wxService.switchoverTo(appid).getMenuService().menuDelete(menuId);
  }

  @GetMapping("/get")
  public WxMpMenu menuGet() throws WxErrorException {
    String appid = super.getAppId();
    return wxService.switchoverTo(appid).getMenuService().menuGet();
  }

  @GetMapping("/menuTryMatch/{userid}")
  public WxMenu menuTryMatch(@PathVariable String userid) throws WxErrorException {
    String appid = super.getAppId();
    return wxService.switchoverTo(appid).getMenuService().menuTryMatch(userid);
  }

  @GetMapping("/getSelfMenuInfo")
  public WxMpGetSelfMenuInfoResult getSelfMenuInfo() throws WxErrorException {
    String appid = super.getAppId();
    return wxService.switchoverTo(appid).getMenuService().getSelfMenuInfo();
  }

}
