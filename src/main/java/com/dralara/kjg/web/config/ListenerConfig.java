package com.dralara.kjg.web.config;

import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.web.context.request.RequestContextListener;

@Configuration
public class ListenerConfig{
  /**
   * 解决 :
   * java.lang.IllegalStateException: No thread-bound request found:
   * Are you referring to request attributes outside of an actual web
   * 监听器
   */
  @Bean
  @Order(1000)
  public ServletListenerRegistrationBean<RequestContextListener> requestContextListener(){
      // Binds each request to its thread, so request attributes can be reached outside the Spring
      // MVC dispatch, for example in filters.
      ServletListenerRegistrationBean<RequestContextListener> srb = new ServletListenerRegistrationBean<RequestContextListener>();
      srb.setListener(new RequestContextListener());
      return srb;
  }
}
