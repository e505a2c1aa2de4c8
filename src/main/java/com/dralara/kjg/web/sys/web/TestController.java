/*
 * Standalone main that prints the length of a fixed six-element array twice. The stream between
 * the prints discards each isNotEmpty result, so both lines print 6.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.lang.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Controller;

@Controller
public class TestController {


    public static void main(String[] args) {

        String[] adds = {"", "202", "", "222", "434", ""};
        List<String> strList = new ArrayList<>();
        System.err.println(adds.length);
        Arrays.stream(adds).forEach(s -> StringUtils.isNotEmpty(s));
        System.err.println(adds.length);

    }


}
