/*
 * Spring configuration that component-scans the whole com.ibm.bamoe.pim package tree and registers
 * entity classes from the persistence model package.
 */
package com.ibm.bamoe.pim;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(value = "com.ibm.bamoe.pim")
@EntityScan(basePackages = "com.ibm.bamoe.pim.persistence.model")
public class SpringBootEntryPoint {

}
