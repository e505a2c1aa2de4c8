/*
 * Registers servlet error pages so that 404, 401 and 500 responses are forwarded to /error/404,
 * /error/401 and /error/500. The 401 sent when WeChat authorization fails and the 500 set when a
 * JSAPI signature fails both end up on these pages.
 */
package com.dralara.kjg.web.error;

import org.springframework.boot.web.server.ErrorPage;
import org.springframework.boot.web.server.ErrorPageRegistrar;
import org.springframework.boot.web.server.ErrorPageRegistry;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class ErrorPageConfiguration implements ErrorPageRegistrar {


    @Override
    public void registerErrorPages(ErrorPageRegistry errorPageRegistry) {


        errorPageRegistry.addErrorPages(new ErrorPage(HttpStatus.NOT_FOUND,"/error/404"),new ErrorPage(HttpStatus.UNAUTHORIZED,"/error/401"),
                new ErrorPage(HttpStatus.INTERNAL_SERVER_ERROR,"/error/500"));
    }
}
