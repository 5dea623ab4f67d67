/*
 * Sets up HTTP basic authentication for the example from configuration. One bean builds a filter
 * chain that demands a login only on /me and /graphql. The other binds a user-to-password map and
 * a user-to-roles map and registers an in-memory user for each password entry. Users therefore
 * exist only if they have a password, and their roles come from the second map.
 */
package org.acme;

import java.util.Map;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.util.StringUtils;

/**
 * Basic-auth users and roles of the example (RBAC): {@code example.security.users.<name>=<password>} and
 * {@code example.security.roles.<name>=role1,role2}. Only the RBAC endpoints need a user; every other
 * endpoint stays open as before.
 */
@Configuration
public class RbacSecurityConfiguration {

    @Bean
    public SecurityFilterChain rbacSecurityFilterChain(HttpSecurity http) throws Exception {
        // CSRF is off so that POSTs to the open process endpoints, and basic-auth POSTs to
        // /graphql, are not refused for lacking a token.
        return http.csrf(csrf -> csrf.disable())
                .authorizeHttpRequests(requests -> requests.requestMatchers("/me", "/graphql").authenticated()
                        .anyRequest().permitAll())
                .httpBasic(Customizer.withDefaults())
                .build();
    }

    @Bean
    public InMemoryUserDetailsManager rbacUsers(Environment environment) {
        Binder binder = Binder.get(environment);
        // An absent property tree gives an empty map; then no user exists, and every call to /me
        // or /graphql fails authentication.
        Map<String, String> passwords = binder.bind("example.security.users", Bindable.mapOf(String.class, String.class))
                .orElse(Map.of());
        // A user missing from this map gets null from roles.get, which
        // commaDelimitedListToStringArray turns into no authorities. "admin,user" becomes two
        // authorities.
        Map<String, String> roles = binder.bind("example.security.roles", Bindable.mapOf(String.class, String.class))
                .orElse(Map.of());
        // The "{noop}" prefix has the default delegating encoder compare stored passwords as plain
        // text.
        InMemoryUserDetailsManager users = new InMemoryUserDetailsManager();
        // roles become plain authorities, which Kogito's identity provider reports as the user's roles
        passwords.forEach((name, password) -> users.createUser(User.withUsername(name)
                .password("{noop}" + password)
                .authorities(StringUtils.commaDelimitedListToStringArray(roles.get(name)))
                .build()));
        return users;
    }
}
