/*
 * Stand-in for the Amazon SNS and Cognito servers, which can't be reached here: a small HTTPS server
 * on 127.0.0.1 that keeps platform endpoints and topic subscriptions in memory and hands out
 * Cognito identities and credentials. The real AWS SDK reaches it through its regions override.
 * start() also installs the device keystore stand-in. Started by the start command and the tests,
 * as the host would provide the servers; one server serves the whole JVM.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AwsStandIn implements HttpHandler {
    private static final String OVERRIDE = "com.amazonaws.regions.RegionUtils.fileOverride";
    private static final String[] REGIONS = {"ap-northeast-1", "us-east-1"};
    private static final char[] PASSWORD = "stand-in".toCharArray();

    /** endpoint ARN -> its attributes (Token, Enabled, CustomUserData) */
    private final Map<String, Map<String, String>> endpoints = new ConcurrentHashMap<>();
    /** subscription ARN -> endpoint ARN */
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();

    /**
     * Starts the server once a JVM and points the SDK at it; installs the keystore stand-in.
     */
    public static synchronized void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        if (System.getProperty(OVERRIDE) != null) {
            return;
        }
        File dir = Files.createTempDirectory("aws-stand-in").toFile();
        File keyStore = new File(dir, "localhost.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        drain(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new AwsStandIn());
        server.start();

        StringBuilder regions = new StringBuilder("<XmlResponse><Regions>");
        for (String region : REGIONS) {
            regions.append("<Region><Name>").append(region).append("</Name>");
            for (String service : new String[]{"cognito-identity", "sns"}) {
                regions.append("<Endpoint><ServiceName>").append(service)
                        .append("</ServiceName><Http>false</Http><Https>true</Https><Hostname>localhost:")
                        .append(server.getAddress().getPort()).append("</Hostname></Endpoint>");
            }
            regions.append("</Region>");
        }
        File regionsFile = new File(dir, "regions.xml");
        try (FileWriter out = new FileWriter(regionsFile)) {
            out.write(regions.append("</Regions></XmlResponse>").toString());
        }
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(OVERRIDE, regionsFile.getPath());
    }

    private static byte[] drain(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Requests are answered without checking their signature or credentials, unlike SNS and
        // Cognito, which reject a request that is unsigned or wrongly signed.
        String body = new String(drain(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        int status = 200;
        String reply;
        if (target != null) {
            reply = cognito(target.substring(target.indexOf('.') + 1));
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String action = form.get("Action");
            String result = sns(action, form);
            if (result == null) {
                status = 404;
                reply = "<ErrorResponse><Error><Type>Sender</Type><Code>NotFound</Code><Message>No such "
                        + action + " target</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
            } else {
                reply = "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action + "Result>"
                        + result + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                        + "</RequestId></ResponseMetadata></" + action + "Response>";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", target != null ? "application/x-amz-json-1.1" : "text/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String cognito(String operation) {
        // Each call makes a new random IdentityId and never reads the request body, so
        // GetCredentialsForIdentity answers with an identity other than the one asked for, whereas
        // Cognito returns the IdentityId given in the request.
        String identityId = "ap-northeast-1:" + UUID.randomUUID();
        if ("GetCredentialsForIdentity".equals(operation)) {
            return "{\"IdentityId\":\"" + identityId + "\",\"Credentials\":{\"AccessKeyId\":\"STANDINACCESSKEY\","
                    + "\"SecretKey\":\"stand-in-secret\",\"SessionToken\":\"stand-in-session\",\"Expiration\":"
                    + (System.currentTimeMillis() / 1000 + 3600) + "}}";
        }
        return "{\"IdentityId\":\"" + identityId + "\"}";
    }

    /**
     * @return the result's XML, or null when the endpoint named is unknown
     */
    private String sns(String action, Map<String, String> form) {
        String endpointArn = form.get("EndpointArn");
        if ("CreatePlatformEndpoint".equals(action)) {
            String token = form.get("Token");
            String prefix = form.get("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/";
            for (Map.Entry<String, Map<String, String>> endpoint : endpoints.entrySet()) {
                // An existing endpoint is returned for the same application and token even when
                // CustomUserData differs, whereas SNS returns the existing ARN only when the
                // attributes match too and otherwise fails with InvalidParameter.
                if (endpoint.getKey().startsWith(prefix) && token.equals(endpoint.getValue().get("Token"))) {
                    return "<EndpointArn>" + endpoint.getKey() + "</EndpointArn>";
                }
            }
            Map<String, String> attributes = new TreeMap<>();
            attributes.put("Token", token);
            attributes.put("Enabled", "true");
            if (form.containsKey("CustomUserData")) {
                attributes.put("CustomUserData", form.get("CustomUserData"));
            }
            String arn = prefix + UUID.randomUUID();
            endpoints.put(arn, attributes);
            return "<EndpointArn>" + arn + "</EndpointArn>";
        } else if ("GetEndpointAttributes".equals(action)) {
            Map<String, String> attributes = endpoints.get(endpointArn);
            if (attributes == null) {
                return null;
            }
            StringBuilder xml = new StringBuilder("<Attributes>");
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                xml.append("<entry><key>").append(entry.getKey()).append("</key><value>")
                        .append(entry.getValue()).append("</value></entry>");
            }
            return xml.append("</Attributes>").toString();
        } else if ("SetEndpointAttributes".equals(action)) {
            Map<String, String> attributes = endpoints.get(endpointArn);
            if (attributes == null) {
                return null;
            }
            for (int i = 1; form.containsKey("Attributes.entry." + i + ".key"); i++) {
                attributes.put(form.get("Attributes.entry." + i + ".key"), form.get("Attributes.entry." + i + ".value"));
            }
            return "";
        } else if ("DeleteEndpoint".equals(action)) {
            endpoints.remove(endpointArn);
            return "";
        } else if ("Subscribe".equals(action)) {
            // Only the endpoint is checked here and TopicArn is not, whereas SNS answers NotFound
            // for a topic that does not exist.
            if (!endpoints.containsKey(form.get("Endpoint"))) {
                return null;
            }
            String arn = form.get("TopicArn") + ":" + UUID.randomUUID();
            subscriptions.put(arn, form.get("Endpoint"));
            return "<SubscriptionArn>" + arn + "</SubscriptionArn>";
        } else if ("Unsubscribe".equals(action)) {
            subscriptions.remove(form.get("SubscriptionArn"));
            return "";
        }
        // An action this stub does not handle gets a 404 NotFound error, whereas SNS answers an
        // unknown Action with a 400 InvalidAction error.
        return null;
    }
}
