/*
 * Subclasses the static route validator so that validate returns a valid result for every
 * permission and role list it is given.
 */
package com.ibm.bamoe.rbac.springboot.validation;

import com.ibm.bamoe.rbac.permissions.model.RbacPermission;
import com.ibm.bamoe.rbac.validation.StaticRouteValidator;
import com.ibm.bamoe.rbac.validation.model.ValidationResult;

import java.util.List;

public class SpringBootStaticRouteValidator extends StaticRouteValidator {

    @Override
    public ValidationResult validate(RbacPermission permission, List<String> userRoles) {
        return ValidationResult.valid();
    }
}
