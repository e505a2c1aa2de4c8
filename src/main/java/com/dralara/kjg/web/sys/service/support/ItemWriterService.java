/*
 * Spring Batch writer that only logs the processed results, one info line per item in the chunk,
 * using each item's toString.
 */
package com.dralara.kjg.web.sys.service.support;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Service;

/**
 * 批处理写出：记录每个员工人脸特征重新提取的结果
 */
@Service
public class ItemWriterService implements ItemWriter<Object> {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void write(List<? extends Object> items) {
        for (Object item : items) {
            logger.info("Re-extract face feature: " + item);
        }
    }
}
