/*
 * Starts the auto-configuration in a throwaway web context and checks two things: when the
 * console's beans load, and the model the console page gets.
 */
package com.ibm.bamoe.spring.boot.webconsole;

import com.ibm.bamoe.spring.boot.webconsole.controller.WebConsoleController;
import com.ibm.bamoe.spring.boot.webconsole.controller.forms.FormsService;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.ui.ExtendedModelMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WebConsoleAutoConfigurationTest {

    private final WebApplicationContextRunner runner = new WebApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, WebConsoleAutoConfiguration.class));

    @ParameterizedTest
    @CsvSource({ "dev, true, true", "development, true, true", "dev, false, false", "dev, , false", "prod, true, false", ", true, false" })
    void loadsOnlyWithTheDevProfileAndThePropertyOn(String profile, String enabled, boolean loaded) {
        // A blank CSV cell arrives as null, so an absent profile becomes an empty value. An absent
        // flag is replaced by the dummy "unused=", which leaves bamoe.web-console.enabled unset;
        // the cases show that "dev" and "development" both count and an unset flag means off.
        runner.withPropertyValues("spring.profiles.active=" + (profile == null ? "" : profile),
                        enabled == null ? "unused=" : "bamoe.web-console.enabled=" + enabled)
                .run(context -> {
                    assertEquals(loaded ? 1 : 0, context.getBeansOfType(FormsService.class).size());
                    assertEquals(loaded ? 1 : 0, context.getBeansOfType(WebConsoleController.class).size());
                });
    }

    @ParameterizedTest
    @CsvSource({
            "'', '', /dev/standalone.js, http://localhost:8080/graphql",
            "/, http://di:8180, /dev/standalone.js, http://di:8180/graphql",
            "/app, '', /app/dev/standalone.js, http://localhost:8080/graphql" })
    void modelHasScriptPathUnderContextPathAndDataIndexUrl(String contextPath, String dataIndexUrl, String scriptPath, String graphqlUrl) {
        runner.withPropertyValues("spring.profiles.active=dev", "bamoe.web-console.enabled=true",
                        "server.servlet.context-path=" + contextPath, "kogito.data-index.url=" + dataIndexUrl)
                .run(context -> {
                    var model = new ExtendedModelMap();
                    // The handler returns the view name and fills the model it is given.
                    assertEquals("bamoeSpringBootWebConsole", context.getBean(WebConsoleController.class).devWebConsole(model));
                    assertEquals(scriptPath, model.get("jsEntrypointPath"));
                    assertEquals(graphqlUrl, model.get("dataIndexUrl"));
                });
    }
}
