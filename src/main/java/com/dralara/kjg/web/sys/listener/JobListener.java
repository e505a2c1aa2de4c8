/*
 * Spring Batch listener that logs each job's start with its parameters, and its end with status,
 * exit code and duration. It then logs every failure exception.
 */
package com.dralara.kjg.web.sys.listener;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.stereotype.Component;

/**
 * 批处理任务监听：记录任务的开始、结束、状态和耗时
 */
@Component
public class JobListener implements JobExecutionListener {

    private static final Logger logger = LoggerFactory.getLogger(JobListener.class);

    @Override
    public void beforeJob(JobExecution jobExecution) {
        logger.info("job [{}] execution {} start, parameters {}", jobExecution.getJobInstance().getJobName(),
                jobExecution.getId(), jobExecution.getJobParameters());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        // A missing end time falls back to now, so a job without one is measured up to the
        // present.
        long end = null == jobExecution.getEndTime() ? System.currentTimeMillis() : jobExecution.getEndTime().getTime();
        // Without a start time the duration is zero rather than an error; for example, a start of
        // 10000 ms and an end of 12500 ms gives PT2.5S.
        long ms = null == jobExecution.getStartTime() ? 0 : end - jobExecution.getStartTime().getTime();
        logger.info("job [{}] execution {} end: {} ({}), took {}", jobExecution.getJobInstance().getJobName(),
                jobExecution.getId(), jobExecution.getStatus(), jobExecution.getExitStatus().getExitCode(),
                Duration.ofMillis(ms));
        for (Throwable t : jobExecution.getAllFailureExceptions()) {
            logger.error("job [{}] failure", jobExecution.getJobInstance().getJobName(), t);
        }
    }
}
