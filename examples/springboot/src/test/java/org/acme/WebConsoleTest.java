/*
 * Boots the application with the dev profile and the web console switched on, then drives it
 * through MockMvc without a real server. One test checks the console page's model and markup, then
 * the form endpoints: listing, filtering by name, counting, fetching one form and the error for an
 * unknown name.
 */
package org.acme;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(properties = "bamoe.web-console.enabled=true")
@ActiveProfiles("dev")
@AutoConfigureMockMvc
class WebConsoleTest {

    @Autowired
    MockMvc mvc;

    @Test
    void servesConsolePageAndProjectForms() throws Exception {
        // The users model attribute must equal exactly these two entries, and the page must both
        // load the standalone script and embed the groups as JSON.
        mvc.perform(get("/dev/bamoe-web-console"))
                .andExpect(status().isOk())
                .andExpect(model().attribute("users", List.of(Map.of("id", "alice", "groups", List.of("admin", "managers")),
                        Map.of("id", "bob", "groups", List.of("users")))))
                .andExpect(content().string(containsString("<script src=\"/dev/standalone.js\"></script>")))
                .andExpect(content().string(containsString("\"groups\":[\"admin\",\"managers\"]")));
        // Strict JSON comparison: no extra forms or fields may appear, and the array order must
        // match.
        mvc.perform(get("/forms/list")).andExpect(content().json("[{name:hello,type:html},{name:hello_greeting,type:html}]", true));
        // Names are split on semicolons; the unknown name other yields no entry rather than an
        // error.
        mvc.perform(get("/forms/list").param("names", "hello_greeting;other")).andExpect(content().json("[{name:hello_greeting,type:html}]", true));
        mvc.perform(get("/forms/count")).andExpect(content().string("2"));
        // The form body comes back inside a JSON string, so its quotes arrive escaped as
        // backslash-quote.
        mvc.perform(get("/forms/hello")).andExpect(content().string(containsString("\\\"name\\\"")));
        mvc.perform(get("/forms/unknown")).andExpect(status().isInternalServerError())
                .andExpect(content().string(containsString("A form file for the specified form name not found.")));
    }
}
