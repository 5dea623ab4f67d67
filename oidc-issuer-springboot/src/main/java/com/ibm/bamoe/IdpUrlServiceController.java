/*
 * Publishes a one-field OpenID discovery response holding the configured JWT issuer URI, and the
 * bean is created only when that property is set.
 */
package com.ibm.bamoe;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/*
Rest service to return the OIDC issuer-uri url
*/
@RestController
@RequestMapping("/q/oidc/.well-known")
@ConditionalOnProperty(name="spring.security.oauth2.resourceserver.jwt.issuer-uri")
public class IdpUrlServiceController {
    @Value("${spring.security.oauth2.resourceserver.jwt.issuer-uri}")
    private String idpUrl;

    @GetMapping(value = "/openid-configuration")
    public Map<String, String> getOpenIdConfiguration() {
        // Map.of builds an immutable one-entry map, which is returned as JSON such as {"issuer":
        // "<issuer-uri>"}.
        return Map.of("issuer", idpUrl);
    }
}
