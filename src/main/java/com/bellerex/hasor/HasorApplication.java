/*
 * Starts the Spring Boot application, which auto-configures beans found from this package
 * downward.
 */
package com.bellerex.hasor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class HasorApplication {

	public static void main(String[] args) {
		SpringApplication.run(HasorApplication.class, args);
	}
}
