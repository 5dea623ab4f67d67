/*
 * Checks how the permission service merges the permission sets of the roles in a list.
 */
package com.ibm.bamoe.rbac.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static com.ibm.bamoe.rbac.permissions.model.RbacPermission.JOBS_VIEW;
import static com.ibm.bamoe.rbac.permissions.model.RbacPermission.PIM_VIEW;
import static com.ibm.bamoe.rbac.permissions.model.RbacPermission.TASKS_VIEW;
import static org.assertj.core.api.Assertions.assertThat;

class RbacPermissionServiceImplTest {

    private final RbacPermissionServiceImpl service = new RbacPermissionServiceImpl(Map.of(
            "a", Set.of(TASKS_VIEW, PIM_VIEW),
            "b", Set.of(PIM_VIEW, JOBS_VIEW)));

    @Test
    void unitesThePermissionsOfAllKnownRoles() {
        // PIM_VIEW, granted by both a and b, counts once, and unknown adds nothing. A list with no
        // known role, or a null list, yields an empty result rather than an exception.
        assertThat(service.resolvePermissions(List.of("a", "b", "unknown"))).containsOnly(TASKS_VIEW, PIM_VIEW, JOBS_VIEW);
        assertThat(service.resolvePermissions(List.of("unknown"))).isEmpty();
        assertThat(service.resolvePermissions(null)).isEmpty();
    }
}
