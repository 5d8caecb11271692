/*
 * Hasor module, also a Spring component, that limits which Dataway operations are allowed and
 * connects Hasor's JDBC support to Spring's data source. The level comes from the configitem.hasor
 * property, defaulting to execute. loadModule maps that level to one fixed group of authorization
 * codes and binds a listener that answers each authorization check against that group. It then
 * installs the JDBC module at full level over the injected DataSource.
 */
package com.bellerex.hasor.module;

import java.util.Set;

import javax.sql.DataSource;

import net.hasor.core.ApiBinder;
import net.hasor.core.DimModule;
import net.hasor.dataway.authorization.AuthorizationType;
import net.hasor.dataway.spi.AuthorizationChainSpi;
import net.hasor.db.JdbcModule;
import net.hasor.db.Level;
import net.hasor.spring.SpringModule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@DimModule
@Component
public class DataSourceModule implements SpringModule {
	
	/**
	 * Compared case-sensitively with execute, readonly and full; any other value binds no
	 * authorization listener, but the JDBC module is still installed.
	 */
	@Value("${configitem.hasor:execute}")
    private String permissions;
	
    @Autowired
    private DataSource dataSource = null;

    @Override
    public void loadModule(ApiBinder apiBinder) throws Throwable {
    	// bind the authorization check matching the configured permission level
    	if(permissions.equals("execute")) {
    		// execute
    		Set<String> execute = AuthorizationType.Group_Execute.toCodeSet();
    		// The listener ignores apiInfo and defaultCheck, so its answer is only what
    		// checkType.testAuthorization returns for this group's code set.
    		apiBinder.bindSpiListener(AuthorizationChainSpi.class, (AuthorizationChainSpi) (checkType, apiInfo, defaultCheck) -> {
    			return checkType.testAuthorization(execute);
    		});
    	} else if(permissions.equals("readonly")) {
    		// readonly
    		Set<String> readOnly = AuthorizationType.Group_ReadOnly.toCodeSet();
    		apiBinder.bindSpiListener(AuthorizationChainSpi.class, (AuthorizationChainSpi) (checkType, apiInfo, defaultCheck) -> {
    			return checkType.testAuthorization(readOnly);
    		});
    	} else if(permissions.equals("full")) {
    		// full
    		Set<String> full = AuthorizationType.Group_Full.toCodeSet();
    		apiBinder.bindSpiListener(AuthorizationChainSpi.class, (AuthorizationChainSpi) (checkType, apiInfo, defaultCheck) -> {
    			return checkType.testAuthorization(full);
    		});
    	}
        // Runs whichever branch matched, passing along the DataSource field that Spring injected.
        apiBinder.installModule(new JdbcModule(Level.Full, this.dataSource));
    }
}
