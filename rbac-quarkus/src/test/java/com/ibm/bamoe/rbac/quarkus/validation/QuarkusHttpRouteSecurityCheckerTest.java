/*
 * Checks when the checker counts an HTTP route as secured for a role, reading Quarkus path
 * permissions and policies from config. A route counts only when a permission covers its method
 * and path and its policy admits the role. Permit, a matching deny and a policy without
 * roles-allowed all leave it unsecured.
 */
package com.ibm.bamoe.rbac.quarkus.validation;

import io.smallrye.config.PropertiesConfigSource;
import io.smallrye.config.SmallRyeConfigBuilder;

import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.assertj.core.api.Assertions.assertThat;

class QuarkusHttpRouteSecurityCheckerTest {

    /**
     * The me path carries the /app/ root, while the other paths omit it. Methods are listed in
     * lower case, yet the GET cases still match. closed and closed-auth cover the same paths with
     * opposing policies, and undefined names no policy entry.
     */
    private static final Map<String, String> CONFIG = Map.ofEntries(
            Map.entry("quarkus.http.root-path", "/app/"),
            Map.entry("quarkus.http.auth.permission.me.paths", "/app/me"),
            Map.entry("quarkus.http.auth.permission.me.policy", "authenticated"),
            Map.entry("quarkus.http.auth.permission.svg.paths", "/svg/*"),
            Map.entry("quarkus.http.auth.permission.svg.methods", "get, head"),
            Map.entry("quarkus.http.auth.permission.svg.policy", "admins"),
            Map.entry("quarkus.http.auth.policy.admins.roles-allowed", "admin, ops"),
            Map.entry("quarkus.http.auth.permission.items.paths", "/items/*/detail,/any/*/x/*"),
            Map.entry("quarkus.http.auth.permission.items.policy", "everyone"),
            Map.entry("quarkus.http.auth.policy.everyone.roles-allowed", "**"),
            Map.entry("quarkus.http.auth.permission.open.paths", "/open"),
            Map.entry("quarkus.http.auth.permission.open.policy", "permit"),
            Map.entry("quarkus.http.auth.permission.closed.paths", "/closed/*"),
            Map.entry("quarkus.http.auth.permission.closed.policy", "deny"),
            Map.entry("quarkus.http.auth.permission.closed-auth.paths", "/closed/*"),
            Map.entry("quarkus.http.auth.permission.closed-auth.policy", "authenticated"),
            Map.entry("quarkus.http.auth.permission.norole.paths", "/norole"),
            Map.entry("quarkus.http.auth.permission.norole.policy", "undefined"));

    /**
     * The map is the only config source, at ordinal 500, so the checker's lookups see these
     * entries.
     */
    private final QuarkusHttpRouteSecurityChecker checker = new QuarkusHttpRouteSecurityChecker(
            new SmallRyeConfigBuilder().withSources(new PropertiesConfigSource(CONFIG, "test", 500)).build());

    @ParameterizedTest
    @CsvSource({
            "GET, /me, user, true", // root path stripped, authenticated
            "GET, /svg/processes/*, admin, true", // /* prefix, method list, role
            "GET, /svg, admin, false", // the prefix alone is not covered
            "GET, /svg/processes/*, user, false", // role not allowed
            "POST, /svg/processes/*, admin, false", // method not listed: nothing secures it
            "GET, /items/abc/detail, user, true", // * segment, roles-allowed **
            "GET, /items/abc, user, false", // segment count differs
            "GET, /any/1/x/2/3, user, true", // * segment inside a /* prefix
            "GET, /open, admin, false", // permit secures nothing
            "GET, /closed/a, admin, false", // deny beats authenticated
            "GET, /norole, admin, false", // policy without roles-allowed
            "GET, /unknown, admin, false" // no permission at all
    })
    void decidesWhetherARouteIsSecuredForARole(String method, String path, String role, boolean secured) {
        // Each case passes one role name, checked against the policy's roles-allowed list, where
        // ** lets any role through.
        assertThat(checker.isRouteSecuredForRole(method, path, role)).isEqualTo(secured);
    }
}
