// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.web;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.SavedRequest;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

import com.jeesite.common.shiro.authc.FormToken;
import com.jeesite.modules.sys.utils.UserUtils;
import com.jeesite.modules.sys.utils.ValidCodeUtils;

/**
 * The admin console's sign-in page (fields username, password), sign-out, the index page linking
 * the admin pages, and the captcha image whose text ValidCodeUtils checks.
 */
@Controller
@RequestMapping("${adminPath}")
public class LoginController {

	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	@Value("${adminPath}")
	private String adminPath;

	@GetMapping("login")
	public String loginForm() {
		if (SecurityUtils.getSubject().isAuthenticated()) {
			return "redirect:" + adminPath + "/index";
		}
		return "modules/sys/sysLogin";
	}

	/** Signs in; back to the page asked for before (a GET), else to the index; on failure the form with a message. */
	@PostMapping("login")
	public String login(String username, String password, HttpServletRequest request, Model model) {
		Subject subject = SecurityUtils.getSubject();
		try {
			subject.login(new FormToken(StringUtils.trimToEmpty(username), StringUtils.defaultString(password).toCharArray(),
					false, request.getRemoteHost()));
		} catch (AuthenticationException e) {
			model.addAttribute("username", username);
			model.addAttribute("message", StringUtils.defaultIfBlank(StringUtils.removeStart(e.getMessage(), "msg:"), "登录失败"));
			return "modules/sys/sysLogin";
		}
		SavedRequest saved = WebUtils.getAndClearSavedRequest(request);
		String target = adminPath + "/index";
		if (saved != null && "GET".equalsIgnoreCase(saved.getMethod())) {
			target = StringUtils.removeStart(saved.getRequestUrl(), request.getContextPath());
		}
		return "redirect:" + target;
	}

	@RequestMapping("logout")
	public String logout() {
		SecurityUtils.getSubject().logout();
		return "redirect:" + adminPath + "/login";
	}

	@GetMapping({ "", "index" })
	public String index(Model model) {
		model.addAttribute("user", UserUtils.getUser());
		return "modules/sys/sysIndex";
	}

	/** A PNG of four random characters, kept in the session for ValidCodeUtils.validate. */
	@GetMapping("validCode")
	public void validCode(HttpServletRequest request, HttpServletResponse response) throws IOException {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
		}
		request.getSession().setAttribute(ValidCodeUtils.VALID_CODE, code.toString());
		BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 36);
		g.setStroke(new BasicStroke(1.2f));
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
			g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(36), RANDOM.nextInt(100), RANDOM.nextInt(36));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
			g.drawString(String.valueOf(code.charAt(i)), 10 + i * 22, 26 + RANDOM.nextInt(6) - 3);
		}
		g.dispose();
		response.setHeader("Cache-Control", "no-store");
		response.setContentType("image/png");
		ImageIO.write(image, "png", response.getOutputStream());
	}
}
