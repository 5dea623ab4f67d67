/*
 * Builds the Data Index subsystem for Spring Boot, creating all three entity migrations itself
 * from the data source and dialect queries and running them in the class-level transaction. Unlike
 * the Quarkus variant, migrate has no runtime presence check; the classpath condition decides
 * whether the bean exists at all.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex;

import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.JobEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.NodeInstanceEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.UserTaskInstanceEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.DataIndexNodeInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.DataIndexUserTaskInstanceEntityMigrationSQLQueries;

import java.util.Optional;

import javax.sql.DataSource;

import org.kie.kogito.usertask.UserTasks;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Active, like the Data Index SQL it consumes, only where the Data Index Spring Boot storage is on
 * the classpath.
 */
@Component
@Transactional
@ConditionalOnClass(name = "org.kie.kogito.index.jpa.springboot.storage.DataIndexSpringbootConfiguration")
public class SpringBootDataIndexSubsystem extends DataIndexSubsystem {

    @Autowired
    public SpringBootDataIndexSubsystem(DataSource dataSource, Optional<UserTasks> userTasks,
            DataIndexUserTaskInstanceEntityMigrationSQLQueries userTaskQueries, DataIndexNodeInstanceEntityMigrationSQLQueries nodeInstanceQueries) {
        // An absent UserTasks bean reaches the task migration as null, which makes it skip, and
        // the job migration needs only the data source. The order passed is the run order: tasks,
        // nodes, jobs.
        super(new UserTaskInstanceEntityMigration(dataSource, userTasks.orElse(null), userTaskQueries),
                new NodeInstanceEntityMigration(dataSource, nodeInstanceQueries), new JobEntityMigration(dataSource));
    }
}
