/*
 * Stand-in for the operator's SSO manager (sign-in by number, account creation, SIDs and the
 * settings kept per account) and for the services beside it: the app-update manifest, the contact
 * blacklist, the analytics collector and the HTTPS-failure log. Plain HTTP on 127.0.0.1:18081,
 * JDK only; tests and the start drive it through the static methods below.
 *
 * SSO requests are key/value records, one a line (CRLF). The key/value separator is whatever the
 * client puts between "Version" and "3" in the record every body holds; replies use it too.
 * APIID AUTH-MSISDN-MOBILEAPP / CREATE-ACCOUNT-MOBILEAPP take MSISDN; AUTH-SETTINGS-RETRIEVE takes
 * SID, or MSISDN with AuthCode (the code sent to that number) and then hands out a new SID;
 * AUTH-SETTINGS-UPDATE takes SID and the settings. Replies carry ExceptionCode (0 ok, 1 refused,
 * 10 unknown user), ExceptionMessage, and on a retrieve the account's settings and SID.
 * Port 18082 stands for a broken HTTPS endpoint: it answers a TLS handshake in plain text, so an
 * https://127.0.0.1:18082 URL fails with an SSLException.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class SsoServer {
    public static final int PORT = 18081;
    public static final int BROKEN_TLS_PORT = 18082;
    /*
     * All state sits in JDK collections under one system property, so every class loader that
     * loads this class (Robolectric makes one per sandbox) shares the one server of the JVM.
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> S = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("stubs.SsoServer", k -> new HashMap<String, Object>());

    private SsoServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static void start() throws IOException {
        synchronized (S) {
            if (S.containsKey("server")) {
                return;
            }
            reset();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/sso", x -> reply(x, "text/plain", sso(body(x))));
            server.createContext("/update/version.xml", x -> reply(x, "text/xml", manifest()));
            server.createContext("/blacklist", x -> reply(x, "text/plain", String.join("\r\n", copy("blacklist"))));
            server.createContext("/stats", record("stats"));
            server.createContext("/httpsfailure", record("httpsfailure"));
            ServerSocket tls = new ServerSocket(BROKEN_TLS_PORT, 50, InetAddress.getByName("127.0.0.1"));
            Thread broken = new Thread(() -> {
                while (true) {
                    try (Socket s = tls.accept()) {
                        s.getInputStream().read(new byte[8192]);
                        s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    } catch (IOException e) {
                        // the next connection is served all the same
                    }
                }
            });
            broken.setDaemon(true);
            broken.start();
            // Started from a daemon thread, whose daemon status the dispatcher thread inherits;
            // the socket is bound already, so early connections wait in its backlog.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            S.put("server", server);
        }
    }

    /** Forgets every account, SID and recorded request; no update, an empty blacklist. */
    public static void reset() {
        synchronized (S) {
            for (String k : new String[] {"codes", "sids", "settings", "update"}) {
                S.put(k, new HashMap<>());
            }
            for (String k : new String[] {"blacklist", "stats", "httpsfailure"}) {
                S.put(k, new ArrayList<>());
            }
            setUpdate(0, 0, "");
            setBlacklist("0");
        }
    }

    /** Adds an account; a null or empty code signs the number in without a code. */
    public static void addAccount(String msisdn, String code) {
        synchronized (S) {
            Map<String, String> settings = new LinkedHashMap<>();
            for (String k : new String[] {"COSContacts", "COSCalendar", "COSSyncType"}) {
                settings.put(k, "0");
            }
            settings.put("Contacts", "1");
            settings.put("Calendar", "1");
            map("settings").put(number(msisdn), settings);
            map("codes").put(number(msisdn), code == null ? "" : code);
        }
    }

    /** The code the number signs in with (the one sent by SMS), or null for no such account. */
    public static String code(String msisdn) {
        synchronized (S) {
            return (String) map("codes").get(number(msisdn));
        }
    }

    /** The SID handed to the number last, or null. */
    public static String sid(String msisdn) {
        synchronized (S) {
            for (Map.Entry<String, Object> e : map("sids").entrySet()) {
                if (e.getValue().equals(number(msisdn))) {
                    return e.getKey();
                }
            }
            return null;
        }
    }

    /** The number a SID belongs to, or null. */
    public static String msisdnForSid(String sid) {
        synchronized (S) {
            return (String) map("sids").get(sid);
        }
    }

    /** The live settings of the account named by number or SID (the caller may change them), or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> settings(String msisdnOrSid) {
        synchronized (S) {
            String msisdn = msisdnForSid(msisdnOrSid);
            return (Map<String, String>) map("settings").get(msisdn != null ? msisdn : number(msisdnOrSid));
        }
    }

    public static void setUpdate(int mandatoryVersionCode, int optionalVersionCode, String downloadUrl) {
        synchronized (S) {
            Map<String, Object> update = map("update");
            update.put("MandatoryUpdateVersionCode", String.valueOf(mandatoryVersionCode));
            update.put("OptionalUpdateVersionCode", String.valueOf(optionalVersionCode));
            update.put("DownloadUrl", downloadUrl);
        }
    }

    /** Serves "VERSION: version" then one blacklist item a line. */
    public static void setBlacklist(String version, String... items) {
        synchronized (S) {
            List<String> lines = list("blacklist");
            lines.clear();
            lines.add("VERSION: " + version);
            lines.addAll(Arrays.asList(items));
        }
    }

    /** The analytics requests received: each one's decoded query, or its body when it has none. */
    public static List<String> analytics() {
        synchronized (S) {
            return copy("stats");
        }
    }

    /** The bodies of the HTTPS-failure reports received. */
    public static List<String> failureReports() {
        synchronized (S) {
            return copy("httpsfailure");
        }
    }

    private static String sso(String body) {
        String sep = null;
        for (String line : body.split("\r\n")) {
            if (line.startsWith("Version") && line.endsWith("3") && line.length() > 8) {
                sep = line.substring(7, line.length() - 1);
            }
        }
        if (sep == null) {
            return null;
        }
        Map<String, String> in = new HashMap<>();
        for (String line : body.split("\r\n")) {
            int i = line.indexOf(sep);
            if (i > 0) {
                in.put(line.substring(0, i).trim(), line.substring(i + sep.length()).trim());
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        String api = in.getOrDefault("APIID", ""), sid = in.getOrDefault("SID", "");
        String msisdn = number(in.get("MSISDN"));
        synchronized (S) {
            Map<String, Object> codes = map("codes"), sids = map("sids");
            String code = (String) codes.get(msisdn);
            if (api.equals("CREATE-ACCOUNT-MOBILEAPP") && !msisdn.isEmpty() && code == null) {
                addAccount(msisdn, String.valueOf(1000 + new Random().nextInt(9000)));
                code = code(msisdn);
            }
            if (api.equals("AUTH-MSISDN-MOBILEAPP") || api.equals("CREATE-ACCOUNT-MOBILEAPP")) {
                answer(out, msisdn.isEmpty() ? 1 : code == null ? 10 : 0, "Invalid MSISDN");
            } else if (api.equals("AUTH-SETTINGS-RETRIEVE") && !sid.isEmpty()) {
                if (answer(out, sids.containsKey(sid) ? 0 : 1, "Invalid SID")) {
                    out.putAll(settings(sid));
                    out.put("SID", sid);
                }
            } else if (api.equals("AUTH-SETTINGS-RETRIEVE")) {
                if (answer(out, code == null ? 10 : code.isEmpty() || code.equals(in.get("AuthCode")) ? 0 : 1, "Invalid code")) {
                    sids.values().remove(msisdn);
                    sid = UUID.randomUUID().toString();
                    sids.put(sid, msisdn);
                    out.putAll(settings(sid));
                    out.put("SID", sid);
                }
            } else if (api.equals("AUTH-SETTINGS-UPDATE")) {
                if (answer(out, sids.containsKey(sid) ? 0 : 1, "Invalid SID")) {
                    for (String k : new String[] {"Contacts", "Calendar", "Tasks", "BackgroundSync", "Appointments"}) {
                        if (in.containsKey(k)) {
                            settings(sid).put(k.equals("Appointments") ? "Calendar" : k, in.get(k));
                        }
                    }
                }
            } else {
                answer(out, 1, "Unknown APIID");
            }
        }
        StringBuilder reply = new StringBuilder();
        for (Map.Entry<String, String> e : out.entrySet()) {
            reply.append(e.getKey()).append(sep).append(e.getValue()).append("\r\n");
        }
        return reply.toString();
    }

    /** Puts ExceptionCode (and a message unless it is 0) into the reply; true for 0. */
    private static boolean answer(Map<String, String> out, int code, String message) {
        out.put("ExceptionCode", String.valueOf(code));
        if (code != 0) {
            out.put("ExceptionMessage", code == 10 ? "Unknown user" : message);
        }
        return code == 0;
    }

    private static String manifest() {
        StringBuilder xml = new StringBuilder("<Update>");
        synchronized (S) {
            map("update").forEach((k, v) -> xml.append('<').append(k).append('>')
                    .append(((String) v).replace("&", "&amp;").replace("<", "&lt;")).append("</").append(k).append('>'));
        }
        return xml.append("</Update>\n").toString();
    }

    private static HttpHandler record(String log) {
        return x -> {
            String body = body(x), query = x.getRequestURI().getQuery();
            synchronized (S) {
                list(log).add(query != null ? query : body);
            }
            reply(x, "text/plain", "");
        };
    }

    /** Keeps the digits of a number, without a leading international "00". */
    private static String number(String msisdn) {
        String digits = msisdn == null ? "" : msisdn.replaceAll("[^0-9]", "");
        return digits.startsWith("00") ? digits.substring(2) : digits;
    }

    private static String body(HttpExchange x) throws IOException {
        return new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** Sends 200 with the text, or 400 when there is none. */
    private static void reply(HttpExchange x, String type, String text) throws IOException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(text == null ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String key) {
        return (Map<String, Object>) S.get(key);
    }

    private static List<String> copy(String key) {
        synchronized (S) {
            return new ArrayList<>(list(key));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(String key) {
        return (List<String>) S.get(key);
    }
}
