// Stand-in for the app's HTTPS back end (the um, dm, iot, sm and mm hosts): accounts, tokens, devices, sharing, push and OTA kept in memory.
// The JVM's http and https proxy point at a loopback listener that tunnels CONNECT to an HttpsServer on 127.0.0.1 with a
// self-signed certificate for the hosts the app names, which the JVM trusts; plain HTTP is refused.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {

    private static final int SHARE_LIMIT = 8;
    private static final String HOSTS = "um.smarthouse.example,iot.cn.smarthouse.example,sm.smarthouse.example,mm.smarthouse.example,"
            + "iot.usa.cloud.example,iot.cn.cloud.example,iot.test.cloud.example,iot.test.example,iot-us.example,iot-cn.example,"
            + "iot-test.example,us-server.example,china-server.example,staging-server.example";

    private static HttpsServer server;
    private static ServerSocket proxy;
    private static final Gson gson = new Gson();
    private static final Random random = new Random();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Device> devices = new HashMap<>();
    private static final Map<String, Integer> statuses = new HashMap<>();
    private static final Map<String, Integer> wakeups = new HashMap<>();
    private static final Map<String, String> shareCodes = new HashMap<>();
    private static final Map<String, String[]> firmware = new HashMap<>();

    static class Account {
        String passwd;
        String timeZone = "";
        int msgEnable;
        int msgStart = 8;
        int msgEnd = 20;
        Map<String, String> push = new LinkedHashMap<>();

        Account(String passwd) {
            this.passwd = passwd;
        }
    }

    static class Device {
        String server;
        int type;
        String alias = "";
        String username = "admin";
        String passwd = "admin";
        Map<String, Integer> users = new LinkedHashMap<>();

        Device(String server) {
            this.server = server;
        }
    }

    public static synchronized int start() {
        if (server == null) {
            try {
                char[] pass = "backend".toCharArray();
                File store = new File(Files.createTempDirectory("backend").toFile(), "backend.p12");
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "backend", "-alias", "backend",
                        "-keyalg", "EC", "-validity", "3650", "-dname", "CN=" + HOSTS.split(",")[0],
                        "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:")).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                store.delete();
                store.getParentFile().delete();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                SSLContext.setDefault(tls);
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException | InterruptedException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", BackendServer::handle);
            server.start();
            Thread accept = new Thread(BackendServer::accept, "backend-proxy");
            accept.setDaemon(true);
            accept.start();
        }
        String port = String.valueOf(proxy.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        return proxy.getLocalPort();
    }

    private static void accept() {
        try {
            while (true) {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "backend-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers CONNECT as a proxy does and relays the bytes both ways to the HTTPS server; a plain HTTP request gets 405. */
    private static void tunnel(Socket client) {
        try (Socket app = client) {
            InputStream in = app.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                System.out.println("refused plain HTTP: " + head.toString().split("\r\n")[0]);
                app.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(https.getOutputStream());
                        https.shutdownOutput();
                    } catch (IOException e) {
                        // one side closed
                    }
                }, "backend-tunnel-up");
                up.setDaemon(true);
                up.start();
                https.getInputStream().transferTo(app.getOutputStream());
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("BackendServer listening on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }

    public static synchronized String lastCode(String account) {
        return codes.get(account);
    }

    public static synchronized void setStatus(String deviceId, int onLineStatus) {
        statuses.put(deviceId, onLineStatus);
    }

    public static synchronized int wakeups(String deviceId) {
        return wakeups.getOrDefault(deviceId, 0);
    }

    public static synchronized void publishFirmware(String deviceType, String version, String descript) {
        firmware.put(deviceType, new String[]{version, descript});
    }

    public static synchronized void reset() {
        accounts.clear();
        codes.clear();
        tokens.clear();
        devices.clear();
        statuses.clear();
        shareCodes.clear();
        firmware.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath().substring(1);
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " https://" + host + "/" + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body));
        Map<String, String> p = new HashMap<>();
        parse(query, false, p);
        parse(body, true, p);
        Object reply;
        synchronized (BackendServer.class) {
            reply = answer(path, host == null ? "" : host.split(":")[0], p);
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String s, boolean decode, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode ? URLDecoder.decode(k, StandardCharsets.UTF_8) : k,
                    decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
        }
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object result) {
        return result == null ? m("ret_code", 0, "err_msg", "success") : m("ret_code", 0, "err_msg", "success", "result", result);
    }

    private static Map<String, Object> err(int code, String msg) {
        return m("ret_code", code, "err_msg", msg);
    }

    private static boolean missing(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String newCode(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String newToken(String user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, user);
        return token;
    }

    private static String owner(Device d) {
        for (Map.Entry<String, Integer> e : d.users.entrySet()) {
            if (e.getValue() == 0) {
                return e.getKey();
            }
        }
        return null;
    }

    private static List<String> sharedUsers(Device d) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : d.users.entrySet()) {
            if (e.getValue() != 0) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    private static int status(String deviceId) {
        return statuses.getOrDefault(deviceId, 1);
    }

    private static Object answer(String path, String host, Map<String, String> p) {
        switch (path) {
            case "um/user/register_request_identify_code":
                if (missing(p, "user")) return err(100, "param is not correct");
                if (accounts.containsKey(p.get("user"))) return err(123, "user already exists");
                codes.put(p.get("user"), newCode(6));
                return ok(null);
            case "um/user/register":
                if (missing(p, "user", "passwd", "identify_code")) return err(100, "param is not correct");
                if (accounts.containsKey(p.get("user"))) return err(123, "user already exists");
                if (!p.get("identify_code").equals(codes.get(p.get("user")))) return err(124, "identify code invalid");
                if (p.get("passwd").length() < 6) return err(121, "password is weak");
                codes.remove(p.get("user"));
                accounts.put(p.get("user"), new Account(p.get("passwd")));
                return ok(null);
            case "um/user/retrieve_pw_request_identify_code":
                if (missing(p, "user")) return err(100, "param is not correct");
                if (!accounts.containsKey(p.get("user"))) return err(122, "user does not exist");
                codes.put(p.get("user"), newCode(6));
                return ok(null);
            case "um/user/retrieve_passwd":
                if (missing(p, "user", "passwd", "identify_code")) return err(100, "param is not correct");
                if (!accounts.containsKey(p.get("user"))) return err(122, "user does not exist");
                if (!p.get("identify_code").equals(codes.get(p.get("user")))) return err(124, "identify code invalid");
                if (p.get("passwd").length() < 6) return err(121, "password is weak");
                codes.remove(p.get("user"));
                accounts.get(p.get("user")).passwd = p.get("passwd");
                return ok(null);
            case "um/user/update_passwd": {
                if (missing(p, "user", "old_passwd", "new_passwd")) return err(100, "param is not correct");
                Account a = accounts.get(p.get("user"));
                if (a == null) return err(122, "user does not exist");
                if (!p.get("old_passwd").equals(a.passwd)) return err(125, "password wrong");
                if (p.get("new_passwd").length() < 6) return err(121, "password is weak");
                a.passwd = p.get("new_passwd");
                tokens.values().removeIf(p.get("user")::equals);
                return ok(null);
            }
            case "um/user/login":
            case "dm/user/login": {
                String user = p.containsKey("username") ? p.get("username") : p.get("user");
                if (user == null || user.isEmpty() || missing(p, "passwd")) return err(100, "param is not correct");
                Account a = accounts.get(user);
                if (a == null) return err(122, "user does not exist");
                if (!p.get("passwd").equals(a.passwd)) return err(125, "password wrong");
                return ok(m("token", newToken(user)));
            }
            case "dm/user/visitor_login": {
                String user = "visitor_" + p.getOrDefault("client_id", "");
                accounts.putIfAbsent(user, new Account(null));
                return ok(m("token", newToken(user)));
            }
            case "ota/check_need_upgrade": {
                String[] f = firmware.get(p.get("device_type"));
                String version = p.getOrDefault("product_version", "");
                return ok(m("need_upgrade", f != null && f[0].compareTo(version) > 0 ? 1 : 0));
            }
            case "ota/query_upgrade_firmware": {
                String[] f = firmware.get(p.get("device_type"));
                if (f == null) return err(153, "no data");
                return ok(m("firmware_verion", f[0], "descript", f[1]));
            }
        }
        String token = p.containsKey("token") ? p.get("token") : p.get("access_token");
        String user = token == null ? null : tokens.get(token);
        if (user == null) {
            return path.matches("(um|dm)/.*") ? err(130, "token invalid") : null;
        }
        Account me = accounts.get(user);
        String id = p.get("device_id");
        Device d = id == null ? null : devices.get(id);
        Device mine = d != null && d.users.containsKey(user) ? d : null;
        boolean main = mine != null && mine.users.get(user) == 0;
        switch (path) {
            case "um/user/logout":
            case "dm/user/logout":
                tokens.remove(token);
                return ok(null);
            case "dm/user/set_timezone":
                if (missing(p, "time_zone")) return err(100, "param is not correct");
                me.timeZone = p.get("time_zone");
                return ok(null);
            case "dm/user/get_timezone":
                return ok(m("time_zone", me.timeZone));
            case "dm/push_msg/set_msg_close_config":
                if (missing(p, "enable", "start_time", "end_time")) return err(100, "param is not correct");
                me.msgEnable = num(p.get("enable"), 0);
                me.msgStart = num(p.get("start_time"), me.msgStart);
                me.msgEnd = num(p.get("end_time"), me.msgEnd);
                return ok(null);
            case "dm/push_msg/get_msg_close_config":
                return ok(m("enable", me.msgEnable, "start_time", me.msgStart, "end_time", me.msgEnd));
            case "dm/3rd_push/set":
                if (missing(p, "push_service_platform", "push_token")) return err(100, "param is not correct");
                for (String k : new String[]{"push_service_platform", "push_token", "app_name", "lang", "env"}) {
                    me.push.put(k, p.getOrDefault(k, ""));
                }
                return ok(null);
            case "dm/3rd_push/get":
                return ok(me.push);
            case "dm/device_bind/get_all": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Device> e : devices.entrySet()) {
                    Integer type = e.getValue().users.get(user);
                    if (type != null) {
                        list.add(m("device_id", e.getKey(), "manage_type", type));
                    }
                }
                return ok(m("devices", list));
            }
            case "dm/device_operation/get_multi_device_status": {
                List<Object> list = new ArrayList<>();
                for (String dev : p.getOrDefault("devices", "").split(",")) {
                    if (devices.containsKey(dev) && devices.get(dev).users.containsKey(user)) {
                        list.add(m("device_id", dev, "on_line_status", status(dev)));
                    }
                }
                return ok(m("devices", list));
            }
            case "dm/device/get_device_alias": {
                List<Object> list = new ArrayList<>();
                for (String dev : p.getOrDefault("device_id_list", "").split(",")) {
                    if (devices.containsKey(dev) && devices.get(dev).users.containsKey(user)) {
                        list.add(m("device_id", dev, "alias", devices.get(dev).alias));
                    }
                }
                return ok(m("devices", list));
            }
            case "dm/share_device/share_device_add_share_user": {
                if (missing(p, "share_code")) return err(100, "param is not correct");
                String dev = shareCodes.get(p.get("share_code"));
                if (dev == null) return err(1001, "share code not valid");
                Device s = devices.get(dev);
                if (s == null) return err(1003, "share device does not exist");
                if (s.users.containsKey(user)) return err(132, "device already added");
                if (sharedUsers(s).size() >= SHARE_LIMIT) return err(1002, "device share is full");
                s.users.put(user, 1);
                return ok(null);
            }
        }
        if (missing(p, "device_id")) return err(100, "param is not correct");
        switch (path) {
            case "dm/device_bind/add_device": {
                if (d == null) {
                    d = new Device(host);
                    devices.put(id, d);
                }
                if (d.users.containsKey(user)) return err(132, "device already added");
                String owner = owner(d);
                if (owner != null) return m("ret_code", 143, "err_msg", "device is bound by another user", "result", m("username", owner));
                if ("1".equals(p.get("clear_bind_users"))) {
                    d.users.clear();
                }
                d.users.put(user, num(p.get("manage_type"), 0));
                d.server = host;
                return ok(null);
            }
        }
        if (mine == null) return err(155, "device not found");
        switch (path) {
            case "dm/device_bind/del_device":
                if (main) {
                    devices.remove(id);
                    shareCodes.values().removeIf(id::equals);
                } else {
                    mine.users.remove(user);
                }
                return ok(null);
            case "um/device_bind/get_device_server":
                return ok(m("server", mine.server));
            case "dm/device/get_device_infor":
                return ok(m("device_username", mine.username, "device_passwd", mine.passwd, "device_type", mine.type, "device_alias", mine.alias));
            case "dm/device_operation/get_status":
                return ok(m("on_line_status", status(id)));
            case "dm/device_operation/wakeup_device":
                wakeups.merge(id, 1, Integer::sum);
                // a switched-off camera sleeps on
                if (status(id) == 2 && !"false".equals(System.getProperty("camera.online"))) {
                    statuses.put(id, 1);
                }
                return ok(null);
        }
        if (!main) return err(154, "user permission denied");
        switch (path) {
            case "dm/device/set_device_infor":
                mine.type = num(p.getOrDefault("device_type", ""), mine.type);
                mine.alias = p.getOrDefault("device_alias", mine.alias);
                mine.username = p.getOrDefault("device_username", mine.username);
                mine.passwd = p.getOrDefault("device_passwd", mine.passwd);
                return ok(null);
            case "dm/device/set_device_alias":
                if (missing(p, "device_alias")) return err(100, "param is not correct");
                mine.alias = p.get("device_alias");
                return ok(null);
            case "dm/device_bind/device_transfer": {
                String dest = p.get("dest_username");
                if (dest == null || dest.isEmpty()) return err(100, "param is not correct");
                if (dest.equals(user)) return err(163, "can not transfer to self");
                if (!accounts.containsKey(dest)) return err(122, "user does not exist");
                mine.users.remove(user);
                mine.users.remove(dest);
                mine.users.put(dest, 0);
                return ok(null);
            }
            case "dm/share_device/main_user_request_share_device": {
                String code = newCode(8);
                while (shareCodes.containsKey(code)) {
                    code = newCode(8);
                }
                shareCodes.put(code, id);
                return ok(m("share_code", code));
            }
            case "dm/share_device/get_shared_users":
                return ok(m("share_users", sharedUsers(mine)));
            case "dm/share_device/main_user_delete_share_user": {
                String name = p.get("share_user_name");
                if (name == null || !sharedUsers(mine).contains(name)) return err(1004, "share user does not exist");
                mine.users.remove(name);
                return ok(null);
            }
        }
        return null;
    }
}
