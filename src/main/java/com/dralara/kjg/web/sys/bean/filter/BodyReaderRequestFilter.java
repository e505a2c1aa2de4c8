/*
 * Servlet filter registered for every URL that, when a request's content type is exactly
 * application/json, passes a BodyReaderRequestWrapper built from that request down the filter
 * chain in its place; every other request goes on unchanged. The init and destroy hooks do
 * nothing.
 */
package com.dralara.kjg.web.sys.bean.filter;

import com.dralara.kjg.web.sys.bean.BodyReaderRequestWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * @description: 获取httpServletRequest中的body数据
 */
@Component
@WebFilter(filterName = "crownFilter", urlPatterns = {"/*"})
public class BodyReaderRequestFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException {
        // The check is an exact string match, so "application/json;charset=UTF-8" is not wrapped,
        // and a null content type just fails the equals test.
        String contentType = req.getContentType();
        BodyReaderRequestWrapper wrapper = null;

        // A non-HTTP request or response fails these casts with a ClassCastException.
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        if ("application/json".equals(contentType)) {
            wrapper = new BodyReaderRequestWrapper(request);
        }
        if (wrapper == null) {
            filterChain.doFilter(request, response);
        } else {
            // Later filters and handlers receive the wrapper in place of the original request.
            filterChain.doFilter(wrapper, response);
        }
    }

    @Override
    public void destroy() {

    }

}
