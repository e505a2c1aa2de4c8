/*
 * Spring Batch item writer that only logs the employee id of each item in the chunk and saves
 * nothing.
 */
package com.dralara.kjg.web.sys.service.support;

import com.dralara.kjg.web.sys.entity.AuthMapping;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Service;

@Service
public class AuthMappingItemWriterService implements ItemWriter<AuthMapping> {
    private Logger logger = LoggerFactory.getLogger(this.getClass());


    @Override
    public void write(List<? extends AuthMapping> ams) throws Exception {
        // An empty chunk produces no log lines.
        for (AuthMapping authMapping : ams) {
            logger.info("Writing data: " + authMapping.getEmpId());

        }
    }
}
