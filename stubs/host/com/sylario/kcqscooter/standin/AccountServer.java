package com.sylario.kcqscooter.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's account server (the one UrlConstant names): a small HTTP server on
 * this machine for /CAR/login/getCode.html, userRegister2.html, userLogin.html and changePwd.html.
 * Users, check codes and tokens live in memory. A check code is "sent" by printing it. Every
 * answer is JSON {"code","msg","token"} with the codes ErroConstant maps.
 * Parameters are read from the form body only: a password or account never travels in the URL.
 * Run: java -cp target/test-classes com.sylario.kcqscooter.standin.AccountServer [port]
 * and start the app with -Dkcq.server=http://127.0.0.1:port.
 */
public class AccountServer {

    /** A check code waiting for its register/changePwd request; the token names it. */
    private static class Pending {
        final String account;
        final String code;

        Pending(String account, String code) {
            this.account = account;
            this.code = code;
        }
    }

    private static HttpServer sServer;
    /** account key (email, or "+nationCode phone") -> password */
    private static final Map<String, String> sUsers = new ConcurrentHashMap<>();
    /** check-code token -> the code sent and the account it was sent to */
    private static final Map<String, Pending> sPending = new ConcurrentHashMap<>();
    /** email or phone number as the app sent it -> last code sent there */
    private static final Map<String, String> sLastCodes = new ConcurrentHashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Account server stand-in listening on http://127.0.0.1:" + port
                + "  (start the app with -Dkcq.server=http://127.0.0.1:" + port + ")");
    }

    /** Starts the server on port (0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        sServer = HttpServer.create(new InetSocketAddress(port), 0);
        sServer.createContext("/CAR/login/", AccountServer::handle);
        sServer.start();
        return sServer.getAddress().getPort();
    }

    /** Stops the server; users, codes and tokens are forgotten. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        sUsers.clear();
        sPending.clear();
        sLastCodes.clear();
    }

    /** The last check code sent to this email or phone number (as the app sent it), or null. */
    public static String lastCode(String account) {
        return sLastCodes.get(account);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> params = new HashMap<>();
            parse(readBody(exchange), params);
            String path = exchange.getRequestURI().getPath();
            String page = path.substring(path.lastIndexOf('/') + 1);
            switch (page) {
                case "getCode.html":
                    answer = getCode(params);
                    break;
                case "userRegister2.html":
                    answer = register(params);
                    break;
                case "userLogin.html":
                    answer = login(params);
                    break;
                case "changePwd.html":
                    answer = changePwd(params);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (RuntimeException e) {
            answer = json(1, "error: " + e, "");
        }
        System.out.println("[account server] " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath() + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** getCode: 0 with a token, 1 when no account is given. */
    private static String getCode(Map<String, String> p) {
        String sent = sentAccount(p);
        if (sent == null) {
            return json(1, "no account", "");
        }
        String code = String.format("%06d", sRandom.nextInt(1000000));
        String token = UUID.randomUUID().toString().replace("-", "");
        String key = key(p);
        sPending.put(token, new Pending(key, code));
        sLastCodes.put(sent, code);
        System.out.println("[account server] check code for " + key + ": " + code);
        return json(0, "code sent", token);
    }

    /** userRegister2: 0 ok, 1 missing account or password, 2 user exists, 3 wrong code or token. */
    private static String register(Map<String, String> p) {
        String password = p.get("password");
        if (sentAccount(p) == null || isEmpty(password)) {
            return json(1, "account and password needed", "");
        }
        Pending pending = checked(p);
        if (pending == null) {
            return json(3, "wrong check code", "");
        }
        if (sUsers.containsKey(pending.account)) {
            return json(2, "user exists", "");
        }
        sUsers.put(pending.account, password);
        sPending.remove(p.get("token"));
        return json(0, "registered", "");
    }

    /** userLogin: 0 ok with a login token, 2 wrong account or password. */
    private static String login(Map<String, String> p) {
        if (sentAccount(p) == null) {
            return json(2, "wrong account or password", "");
        }
        String key = key(p);
        String password = sUsers.get(key);
        if (password == null || !password.equals(p.get("password"))) {
            return json(2, "wrong account or password", "");
        }
        return json(0, "logged in", UUID.randomUUID().toString().replace("-", ""));
    }

    /** changePwd: 0 ok, 1 missing password or unknown user, 2 wrong code or token. */
    private static String changePwd(Map<String, String> p) {
        String password = p.get("password");
        if (sentAccount(p) == null || isEmpty(password)) {
            return json(1, "account and password needed", "");
        }
        Pending pending = checked(p);
        if (pending == null) {
            return json(2, "wrong check code", "");
        }
        if (!sUsers.containsKey(pending.account)) {
            return json(1, "unknown user", "");
        }
        sUsers.put(pending.account, password);
        sPending.remove(p.get("token"));
        return json(0, "password changed", "");
    }

    /**
     * The pending check code named by the token when the code matches and it was sent to the
     * account of this request (register and changePwd carry no nationCode: the token keeps it).
     */
    private static Pending checked(Map<String, String> p) {
        String token = p.get("token");
        Pending pending = token == null ? null : sPending.get(token);
        if (pending == null || !pending.code.equals(p.get("code"))) {
            return null;
        }
        String sent = sentAccount(p);
        if (!pending.account.equals(sent) && !pending.account.endsWith(" " + sent)) {
            return null;
        }
        return pending;
    }

    /** The email, else the phone number, as sent; null when both are empty. */
    private static String sentAccount(Map<String, String> p) {
        if (!isEmpty(p.get("email"))) {
            return p.get("email");
        }
        if (!isEmpty(p.get("mobilephone"))) {
            return p.get("mobilephone");
        }
        return null;
    }

    /** The user's key: the email, or "+nationCode phone" (nationCode 86 when not sent). */
    private static String key(Map<String, String> p) {
        if (!isEmpty(p.get("email"))) {
            return p.get("email");
        }
        String nation = isEmpty(p.get("nationCode")) ? "86" : p.get("nationCode");
        return "+" + nation + " " + p.get("mobilephone");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            return null;
        }
        return body.toString("UTF-8");
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (isEmpty(encoded)) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String json(int code, String msg, String token) {
        return "{\"code\":" + code + ",\"msg\":\"" + escape(msg) + "\",\"token\":\"" + escape(token) + "\"}";
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
