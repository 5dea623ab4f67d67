/*
 * Wraps the jobs subsystem so its migration runs only when a JobStore bean exists; otherwise
 * migrate logs at debug level and returns. The check is made once, at construction.
 */
package com.ibm.bamoe.pim.subsystem.jobs;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.jobs.sql.JobsMigrationSQLQueries;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import javax.sql.DataSource;

import org.kie.kogito.app.jobs.spi.JobStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
@Transactional
public class QuarkusJobsSubsystem extends JobsSubsystem {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuarkusJobsSubsystem.class);

	/**
	 * Fixed at construction; false with the no-argument constructor, so such instances never
	 * migrate.
	 */
	private final boolean jobStorePresent;

	QuarkusJobsSubsystem() {
		super();
		this.jobStorePresent = false;
	}

	@Inject
	public QuarkusJobsSubsystem(DataSource datasource, JobsMigrationSQLQueries sqlQueries,
			Instance<JobStore> jobStore) {
		super(datasource, sqlQueries);
		// isResolvable is true only when exactly one JobStore bean matches, so zero or ambiguous
		// matches disable migration.
		this.jobStorePresent = jobStore.isResolvable();
	}

	@Override
	public void migrate(String migrationId, MigrationPlan plan) {
		if (!jobStorePresent) {
			LOGGER.debug("[Embedded Jobs] Skipping Embedded Jobs migration - JobStore not present");
			return;
		}
		super.migrate(migrationId, plan);
	}
}
