// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.config;

import org.mybatis.spring.annotation.MapperScan;
import org.mybatis.spring.boot.autoconfigure.ConfigurationCustomizer;
import org.mybatis.spring.boot.autoconfigure.MybatisProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import com.jeesite.common.mybatis.annotation.MyBatisDao;
import com.jeesite.common.mybatis.spring.CrudMapperFactoryBean;

/**
 * MyBatis for the @MyBatisDao interfaces: their mapper XML under mappings/, the table prefix as
 * the configuration variable _prefix (setting jdbc.tablePrefix, default tf_), and underscore
 * columns mapped to camel-case attributes.
 */
@Configuration
@MapperScan(basePackages = { "com.dralara.kjg", "com.jeesite.modules" }, annotationClass = MyBatisDao.class,
		factoryBean = CrudMapperFactoryBean.class)
public class MyBatisConfig {

	@Bean
	public ConfigurationCustomizer crudDaoConfigurationCustomizer(Environment env, MybatisProperties properties) {
		properties.setMapperLocations(new String[] { "classpath*:mappings/**/*Dao.xml" });
		return configuration -> {
			configuration.setMapUnderscoreToCamelCase(true);
			configuration.getVariables().put("_prefix", env.getProperty("jdbc.tablePrefix", "tf_"));
		};
	}
}
