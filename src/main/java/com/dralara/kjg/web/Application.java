/*
 * Starts the Spring application with component scanning over two base package trees and with
 * async, scheduling and batch processing enabled. It also defines shared infrastructure beans: a
 * response-code map, an outbound RestTemplate routed through BusinessLoggerInterceptor, a
 * body-reading filter for API paths, a background thread pool, a scheduler and multipart size
 * limits. main covers jar launches and configure covers deployment into a servlet container, and
 * both feed the PropertiesUtils properties in as defaults. Once the context is up, run pushes
 * device data into Redis through DeviceServiceSupport.
 */
package com.dralara.kjg.web;

import com.jeesite.common.io.PropertiesUtils;
import com.dralara.kjg.web.config.BusinessLoggerInterceptor;
import com.dralara.kjg.web.sys.bean.filter.BodyReaderRequestFilter;
import com.dralara.kjg.web.sys.service.support.DeviceServiceSupport;
import com.dralara.kjg.web.utils.ResponseCodeUtil;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.servlet.MultipartConfigElement;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.configuration.annotation.EnableBatchProcessing;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.unit.DataSize;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

@EnableAsync
@EnableScheduling
@EnableBatchProcessing
@SpringBootApplication(scanBasePackages = {"com.jeesite.modules", "com.dralara.kjg.web"})
public class Application extends SpringBootServletInitializer implements CommandLineRunner {

    // Read only to log which profile is active when the response-code map bean is built.
    @Value("${spring.profiles.active}")
    private String activeProfile;
    private static final Logger log = LoggerFactory.getLogger(Application.class);

    @Autowired
    BusinessLoggerInterceptor actionTrackInterceptor;

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Autowired
    DeviceServiceSupport deviceServiceSupport;

    // 声明主要Spring容器配置类
    public static void main(String[] args) {
        // Set before the context starts so every bean created afterwards formats and parses dates
        // in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        SpringApplication application = new SpringApplication(Application.class);
        // Spring Boot gives default properties the lowest precedence, so application config files
        // and command-line arguments can override these values.
        application.setDefaultProperties(PropertiesUtils.getInstance().getProperties());
        application.run(args);
    }

    @Bean
    public Map<Integer, Map<String, String>> responseMessageMap() {
        log.info("Active {} profile", activeProfile);
        // The map is keyed by integer response code and is built by ResponseCodeUtil.
        return ResponseCodeUtil.getResponseCodeAndMsgMap();
    }

    @Bean
    public RestTemplate restTemplate() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // Reads time out after 25 seconds; the connect timeout keeps the factory default.
        requestFactory.setReadTimeout(25000);
        // Buffering keeps the response body in memory, so the interceptor can read it and the
        // caller can still read it again afterwards.
        BufferingClientHttpRequestFactory bufferingClientHttpRequestFactory = new BufferingClientHttpRequestFactory(requestFactory);
        RestTemplate restTemplate = new RestTemplate(bufferingClientHttpRequestFactory);
        // Index 0 of the default converter list holds the byte-array converter. Inserting at 1
        // places this UTF-8 string converter ahead of the default string converter, so it wins for
        // String bodies.
        restTemplate.getMessageConverters().add(1, new StringHttpMessageConverter(Charset.forName("UTF-8")));
        // Sends every call through the retrying interceptor.
        restTemplate.setInterceptors(Collections.singletonList(actionTrackInterceptor));
        // Turns 4xx and 5xx responses into exceptions once the interceptor has returned its final
        // response.
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler());
        return restTemplate;
    }

    @Bean
    public FilterRegistrationBean getFilterRegistrationBean() {
        FilterRegistrationBean registrationBean = new FilterRegistrationBean(new BodyReaderRequestFilter());
        // The body-reading filter runs for every request path under /api/.
        registrationBean.addUrlPatterns("/api/*");
        return registrationBean;
    }

    // 支持 jar 包外部运行
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // Turns off Boot's ErrorPageFilter when the application runs as a war in an external
        // container.
        setRegisterErrorPageFilter(false);
        builder.properties(PropertiesUtils.getInstance().getProperties());
        return builder.sources(Application.class);
    }

    @Bean("backExecutor")
    public ThreadPoolTaskExecutor backExecutor() {
        // Keeps 3 threads while the queue has room; a new thread is added only once 100 tasks are
        // queued, up to 50 threads. That makes 150 tasks in flight at most (50 running plus 100
        // queued), and later submissions are rejected with the default abort policy. Idle threads
        // above the core count end after 300 seconds.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("WS-MyExecutor-");
        executor.setCorePoolSize(3);
        executor.setMaxPoolSize(50);
        executor.setQueueCapacity(100);
        executor.setKeepAliveSeconds(300);
        return executor;
    }

    @Bean
    public TaskScheduler taskScheduler() {
        // Three daemon threads named schedule-pool-1, -2 and so on; as daemons they do not keep
        // the JVM alive on shutdown.
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(3, new BasicThreadFactory.Builder().namingPattern("schedule-pool-%d").daemon(true).build());
        return new ConcurrentTaskScheduler(executorService);
    }


    @Bean
    public MultipartConfigElement multipartConfigElement() {
        MultipartConfigFactory factory = new MultipartConfigFactory();
        //文件最大
        factory.setMaxFileSize(DataSize.parse("512MB"));
        //文件总限制
        factory.setMaxRequestSize(DataSize.parse("512MB"));
        // Both limits are 512MB, so a single file may take up a whole request.
        return factory.createMultipartConfig();
    }

    @Override
    public void run(String... strings) throws Exception {
        // Runs once after the context has refreshed; an exception thrown here makes startup fail.
        deviceServiceSupport.putRedisData();
    }
}
