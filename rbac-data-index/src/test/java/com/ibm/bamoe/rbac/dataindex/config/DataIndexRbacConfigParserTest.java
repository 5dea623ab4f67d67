/*
 * Checks which bamoe.data-index.<operation>.roles keys the parser keeps and how it cleans their
 * values.
 */
package com.ibm.bamoe.rbac.dataindex.config;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static com.ibm.bamoe.rbac.permissions.model.GraphQLOperation.JOBS;
import static com.ibm.bamoe.rbac.permissions.model.GraphQLOperation.PROCESS_INSTANCES;
import static org.assertj.core.api.Assertions.assertThat;

class DataIndexRbacConfigParserTest {

    @Test
    void keepsKnownOperationsWithRoles() {
        Map<String, String> properties = Map.of(
                "bamoe.data-index.ProcessInstances.roles", " a, ,b,a",
                "bamoe.data-index.jobs.roles", "c",
                "bamoe.data-index.Unknown.roles", "a",
                "bamoe.data-index.CountJobs.roles", " , ",
                "bamoe.data-index.UserTaskInstances.users", "a",
                "other.ProcessInstances.roles", "a");

        // ProcessInstances keeps a and b once each, and the lowercase jobs key still maps to JOBS.
        // The unknown operation, the .users suffix, the other prefix and CountJobs, whose value
        // holds only blanks, are all dropped.
        assertThat(new DataIndexRbacConfigParser().parseOperationRoles(properties))
                .containsOnly(Map.entry(PROCESS_INSTANCES, Set.of("a", "b")), Map.entry(JOBS, Set.of("c")));
    }
}
