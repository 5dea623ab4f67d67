package org.acme;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.kie.kogito.Model;
import org.kie.kogito.process.Process;
import org.kie.kogito.process.ProcessInstance;

import com.sun.net.httpserver.HttpServer;

import io.quarkus.test.common.QuarkusTestResourceLifecycleManager;
import io.quarkus.test.common.WithTestResource;
import io.quarkus.test.junit.QuarkusTest;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import stubs.servers.StubServers;

import static org.assertj.core.api.Assertions.assertThat;

@QuarkusTest
@WithTestResource(value = AiAgentTaskProcessTest.StandIns.class, restrictToAnnotatedClass = false)
class AiAgentTaskProcessTest {

    @Inject
    @Named("aiAgentTask")
    Process<? extends Model> process;

    @Test
    void instanceCompletesWithTheAgentOutput() {
        // the generated model class is compiled after the tests on this host, so the map form is used
        Model model = process.createModel();
        model.fromMap(Map.of("agentId", "notes", "topic", "tides"));
        ProcessInstance<? extends Model> instance = process.createInstance(model);
        instance.start();

        assertThat(instance.status()).isEqualTo(ProcessInstance.STATE_COMPLETED);
        assertThat(instance.variables().toMap().get("output")).isEqualTo("Flow notes received 5 words: Write one sentence about tides.");
    }

    /** Starts the stand-ins on a free port for all tests and points the Langflow and Gen AI provider base URLs at it. */
    public static class StandIns implements QuarkusTestResourceLifecycleManager {

        private HttpServer server;

        @Override
        public Map<String, String> start() {
            try {
                server = StubServers.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String url = "http://localhost:" + server.getAddress().getPort();
            return Map.of("bamoe.workflow.ai-agent-task.provider.langflow.base-url", url, "GENAI_URL", url);
        }

        @Override
        public void stop() {
            server.stop(0);
        }
    }
}
