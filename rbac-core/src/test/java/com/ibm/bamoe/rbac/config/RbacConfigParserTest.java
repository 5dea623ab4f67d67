/*
 * Checks that the role permission parser keeps only keys under bamoe.rbac.permissions. with a
 * non-empty role, and that it trims and deduplicates entries and drops blank and unknown ones.
 */
package com.ibm.bamoe.rbac.config;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static com.ibm.bamoe.rbac.permissions.model.RbacPermission.PIM_VIEW;
import static com.ibm.bamoe.rbac.permissions.model.RbacPermission.TASKS_VIEW;
import static org.assertj.core.api.Assertions.assertThat;

class RbacConfigParserTest {

    @Test
    void keepsPrefixedRolesWithTheirKnownPermissions() {
        Map<String, String> properties = Map.of(
                "bamoe.rbac.permissions.admin", " tasks:view, ,pim:view,tasks:view,bogus",
                "bamoe.rbac.permissions.", "tasks:view",
                "other.permissions.admin", "pim:view",
                "bamoe.rbac.permissions.nothing", " , bogus");

        // admin's five entries reduce to two permissions, and nothing keeps its role with an empty
        // set rather than being dropped.
        assertThat(new RbacConfigParser().parseRolePermissions(properties))
                .containsOnly(Map.entry("admin", Set.of(TASKS_VIEW, PIM_VIEW)), Map.entry("nothing", Set.of()));
    }
}
