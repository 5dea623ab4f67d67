/*
 * Spring binding of AbstractStartupMigrationRunner, active only when migrate-on-start is enabled,
 * which supplies the plans directory, the plan loader, the batch validator and the spec executor.
 */
package com.ibm.bamoe.pim.autostart.migration;

import com.ibm.bamoe.pim.autostart.validation.BatchSpecValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "bamoe.pim.migrate-on-start.enabled", havingValue = "true")
public class SpringBootStartupMigrationRunner extends AbstractStartupMigrationRunner {

    @Autowired
    public SpringBootStartupMigrationRunner(
            @Value("${bamoe.pim.migrate-on-start.plans-path:/opt/pim/plans}") String plansPath,
            PlanSpecLoader planLoader,
            BatchSpecValidator batchValidator,
            StartupSpecExecutor specExecutor) {
        super(plansPath, planLoader, batchValidator, specExecutor);
    }
}
