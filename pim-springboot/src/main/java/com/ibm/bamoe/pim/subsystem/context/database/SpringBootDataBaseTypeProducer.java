/*
 * Exposes the database type as a Spring bean, worked out from the application's DataSource by a
 * helper lookup.
 */
package com.ibm.bamoe.pim.subsystem.context.database;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringBootDataBaseTypeProducer {

  @Bean
  public DataBaseType produceDataBaseType(DataSource dataSource) {
    return DataBaseTypeHelper.lookupDataBaseType(dataSource);
  }
}
