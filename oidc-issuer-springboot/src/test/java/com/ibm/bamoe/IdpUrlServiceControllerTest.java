/*
 * Starts a real host application on a free port for each case and queries the OpenID discovery
 * path over HTTP. With a JWT issuer URI configured the endpoint returns only that issuer as JSON;
 * without it the endpoint does not exist and the server answers 404.
 */
package com.ibm.bamoe;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

class IdpUrlServiceControllerTest {

    private static final String PATH = "/q/oidc/.well-known/openid-configuration";

    @Test
    void answersTheConfiguredIssuer() throws Exception {
        // try-with-resources closes the context, and with it the embedded server, once the checks
        // end.
        try (ConfigurableApplicationContext context = start("--spring.security.oauth2.resourceserver.jwt.issuer-uri=http://idp.test/realms/r")) {
            HttpResponse<String> response = get(context);
            assertThat(response.statusCode()).isEqualTo(200);
            assertThat(response.body()).isEqualTo("{\"issuer\":\"http://idp.test/realms/r\"}");
        }
    }

    @Test
    void endpointIsAbsentWithoutIssuer() throws Exception {
        try (ConfigurableApplicationContext context = start()) {
            assertThat(get(context).statusCode()).isEqualTo(404);
        }
    }

    private static ConfigurableApplicationContext start(String... args) {
        // Port 0 lets the embedded server bind any free port, so the tests never clash over a
        // fixed one.
        return new SpringApplicationBuilder(HostApplication.class).run(concat(args, "--server.port=0"));
    }

    private static String[] concat(String[] args, String extra) {
        // Copies the arguments into an array one slot longer and puts the extra argument last.
        String[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = extra;
        return all;
    }

    private static HttpResponse<String> get(ConfigurableApplicationContext context) throws Exception {
        // Reads back the port actually bound at startup, since port 0 leaves it unknown until
        // then.
        int port = ((WebServerApplicationContext) context).getWebServer().getPort();
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + PATH)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** A host with no component scan: the controller comes only from the auto-configuration imports. */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class HostApplication {
    }
}
