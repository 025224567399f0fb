// Stand-in for the app's back end, which can't be had here; not the real server. It serves the
// messages of a tab-separated data file (one message a line: timestamp, n_code, titolo, messaggio,
// letto) as the JSON array that MainActivity reads from GET /messaggi, and records each check-in
// POSTed to /posizione by printing its token and position. It prints the token of each request.
// Start: java stubs/Backend.java stubs/messaggi.tsv   (listens on localhost:8080, as server_url says)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Backend {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        server.createContext("/messaggi", scambio -> {
            System.out.println("messaggi " + testo(scambio.getRequestURI().getRawQuery()));
            StringBuilder json = new StringBuilder("[");
            for (String riga : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
                if (riga.isBlank())
                    continue;
                String[] campi = riga.split("\t", -1);
                json.append(json.length() > 1 ? "," : "").append("{\"timestamp\":").append(Long.parseLong(campi[0]))
                        .append(",\"n_code\":").append(stringa(campi[1])).append(",\"titolo\":").append(stringa(campi[2]))
                        .append(",\"messaggio\":").append(stringa(campi[3])).append(",\"letto\":").append(stringa(campi[4])).append('}');
            }
            rispondi(scambio, json.append(']').toString());
        });
        server.createContext("/posizione", scambio -> {
            System.out.println("posizione " + testo(new String(scambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            rispondi(scambio, "");
        });
        server.start();
        System.out.println("in ascolto su http://localhost:8080/");
    }

    private static String testo(String form) {
        return form == null ? "" : URLDecoder.decode(form.replace('&', ' '), StandardCharsets.UTF_8);
    }

    private static String stringa(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void rispondi(HttpExchange scambio, String corpo) throws IOException {
        byte[] byteCorpo = corpo.getBytes(StandardCharsets.UTF_8);
        scambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        scambio.sendResponseHeaders(200, byteCorpo.length == 0 ? -1 : byteCorpo.length);
        scambio.getResponseBody().write(byteCorpo);
        scambio.close();
    }
}
