/*
 * Starts the whole application on a random port and calls its /getBasic endpoint, which forwards a
 * request to a target host, port, path and method given as query parameters. Each test stands up
 * its own loopback target: a JDK HttpServer that records what it received, a raw socket that
 * replies with a chunked body, or a port freed before the call so nothing listens. Assertions
 * compare what the target saw with what the endpoint returned, including the exception advice's
 * failure message.
 */
package cn.torberio.swaggerui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SwaggerControllerTest {

    @Autowired
    TestRestTemplate restTemplate;

    @Test
    void getBasicForwardsToTargetAndReturnsItsBodyAndHeaders() throws Exception {
        // Records the method, URI and two headers the target received so the forwarded request can
        // be checked afterwards.
        Map<String, String> seen = new HashMap<>();
        // Port 0 asks the system for a free port, read back after start.
        HttpServer target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context also serves any path without a more specific context, such as /hello.
        target.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("uri", exchange.getRequestURI().toString());
            seen.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            seen.put("host", exchange.getRequestHeaders().getFirst("Host"));
            byte[] body = "target body".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Target", "yes");
            // Two Set-Cookie values check that a repeated header comes back as a two-item list
            // rather than one merged value.
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Length -1 means a 204 with no body at all.
        target.createContext("/empty", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        target.start();
        int port = target.getAddress().getPort();
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.add(HttpHeaders.COOKIE, "sid=abc");
            // The call to /getBasic is a GET, yet method=post must reach the target as POST,
            // path=hello without a slash as /hello, and param as its query string.
            ResponseEntity<String> answer = restTemplate.exchange(
                    "/getBasic?domain=127.0.0.1&port={port}&path=hello&method=post&param={param}",
                    HttpMethod.GET, new HttpEntity<>(headers), String.class, port, "a=1");

            assertEquals("target body", answer.getBody());
            assertEquals("yes", answer.getHeaders().getFirst("X-Target"));
            assertEquals("POST", seen.get("method"));
            assertEquals("/hello?a=1", seen.get("uri"));
            // Only containment is checked, so other cookies added on the way do not fail the test.
            assertTrue(seen.get("cookie").contains("sid=abc"));
            // Host must name the target, not the application the test called.
            assertEquals("127.0.0.1:" + port, seen.get("host"));
            assertEquals(Arrays.asList("a=1", "b=2"), answer.getHeaders().get(HttpHeaders.SET_COOKIE));

            // An empty 204 from the target must come back as 200 with no body.
            ResponseEntity<String> empty = restTemplate.getForEntity(
                    "/getBasic?domain=127.0.0.1&port={port}&path=/empty&method=delete", String.class, port);
            assertEquals(200, empty.getStatusCodeValue());
            assertNull(empty.getBody());
        } finally {
            target.stop(0);
        }
    }

    @Test
    void getBasicAnswersChunkedTargetWithItsOwnLengthAndClosesTheConnection() throws Exception {
        // A raw socket can send a chunked reply without Content-Length and then see whether the
        // connection gets closed.
        try (ServerSocket target = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            // Runs the target side asynchronously because accept blocks until the endpoint
            // connects.
            CompletableFuture<Integer> afterAnswer = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = target.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads past the request line and headers up to the blank line.
                    while (!in.readLine().isEmpty()) {
                    }
                    // One chunk of 2 bytes, ok, followed by the terminating zero-size chunk.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "2\r\nok\r\n0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    // read then gives -1 once the endpoint closes the connection; a 5-second
                    // timeout throws and yields -2.
                    socket.setSoTimeout(5000);
                    return in.read();
                } catch (IOException e) {
                    return -2;
                }
            });
            ResponseEntity<String> answer = restTemplate.getForEntity(
                    "/getBasic?domain={host}&port={port}&path=/&method=get", String.class,
                    target.getInetAddress().getHostAddress(), target.getLocalPort());

            assertEquals("ok", answer.getBody());
            // The endpoint must answer with a fixed length of 2 rather than pass the chunked
            // encoding on.
            assertEquals(2, answer.getHeaders().getContentLength());
            // -1 shows the endpoint closed its connection to the target after reading the reply.
            assertEquals(-1, afterAnswer.get());
        }
    }

    @Test
    void getBasicToClosedPortAnswersAdviceFailure() throws Exception {
        // Binding and closing a socket leaves a port that is very likely unused, so the connection
        // is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String answer = restTemplate.getForObject(
                "/getBasic?domain=127.0.0.1&port={port}&path=/&method=get", String.class, closedPort);

        // The connection failure must reach the caller as the advice's generic message; the whole
        // answer is shown if it does not.
        assertTrue(answer.contains("系统出现异常,请联系管理员"), answer);
    }
}
