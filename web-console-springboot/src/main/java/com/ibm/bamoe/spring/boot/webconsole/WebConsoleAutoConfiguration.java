/*
 * Registers the web console beans only in a web application running under the "dev" or
 * "development" profile with bamoe.web-console.enabled set to "true"; a missing property leaves it
 * off. When every condition holds, scanning this package picks up the controller and converter
 * beneath it.
 */
package com.ibm.bamoe.spring.boot.webconsole;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@ConditionalOnWebApplication
@Profile({"dev", "development"})
@ConditionalOnProperty(name = "bamoe.web-console.enabled", havingValue = "true", matchIfMissing = false)
@ComponentScan(basePackages = "com.ibm.bamoe.spring.boot.webconsole")
public class WebConsoleAutoConfiguration {
}
