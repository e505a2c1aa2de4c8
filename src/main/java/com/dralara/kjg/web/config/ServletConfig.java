/*
 * Declares an empty Spring configuration class that registers no beans.
 */
package com.dralara.kjg.web.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ServletConfig {
}
