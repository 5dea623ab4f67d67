package com.ibm.bamoe.rbac.dataindex.quarkus;

import com.ibm.bamoe.rbac.dataindex.graphql.SecuredGraphQLSchemaManager;
import com.ibm.bamoe.rbac.dataindex.service.GraphQLPermissionService;

import graphql.schema.GraphQLScalarType;

import io.quarkus.arc.Unremovable;

import jakarta.annotation.Priority;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Alternative;
import jakarta.inject.Inject;

import org.kie.kogito.auth.IdentityProvider;
import org.kie.kogito.index.api.KogitoRuntimeClient;
import org.kie.kogito.index.storage.DataIndexStorageService;

/**
 * Quarkus CDI bean that registers the secured GraphQL schema manager as an alternative.
 *
 * <p>It is selected via @Priority(2000); @Unremovable prevents Arc from removing it as unused.</p>
 */
@ApplicationScoped
@Alternative
@Priority(2000)
@Unremovable
public class QuarkusSecuredGraphQLSchemaManager extends SecuredGraphQLSchemaManager {

    /**
     * All dependencies are resolved by CDI; the permission service is whichever
     * GraphQLPermissionService bean the container provides.
     */
    @Inject
    public QuarkusSecuredGraphQLSchemaManager(
            DataIndexStorageService cacheService,
            GraphQLScalarType dateTimeScalarType,
            KogitoRuntimeClient dataIndexApiExecutor,
            GraphQLPermissionService permissionService,
            IdentityProvider identityProvider) {
        // Arguments are forwarded unchanged and in the order the superclass constructor expects.
        super(cacheService, dateTimeScalarType, dataIndexApiExecutor, permissionService, identityProvider);
    }
}
