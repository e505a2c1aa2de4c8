/*
 * Runs the WeChat web-authorization round trip for the front site, plus two related pages. oauth2
 * and oauth3 send the browser to the WeChat authorization URL, whose callback is access-token, and
 * oauth2 also carries redirect and type through as query parameters. access-token trades the
 * returned code for the user's openid and DES-encrypts it with the shiro.loginSubmit.secretKey
 * setting. It then appends the result as the last path segment of the next URL. The same key
 * decodes the encrypted page URL sent to config, which returns a JSAPI signature, while today
 * renders today's visit records split by whether the visitor has a car.
 */
package com.dralara.kjg.web.controller;

import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.modules.sys.service.OfficeService;
import com.dralara.kjg.web.config.RecordStatus;
import com.dralara.kjg.web.config.WxMpProperties;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.dao.VisitRecordsDao;
import com.dralara.kjg.web.sys.entity.VisitRecords;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import me.chanjar.weixin.common.api.WxConsts;
import me.chanjar.weixin.common.bean.WxJsapiSignature;
import me.chanjar.weixin.common.bean.oauth2.WxOAuth2AccessToken;
import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "${frontPath}/wx")
@AllArgsConstructor
public class WxFrontController extends WxBaseController {

    private final WxMpService wxService;

    @Autowired
    private UserExtraDao userDao;
    @Autowired
    private WxMpProperties wxMpProperties;
    @Autowired
    private VisitRecordsDao visitRecordsDao;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private OfficeService officeService;
    @Autowired
    private WxMpService wxMpService;

    /**
     * Any exception, from the code exchange through encryption to the redirect itself, ends in a
     * 401 with a message, which the registered error pages forward to /error/401.
     */
    @RequestMapping(value = "/access-token", method = RequestMethod.GET)
    public void accessToken(@RequestParam(required = true, value = "code") String code,
                                         @RequestParam(required = false, value = "redirect") String redirect,
                                         @RequestParam(required = false, value = "type") String type,
                                         HttpServletRequest request, HttpServletResponse response) throws IOException {
        WxOAuth2AccessToken wot;
        try {
            wot = wxService.getOAuth2Service().getAccessToken(code);
            //获取微信用户openid
            String openid = wot.getOpenId();
            String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
            //加密传输；访客页面的链接带 type（1 员工，2 物业），其 openid 前要加用户类型（物业 1，其他 0）；票务与绑定不带 type，原样
            String encodeStr = DesUtils.encode(StringUtils.isEmpty(type) ? openid : ("2".equals(type) ? "1" : "0") + openid, secretKey);

            // The literal text "null" is skipped too, because oauth2 concatenates a missing
            // redirect into the callback URL as that word; anything else failing isLocalRedirect
            // falls back to the ticket index page.
            if (StringUtils.isNotEmpty(redirect) && !"null".equals(redirect) && isLocalRedirect(redirect)) {
                response.sendRedirect(redirect+ "/" + encodeStr);
            } else {
                response.sendRedirect(Global.getFrontPath()+"/ticket/topIndex/" + encodeStr);

            }
        } catch (Exception e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "微信授权失败，请重新打开页面");
        }

    }

    /**
     * Accepts a redirect target only when it is a path on this site or lies under sys.baseUrl.
     * Control characters, DEL and backslashes are refused first, because browsers may treat a
     * backslash like a slash and so read a path as another host.
     */
    private static boolean isLocalRedirect(String redirect) {
        for (int i = 0; i < redirect.length(); i++) {
            char c = redirect.charAt(i);
            if (c < 0x20 || c == 0x7f || c == '\\') {
                return false;
            }
        }
        try {
            URI uri = URI.create(redirect);
            // A target with neither scheme nor authority, such as /f/visitor/form, is a local
            // path, but strings starting with // are excluded because they name a host; text that
            // URI cannot parse is not rejected here and goes on to the base URL test.
            if (uri.getScheme() == null && uri.getRawAuthority() == null && !redirect.startsWith("//")) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            // fall through to the base URL comparison
        }
        String baseUrl = Global.getConfig("sys.baseUrl");
        if (StringUtils.isEmpty(baseUrl)) {
            return false;
        }
        String prefix = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        return redirect.equals(baseUrl) || redirect.startsWith(prefix);
    }

    @RequestMapping(value = "/oauth2", method = RequestMethod.GET)
    public void oauth2(@RequestParam(required = false, value = "redirect") String redirect,
                                  @RequestParam(required = false, value = "type") String type
            , HttpServletResponse response) {
        String baseUrl = Global.getConfig("sys.baseUrl");
        // The callback is fixed as /f/wx/access-token under sys.baseUrl, and the SNSAPI_BASE scope
        // yields only the openid without a consent screen; a missing type adds no parameter.
        String url = wxService.getOAuth2Service().buildAuthorizationUrl(baseUrl+"/f/wx/access-token" +
                "?redirect=" + redirect + (StringUtils.isEmpty(type) ? "" : "&type=" + type), WxConsts.OAuth2Scope.SNSAPI_BASE, null);
        try {
            response.sendRedirect(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
            return;
    }
    @RequestMapping(value = "/oauth3", method = RequestMethod.GET)
    public void oauth3(HttpServletResponse response) {
        String baseUrl = Global.getConfig("sys.baseUrl");
        // Like oauth2 but with no redirect or type, so access-token later sends the user to the
        // ticket index with the bare encrypted openid.
        String url = wxService.getOAuth2Service().buildAuthorizationUrl(baseUrl+"/f/wx/access-token", WxConsts.OAuth2Scope.SNSAPI_BASE, null);
        try {
            response.sendRedirect(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }


    @RequestMapping("/today")
    public String today(Model model){
       // Only records in the estate-pass status from RecordStatus are loaded; each goes to hasList
       // when hasCar equals 1 and to noList otherwise, and the whole list is exposed as well.
       List<VisitRecords> list = visitRecordsDao.findListToday(RecordStatus.getRecordStatusEstatePass());
       List<VisitRecords> haslist =new ArrayList<>();
       List<VisitRecords> nolist =new ArrayList<>();
       list.forEach(v->{
           if(1==v.getHasCar()){
               haslist.add(v);
           }else{
               nolist.add(v);
           }
       });
       model.addAttribute("hasList",haslist);
        model.addAttribute("noList",nolist);
       model.addAttribute("list",list);
       return "wx/todayVisitor";
    }

    @GetMapping("/config")
    @ResponseBody
    public WxJsapiSignature config(@Param(value = "url") String url, HttpServletResponse httpResponse) throws IOException, NoSuchAlgorithmException {
        try {
            String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
            url = DesUtils.decode(url, secretKey);
            System.err.println(StringUtils.substring(url, 0, url.indexOf("?")));
            return wxMpService.createJsapiSignature(url);
        } catch (WxErrorException e) {
            e.printStackTrace();
            httpResponse.setStatus(500);
        }
        return null;
    }

}
