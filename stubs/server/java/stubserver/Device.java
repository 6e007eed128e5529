/**
 * Stand-in for the shoe (the GPS device can't be had here): it talks to the replacement server's
 * device side, POST /device.php. "report" sends a position (WGS-84), location type (0 LBS, 1 GPS,
 * 2 WiFi), battery, charging state, the day's step count and an optional message; "commands" reads
 * (and empties) the commands the server queued for it (shutdown, upload_mode, locate, add_efence).
 * <pre>
 * java stubserver.Device report --serial S --lat 22.54 --lng 114.05 [--type 1] [--power 80] [--charging 0]
 *                               [--step 120] [--msg text] [--time epochSeconds] [--server http://127.0.0.1]
 * java stubserver.Device commands --serial S [--server http://127.0.0.1]
 * </pre>
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Device {
    private final String server;
    private final String serial;

    public Device(String server, String serial) {
        this.server = server;
        this.serial = serial;
    }

    /** Reports a position; time is epoch seconds, or 0 for now. Answers the server's JSON reply. */
    public String report(double lat, double lng, int type, int power, int charging, int step, String msg, long time)
            throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("action", "report");
        form.put("serial_no", serial);
        form.put("lat", String.valueOf(lat));
        form.put("lng", String.valueOf(lng));
        form.put("type", String.valueOf(type));
        form.put("power", String.valueOf(power));
        form.put("charging", String.valueOf(charging));
        form.put("step", String.valueOf(step));
        if (msg != null) {
            form.put("msg", msg);
        }
        if (time > 0) {
            form.put("time", String.valueOf(time));
        }
        return post(form);
    }

    /** Fetches the queued commands as the server's JSON reply ({"data":[{"cmd":...},...]}). */
    public String commands() throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("action", "commands");
        form.put("serial_no", serial);
        return post(form);
    }

    private String post(Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/device.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(Server.readAll(in), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opt = new LinkedHashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        String verb = args.length > 0 ? args[0] : "";
        if (!opt.containsKey("serial") || !(verb.equals("commands")
                || verb.equals("report") && opt.containsKey("lat") && opt.containsKey("lng"))) {
            System.err.println("usage: Device report --serial S --lat LAT --lng LNG [--type 1] [--power 80] [--charging 0]"
                    + " [--step 0] [--msg text] [--time epochSeconds] [--server http://127.0.0.1]");
            System.err.println("       Device commands --serial S [--server http://127.0.0.1]");
            System.exit(2);
        }
        Device d = new Device(opt.containsKey("server") ? opt.get("server") : "http://127.0.0.1", opt.get("serial"));
        String reply;
        if (verb.equals("report")) {
            reply = d.report(Double.parseDouble(opt.get("lat")), Double.parseDouble(opt.get("lng")),
                    Integer.parseInt(opt.containsKey("type") ? opt.get("type") : "1"),
                    Integer.parseInt(opt.containsKey("power") ? opt.get("power") : "100"),
                    Integer.parseInt(opt.containsKey("charging") ? opt.get("charging") : "0"),
                    Integer.parseInt(opt.containsKey("step") ? opt.get("step") : "0"),
                    opt.get("msg"), Long.parseLong(opt.containsKey("time") ? opt.get("time") : "0"));
        } else {
            reply = d.commands();
        }
        System.out.println(reply);
        System.exit(reply.contains("\"errcode\":\"200\"") ? 0 : 1);
    }
}
