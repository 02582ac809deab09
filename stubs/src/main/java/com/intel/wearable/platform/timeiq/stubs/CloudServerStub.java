// Stands in for the SDK's cloud server: serves the SDK's cloud calls on a loopback port.
package com.intel.wearable.platform.timeiq.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK posts JSON (an IMappable's objectToMap) to host + CONTEXT + a service name and reads the
 * 200 answer back the same way; any other status is a server error to it. Requests are handled
 * one at a time on the server's dispatcher thread.
 */
public class CloudServerStub {

    //region Fields
    public static final String CONTEXT = "/CloudCoreSDK/service/runtime/";
    static final Gson GSON = new Gson();
    static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() { }.getType();

    private final HttpServer m_server;
    private final RouteService m_routeService = new RouteService();
    private final ResolverService m_resolverService = new ResolverService();
    private final SyncStore m_syncStore = new SyncStore();
    private final List<Map<String, Object>> m_auditRecords = new ArrayList<>();
    private final List<Map<String, Object>> m_tokenChecks = new ArrayList<>();
    private final Map<String, Integer> m_callCounts = new HashMap<>();
    //endregion

    //region Start API
    private CloudServerStub(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_server.createContext(CONTEXT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        m_server.start();
    }

    /** Starts serving on 127.0.0.1:port; 0 takes any free port. */
    public static CloudServerStub start(int port) throws IOException {
        return new CloudServerStub(port);
    }

    /** What the SDK takes as its cloud server host, e.g. http://127.0.0.1:8099 */
    public String getHost() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    /** The audit records received so far (TSOAuditObject maps, one a line of each upload). */
    public synchronized List<Map<String, Object>> getAuditRecords() {
        return new ArrayList<>(m_auditRecords);
    }

    /** The bodies of the checkToken calls received so far. */
    public synchronized List<Map<String, Object>> getTokenChecks() {
        return new ArrayList<>(m_tokenChecks);
    }

    /** The JSON texts of the objects stored for the user under the type. */
    public List<String> getStoredObjects(String userId, DaoType daoType) {
        return m_syncStore.getObjects(userId, daoType);
    }

    /** How many calls a service (e.g. "TTLService") has had. */
    public synchronized int getCallCount(String service) {
        Integer count = m_callCounts.get(service);
        return count == null ? 0 : count;
    }
    //endregion

    //region Serving
    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        String service = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        try {
            String body = readBody(exchange.getRequestBody());
            answer = answer(service, body);
            if (answer == null) {
                status = 404;
                answer = "no such service: " + service;
            }
        } catch (Exception e) {
            status = 400;
            answer = "bad request: " + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private String answer(String service, String body) {
        synchronized (this) {
            Integer count = m_callCounts.get(service);
            m_callCounts.put(service, count == null ? 1 : count + 1);
        }
        switch (service) {
            case "TTLService":
                return m_routeService.ttl(parse(body));
            case "ETAService":
                return m_routeService.eta(parse(body));
            case "resolver":
                return m_resolverService.resolve(parse(body));
            case "tsoClientToMasterSync":
                return m_syncStore.write(parse(body));
            case "tsoGetDBObjectSync":
                return m_syncStore.read(parse(body));
            case "tsoSlaveDBSync":
                return m_syncStore.slaveSync(parse(body));
            case "resetAuditRunTime":
                return m_syncStore.reset(parse(body));
            case "runOnDemandPlaceDetection":
                parse(body);
                return retCode("SUCCESS");
            case "TSOAuditService":
                return audit(body);
            case "checkToken": {
                Map<String, Object> check = parse(body);
                synchronized (this) {
                    m_tokenChecks.add(check);
                }
                return GSON.toJson(Collections.singletonMap("success", true));
            }
            default:
                return null;
        }
    }

    /** The audit storage uploads its file: one TSOAuditObject JSON a line. A line that is no JSON object fails the whole upload. */
    private String audit(String body) {
        List<Map<String, Object>> records = new ArrayList<>();
        boolean success = true;
        for (String line : body.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                Map<String, Object> record = GSON.fromJson(line, MAP_TYPE);
                if (record == null) {
                    success = false;
                } else {
                    records.add(record);
                }
            } catch (RuntimeException e) {
                success = false;
            }
        }
        if (success) {
            synchronized (this) {
                m_auditRecords.addAll(records);
            }
        }
        return GSON.toJson(Collections.singletonMap("success", success));
    }

    static Map<String, Object> parse(String body) {
        Map<String, Object> map = GSON.fromJson(body, MAP_TYPE);
        if (map == null) {
            throw new IllegalArgumentException("empty body");
        }
        return map;
    }

    static String retCode(String retCode) {
        return GSON.toJson(Collections.singletonMap("retCode", retCode));
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
    //endregion

    /** java ... CloudServerStub PORT: serves on 127.0.0.1:PORT until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: CloudServerStub PORT");
            System.exit(2);
        }
        CloudServerStub stub = start(Integer.parseInt(args[0].trim()));
        System.out.println("cloud server stand-in listening on " + stub.getHost() + CONTEXT);
    }
}
