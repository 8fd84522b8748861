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
    /** The type of record a form makes, and the fields it must send. */
    private record Form(int type, String[]... required) {
    }

    private static final Map<String, Form> FORMS = Map.of(
            "/api/Saf/Register", new Form(1, SAF, ESAF),
            "/api/Saf/RegisterMnp", new Form(4, SAF, ESAF, new String[]{"Sim", "CampaignMsisdn", "CampaignOtp"}),
            "/api/Saf/Replacement", new Form(6, SAF, new String[]{"Sim"}),
            "/api/Saf/Deregister", new Form(5, SAF));

    /** The data file's content; the agents' passwords change in it as they are changed. */
    public final JSONObject data;
    /**
     * Every stored record: what its form sent, with Id, Type, Status, Remarks and the history's names.
     * A record's Id is its place in this list, counted from 1.
     */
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
                reply = new JSONArray(recordsOf(loginId)).toString();
            } else if (path.equals("/api/History/Summary")) {
                int[] counts = new int[3];
                for (JSONObject record : recordsOf(in.optString("LoginId"))) {
                    int s = record.getInt("Status");
                    counts[s == 4 ? 0 : s == 99 ? 1 : 2]++;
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

    private List<JSONObject> recordsOf(String loginId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records) {
            if (record.getString("LoginId").equals(loginId)) {
                list.add(record);
            }
        }
        return list;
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
    private String save(Form form, JSONObject in) throws Exception {
        for (String[] fields : form.required()) {
            for (String field : fields) {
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
        int type = form.type();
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

        int id = in.optInt("SafId");
        if (id >= 1 && id <= records.size() && records.get(id - 1).getString("LoginId").equals(in.getString("LoginId"))) {
            records.set(id - 1, record);
        } else {
            records.add(record);
            id = records.size();
        }
        record.put("Id", id);
        return "Request " + id + " saved: " + (record.getString("Remarks").isEmpty() ? "completed." : record.getString("Remarks"));
    }
}
