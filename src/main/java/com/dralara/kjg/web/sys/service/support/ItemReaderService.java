/*
 * Spring Batch reader for employee ids. open loads every distinct emp_id with has_auth=1 and
 * updated_at>0 from the prefixed project_auth_mapping table into an in-memory deque. read hands
 * the ids out one at a time, each wrapped in an AuthMapping, and close empties the deque. open
 * must run before read, or read finds an empty deque and ends the step at once.
 */
package com.dralara.kjg.web.sys.service.support;

import com.dralara.kjg.web.sys.entity.AuthMapping;

import java.util.ArrayDeque;
import java.util.Deque;

import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 批处理读取：每次步骤开始时取出有授权的员工（同 singleStepJob 的条件），逐个返回只含 empId 的 AuthMapping
 */
@Service
public class ItemReaderService implements ItemReader<Object>, ItemStream {

    @Value("${jdbc.tablePrefix}")
    private String tablePrefix;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private final Deque<String> empIds = new ArrayDeque<>();

    @Override
    public synchronized void open(ExecutionContext executionContext) {
        // Clearing first keeps ids left from an earlier run out of this one.
        empIds.clear();
        empIds.addAll(jdbcTemplate.queryForList("select distinct emp_id from " + tablePrefix
                + "project_auth_mapping where has_auth=1 and updated_at>0 order by emp_id", String.class));
    }

    @Override
    public synchronized Object read() {
        // poll gives null on an empty deque, and the null returned below tells Spring Batch the
        // input is exhausted.
        String empId = empIds.poll();
        if (null == empId) {
            return null;
        }
        AuthMapping authMapping = new AuthMapping();
        authMapping.setEmpId(empId);
        return authMapping;
    }

    /**
     * No position is saved, so a restarted step reloads and rereads the whole list from open.
     */
    @Override
    public void update(ExecutionContext executionContext) {
    }

    @Override
    public synchronized void close() {
        empIds.clear();
    }
}
