/*
 * Defines the Spring Batch job and steps. singleStepJob runs itemReaderFromDBJobStep with
 * JobListener attached. That step pages distinct employee ids out of tf_project_auth_mapping as
 * AuthMapping items, then sends them through the auth-mapping processor and writer in chunks of
 * two. uppercaseStep is a separate step bean built from the generic reader, processor and writer
 * services, one item per chunk. The reader is step-scoped, so the update-mode settings are read
 * again each time the step starts, not once at startup.
 */
package com.dralara.kjg.web.config;

import com.jeesite.common.config.Global;
import com.dralara.kjg.web.sys.entity.AuthMapping;
import com.dralara.kjg.web.sys.listener.JobListener;
import com.dralara.kjg.web.sys.service.support.AuthMappingItemProcessorService;
import com.dralara.kjg.web.sys.service.support.AuthMappingItemWriterService;
import com.dralara.kjg.web.sys.service.support.ItemProcessorService;
import com.dralara.kjg.web.sys.service.support.ItemReaderService;
import com.dralara.kjg.web.sys.service.support.ItemWriterService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.DataSource;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.Order;
import org.springframework.batch.item.database.support.MySqlPagingQueryProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.RowMapper;

@Configuration
public class BatchConfig {

    @Autowired
    private JobBuilderFactory jobBuilderFactory;

    @Autowired
    private StepBuilderFactory stepBuilderFactory;

    @Autowired
    private ItemReaderService itemReaderService;

    @Autowired
    private ItemProcessorService itemProcessorService;

    @Autowired
    private AuthMappingItemProcessorService authMappingItemProcessorService;

    @Autowired
    private ItemWriterService itemWriterService;

    @Autowired
    private AuthMappingItemWriterService authMappingItemWriterService;

    @Autowired
    private JobListener jobListener;

    @Autowired
    private DataSource dataSource;

    @Bean
    public Job singleStepJob() {
        // listener() returns the injected JobListener, so the job reports to that same instance.
        return jobBuilderFactory.get("singleStepJob")
                .listener(listener())
                .start(itemReaderFromDBJobStep())
                .build();
    }

    @Bean
    public Step uppercaseStep() {
        // With a chunk of one, every item is read, processed and written in its own transaction.
        return stepBuilderFactory.get("uppercaseStep")
                .chunk(1)
                .reader(itemReaderService)
                .processor(itemProcessorService)
                .writer(itemWriterService)
                .build();
    }

    @Bean
    public Step itemReaderFromDBJobStep() {
        // Two items are read and processed, then written together in one transaction; for example,
        // five ids reach the writer as batches of 2, 2 and 1.
        return stepBuilderFactory.get("itemReaderFromDBJobStep-01")
                .<AuthMapping, AuthMapping>chunk(2)
                .reader(itemReaderFromDB())
                .processor(authMappingItemProcessorService)
                .writer(authMappingItemWriterService)
                .build();
    }


    // 读取DB
    @Bean
    @StepScope
    public JdbcPagingItemReader<AuthMapping> itemReaderFromDB() {
        // 实例化一个JdbcPagingItemReader对象
        JdbcPagingItemReader<AuthMapping> jdbcPagingItemReader = new JdbcPagingItemReader<>();
        // 设置数据源
        jdbcPagingItemReader.setDataSource(dataSource);
        // 设置每次批量读取的数量
        jdbcPagingItemReader.setFetchSize(2);

        // 为该“Reader”设置行映射器（rowMapper）
        jdbcPagingItemReader.setRowMapper(new RowMapper<AuthMapping>() {
            @Override
            public AuthMapping mapRow(ResultSet resultSet, int rowNum) throws SQLException {
                // 将数据库中的数据跟实体类一一做映射
                AuthMapping authMapping = new AuthMapping();
                // Column 1 is the only selected column (distinct emp_id), so empId is the only
                // field filled in.
                authMapping.setEmpId(resultSet.getString(1));
                return authMapping;
            }
        });


        //更新模式，为 true 时只同步指定的员工
        String flag = Global.getConfig("face.modeUpdate");
        //需要更新同步的员工编号
        String emps = Global.getConfig("face.modeUpdEmps");
        System.err.println(flag);
        System.err.println(emps);
        // The provider strips a leading SELECT, FROM or WHERE keyword from each clause, so the
        // from clause below works with its keyword included.
        String select = "distinct emp_id ";
        String where = "has_auth=1 and updated_at>0";
        String from = "from tf_project_auth_mapping";

        // Only the exact string "true" enables update mode. In that case emps is pasted into the
        // SQL as written; for example "1001,1002" gives "has_auth=1 and updated_at>0 and emp_id in
        // (1001,1002)".
        if(flag.equals("true")) {
            where = where + " and emp_id in (" + emps +")";
        }

        // 设置分页且具有排序字段的语句提供者
        MySqlPagingQueryProvider mySqlPagingQueryProvider = new MySqlPagingQueryProvider();
        // 设置查询字段
        mySqlPagingQueryProvider.setSelectClause(select);
        //设置条件
        mySqlPagingQueryProvider.setWhereClause(where);
        //设置表
        mySqlPagingQueryProvider.setFromClause(from);
        System.err.println(mySqlPagingQueryProvider.toString());
        // Paging asks for each next page with emp_id greater than the last value seen, so the sort
        // key has to be unique, which distinct emp_id ensures. The page size stays at the reader
        // default of 10; setFetchSize above is only a JDBC hint.
        HashMap<String, Order> sort = new HashMap<>(1);
        sort.put("emp_id", Order.ASCENDING);
        mySqlPagingQueryProvider.setSortKeys(sort);
        // 设置分页查询实例
        jdbcPagingItemReader.setQueryProvider(mySqlPagingQueryProvider);
        return jdbcPagingItemReader;
    }

    /**
     * Exposes the injected JobListener as a JobExecutionListener bean.
     */
    @Bean
    public JobExecutionListener listener() {
        return jobListener;
    }
}
