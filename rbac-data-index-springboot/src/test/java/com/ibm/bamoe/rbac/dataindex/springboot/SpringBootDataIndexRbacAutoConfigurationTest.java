/*
 * Checks that the Spring Boot auto-configuration takes GraphQL operation roles from the
 * environment, honouring property source precedence.
 */
package com.ibm.bamoe.rbac.dataindex.springboot;

import com.ibm.bamoe.rbac.dataindex.model.GraphQLPermissionDeniedException;
import com.ibm.bamoe.rbac.dataindex.service.GraphQLPermissionService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

import static com.ibm.bamoe.rbac.permissions.model.GraphQLOperation.PROCESS_INSTANCES;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SpringBootDataIndexRbacAutoConfigurationTest {

    @Test
    void aCommandLineRoleMappingOverridesTheApplicationProperties() {
        StandardEnvironment environment = new StandardEnvironment();
        // Spring resolves a property from the first source that holds it. So the map added last
        // plays the application file and the one added first plays the command line, and both set
        // the same ProcessInstances key.
        environment.getPropertySources().addLast(new MapPropertySource("application.properties",
                Map.of("bamoe.data-index.ProcessInstances.roles", "file-role")));
        environment.getPropertySources().addFirst(new MapPropertySource("commandLineArgs",
                Map.of("bamoe.data-index.ProcessInstances.roles", "cli-role")));

        GraphQLPermissionService permissions = new SpringBootDataIndexRbacAutoConfiguration(environment).graphQLPermissionService();

        // Only the command-line role passes; the file role is replaced rather than merged, so it
        // is denied.
        assertDoesNotThrow(() -> permissions.checkPermission(PROCESS_INSTANCES, List.of("cli-role")));
        assertThrows(GraphQLPermissionDeniedException.class, () -> permissions.checkPermission(PROCESS_INSTANCES, List.of("file-role")));
    }
}
