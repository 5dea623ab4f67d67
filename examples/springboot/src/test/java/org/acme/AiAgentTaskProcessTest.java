/*
 * Runs the aiAgentTask process in-process against a local stub server and checks that it completes
 * with the agent's output. Before the context is built, the DynamicPropertySource method starts
 * the server on a free port and registers the Langflow base URL from it. AfterAll stops the
 * server.
 */
package org.acme;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.kie.kogito.process.Process;
import org.kie.kogito.process.ProcessInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.sun.net.httpserver.HttpServer;

import stubs.servers.StubServers;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest
class AiAgentTaskProcessTest {

    /**
     * Static because both the property source and the AfterAll method that use it are static.
     */
    private static HttpServer langflow;

    @Autowired
    Process<AiAgentTaskModel> process;

    @DynamicPropertySource
    static void langflowUrl(DynamicPropertyRegistry registry) throws IOException {
        langflow = StubServers.start(0);
        // The supplier reads the OS-chosen port when the property is resolved.
        registry.add("bamoe.workflow.ai-agent-task.provider.langflow.base-url",
                () -> "http://localhost:" + langflow.getAddress().getPort());
    }

    @AfterAll
    static void stopLangflow() {
        langflow.stop(0);
    }

    @Test
    void instanceCompletesWithTheAgentOutput() {
        AiAgentTaskModel model = process.createModel();
        model.setAgentId("notes");
        model.setTopic("tides");
        ProcessInstance<AiAgentTaskModel> instance = process.createInstance(model);
        instance.start();

        // Checked right after start() with no waiting, so the instance must finish synchronously.
        assertThat(instance.status()).isEqualTo(ProcessInstance.STATE_COMPLETED);
        // The expected text names agent "notes" and the topic-based prompt of five words.
        assertThat(instance.variables().getOutput()).isEqualTo("Flow notes received 5 words: Write one sentence about tides.");
    }
}
