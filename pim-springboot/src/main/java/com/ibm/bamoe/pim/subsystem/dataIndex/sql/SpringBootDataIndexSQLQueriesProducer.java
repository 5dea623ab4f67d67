/*
 * Provides the data-index migration query beans, chosen by database type. The user task instance
 * queries also take the task-definition CTE statement, while the node instance queries depend only
 * on the database type. Both inputs are beans defined elsewhere in the context.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.DataIndexNodeInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.DataIndexUserTaskInstanceEntityMigrationSQLQueries;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(name = "org.kie.kogito.index.jpa.springboot.storage.DataIndexSpringbootConfiguration")
public class SpringBootDataIndexSQLQueriesProducer {


    @Bean
    public DataIndexUserTaskInstanceEntityMigrationSQLQueries userTaskInstanceEntityMigrationSQLQueries(
            DataBaseType dataBaseType, TaskDefinitionCteSQLStatement cteTaskDefinition) {
        return DataIndexSubsystemSQLQueriesProducer.getUserTaskInstanceEntityMigrationSQLQueriesFromDataBaseType(
                dataBaseType, cteTaskDefinition);
    }

    @Bean
    public DataIndexNodeInstanceEntityMigrationSQLQueries nodeInstanceEntityMigrationSQLQueries(
            DataBaseType dataBaseType) {
        return DataIndexSubsystemSQLQueriesProducer.getNodeInstanceEntityMigrationFromDatabaseType(dataBaseType);
    }
}
