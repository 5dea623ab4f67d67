/*
 * Builds the MigrationPreparation bean from the configured database type and data source by
 * delegating to the shared factory.
 */
package com.ibm.bamoe.pim.subsystem.context.preparation;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringBootMigrationPreparationFactory {

    /**
     * Singleton by default, so every injection point shares this single preparation instance.
     */
    @Bean
    public MigrationPreparation migrationPreparation(DataBaseType dataBaseType, DataSource dataSource) {
        return MigrationPreparationFactory.create(dataBaseType, dataSource);
    }
}
