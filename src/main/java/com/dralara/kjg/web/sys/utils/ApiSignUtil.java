/*
 * Signs text by appending the configured sys.api.KeySecrect value and returning the MD5 of the
 * result as lowercase hex.
 */
package com.dralara.kjg.web.sys.utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

@Component
public class ApiSignUtil {
    private static String KeySecrect;

    /**
     * Spring calls this instance setter to fill the static field, so apiSign sees the configured
     * value only after the component is created; before that the field is null.
     */
    @Value("${sys.api.KeySecrect}")
    public void setKeySecrect(String keySecrect) {
        KeySecrect = keySecrect;
    }

    public static String apiSign(String content) {
        String signSource = content + KeySecrect;
        // getBytes uses the platform default charset, so both sides must encode non-ASCII content
        // the same way for signatures to agree.
        return DigestUtils.md5DigestAsHex(signSource.getBytes());
    }
}
