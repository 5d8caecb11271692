/*
 * Spring configuration that turns on Hasor and its web support, and seeds the database from a
 * classpath data.sql script only when the current schema has no table named interface_info. The
 * check runs through the injected JdbcTemplate at the moment the initializer bean is created.
 */
package com.bellerex.hasor.config;

import java.io.IOException;

import javax.sql.DataSource;

import net.hasor.spring.boot.EnableHasor;
import net.hasor.spring.boot.EnableHasorWeb;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

@Configuration
@EnableHasor
@EnableHasorWeb
public class HasorConfig {
	
	@Autowired
	JdbcTemplate jdbcTemplate;
	
	@Bean
    public DataSourceInitializer dataSourceInitializer(final DataSource dataSource) throws IOException {
		// Reads the connection's current schema name, so the count below looks only in that schema
		// and ignores same-named tables in other schemas.
		String dbname = jdbcTemplate.queryForObject("select database()", String.class);
		Integer queryForObject = jdbcTemplate.queryForObject(
				"SELECT COUNT(*) \r\n" + 
				"				FROM information_schema.tables \r\n" + 
				"				WHERE table_schema = '"+dbname+"' \r\n" + 
				"				    AND table_name = 'interface_info'", Integer.class);
		// A count of zero means interface_info is absent, so the script is queued; any non-zero
		// count leaves the database as it is.
		if(queryForObject == 0) {
			ResourceDatabasePopulator resourceDatabasePopulator = new ResourceDatabasePopulator();
			ClassPathResource classPathResource = new ClassPathResource("/data.sql");
			// If data.sql is not on the classpath, the method falls through to return null, the
			// same result as when the table already exists.
			if(classPathResource.exists()) {
				resourceDatabasePopulator.addScript(classPathResource);
				DataSourceInitializer dataSourceInitializer = new DataSourceInitializer();
				dataSourceInitializer.setDataSource(dataSource);
				dataSourceInitializer.setDatabasePopulator(resourceDatabasePopulator);
				return dataSourceInitializer;
			}
		}
        return null;
    }
}
