/*
 * Stand-in for the app's backend, which cannot be had here: an HTTP server on the JDK's
 * com.sun.net.httpserver that answers the requests the app makes, from its data in data.json beside
 * it (agents, app version, districts and thanas, and a small national ID register standing in for
 * the real one) and from what it is sent. The records it stores live in memory.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class Backend {
    private static final String[] SAF = {"Msisdn", "Nid", "Dob", "Finger", "LoginId"};
    private static final String[] ESAF = {"SubscriberName", "Gender", "DistrictId", "ThanaId", "Address"};
    /** What each form must send, and the type of record it makes. */
    private static final Map<String, String[][]> FORMS = Map.of(
            "/api/Saf/Register", new String[][]{{"1"}, SAF, ESAF},
            "/api/Saf/RegisterMnp", new String[][]{{"4"}, SAF, ESAF, {"Sim", "CampaignMsisdn", "CampaignOtp"}},
            "/api/Saf/Replacement", new String[][]{{"6"}, SAF, {"Sim"}},
            "/api/Saf/Deregister", new String[][]{{"5"}, SAF});

    /** The data file's content; the agents' passwords change in it as they are changed. */
    public final JSONObject data;
    /** Every stored record: what its form sent, with Id, Type, Status, Remarks and the history's names. */
    public final List<JSONObject> records = new ArrayList<>();
    private final HttpServer server;

    public Backend(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening at " + backend.url());
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String path = exchange.getRequestURI().getPath();
            if (FORMS.containsKey(path)) {
                reply = JSONObject.quote(save(FORMS.get(path), in));
            } else if (path.equals("/api/Login")) {
                reply = JSONObject.quote(signedIn(in) != null ? "SUCCESS" : "Invalid login ID or password.");
            } else if (path.equals("/api/Login/ChangePassword")) {
                JSONObject agent = signedIn(in);
                if (agent != null) {
                    agent.put("Password", in.getString("OTP"));
                }
                reply = JSONObject.quote(agent != null ? "Password changed successfully." : "Current password is wrong.");
            } else if (path.equals("/api/Application/GetCurrentVersion")) {
                reply = JSONObject.quote(data.getString("Version"));
            } else if (path.equals("/api/Location/District")) {
                reply = data.getJSONArray("Districts").toString();
            } else if (path.equals("/api/Location/Thana")) {
                reply = data.getJSONArray("Thanas").toString();
            } else if (path.equals("/api/History/")) {
                String query = exchange.getRequestURI().getRawQuery();
                String loginId = URLDecoder.decode(query.substring(query.indexOf("LoginId=") + 8), "UTF-8");
                JSONArray list = new JSONArray();
                for (JSONObject record : records) {
                    if (record.getString("LoginId").equals(loginId)) {
                        list.put(record);
                    }
                }
                reply = list.toString();
            } else if (path.equals("/api/History/Summary")) {
                int[] counts = new int[3];
                for (JSONObject record : records) {
                    if (record.getString("LoginId").equals(in.optString("LoginId"))) {
                        int s = record.getInt("Status");
                        counts[s == 4 ? 0 : s == 99 ? 1 : 2]++;
                    }
                }
                reply = new JSONObject().put("Success", counts[0]).put("Error", counts[1]).put("Pending", counts[2]).toString();
            } else {
                status = 404;
                reply = JSONObject.quote("No such request: " + path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = JSONObject.quote(e.getMessage());
        } catch (Exception e) {
            status = 400;
            reply = JSONObject.quote("Bad request: " + e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject agent(String loginId) throws Exception {
        JSONArray agents = data.getJSONArray("Agents");
        for (int i = 0; i < agents.length(); i++) {
            if (agents.getJSONObject(i).getString("LoginId").equals(loginId)) {
                return agents.getJSONObject(i);
            }
        }
        return null;
    }

    /** The agent whose LoginId and Password the request gives, or null. */
    private JSONObject signedIn(JSONObject in) throws Exception {
        JSONObject agent = agent(in.optString("LoginId"));
        return agent != null && agent.getString("Password").equals(in.optString("Password")) ? agent : null;
    }

    /** Checks a form's request, then stores it as a new record, or over the agent's record that SafId names. */
    private String save(String[][] form, JSONObject in) throws Exception {
        for (int i = 1; i < form.length; i++) {
            for (String field : form[i]) {
                if (in.optString(field).trim().isEmpty()) {
                    throw new IllegalArgumentException(field + " is required.");
                }
            }
        }
        if (in.optBoolean("IsCampaign") && (in.optString("CampaignMsisdn").isEmpty() || in.optString("CampaignOtp").isEmpty())) {
            throw new IllegalArgumentException("A campaign needs its MSISDN and OTP.");
        }
        for (String print : in.getString("Finger").split(";")) {
            String[] parts = print.split(",");
            if (parts.length != 2 || !parts[0].matches("\\d") || Base64.getDecoder().decode(parts[1]).length == 0) {
                throw new IllegalArgumentException("Fingerprint data is malformed.");
            }
        }
        if (agent(in.getString("LoginId")) == null) {
            throw new IllegalArgumentException("Unknown agent.");
        }

        JSONObject record = new JSONObject(in.toString());
        int type = Integer.parseInt(form[0][0]);
        String dob = in.getString("Dob").substring(0, 10);
        String registered = null;
        JSONArray register = data.getJSONArray("Register");
        for (int i = 0; i < register.length(); i++) {
            if (register.getJSONObject(i).getString("Nid").equals(in.getString("Nid"))) {
                registered = register.getJSONObject(i).getString("Dob");
            }
        }
        if (registered == null || !registered.equals(dob)) {
            record.put("Status", 99);
            record.put("Remarks", registered == null ? "NID not found in the register." : "Date of birth does not match the NID.");
        } else {
            record.put("Status", type == 4 ? 1 : 4);
            record.put("Remarks", type == 4 ? "Waiting for the donor operator." : "");
        }
        record.put("Type", type);
        record.put("DateOfBirth", dob + "T00:00:00");
        record.put("SubscriberName", in.optString("SubscriberName"));
        record.put("Gender", in.optString("Gender"));
        record.put("Address", in.optString("Address"));
        record.put("District", in.optInt("DistrictId"));
        record.put("Thana", in.optInt("ThanaId"));
        record.put("Iccid", in.optString("Sim"));

        int index = records.size();
        for (int i = 0; i < records.size(); i++) {
            JSONObject old = records.get(i);
            if (old.getInt("Id") == in.optInt("SafId", -1) && old.getString("LoginId").equals(in.getString("LoginId"))) {
                index = i;
            }
        }
        int id = index + 1;
        record.put("Id", id);
        if (index < records.size()) {
            records.set(index, record);
        } else {
            records.add(record);
        }
        return "Request " + id + " saved: " + (record.getString("Remarks").isEmpty() ? "completed." : record.getString("Remarks"));
    }
}
