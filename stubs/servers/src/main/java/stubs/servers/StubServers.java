package stubs.servers;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN: one small HTTP server on localhost for the outside services that cannot be had here
 * (see the README, "Stand-ins"). Each stand-in registers its paths in {@link #register(HttpServer)};
 * tests start the same server in-process on a free port.
 */
public final class StubServers {

    private StubServers() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        HttpServer server = start(port);
        System.out.println("Stand-in servers listening on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts all stand-ins on localhost at the given port (0 for a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register(server);
        server.start();
        return server;
    }

    static void register(HttpServer server) {
        // each stand-in adds its contexts here
        UmsMeteringApi.register(server);
        OpenAiChatStub.register(server);
        OllamaChatStub.register(server);
        WatsonxChatStub.register(server);
        LangflowStandIn.register(server);
    }
}
