// Stand-in for the shop's menu-buttons web service, which can't be reached here: an HTTP server on
// this machine, at the port and path of R.string.urlBotones, that answers GET ?url=SITE with the
// buttons kept for that site in stubs/botones.json, and 404 for a site it doesn't know.
package botones;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class ServicioBotones {
    private static HttpServer servidor;

    public static synchronized void iniciar(String urlBotones) throws IOException {
        if (servidor != null) return;
        URI uri = URI.create(urlBotones);
        JsonObject sitios = JsonParser.parseReader(new InputStreamReader(ServicioBotones.class.getResourceAsStream("/botones.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        servidor = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        servidor.createContext(uri.getPath(), intercambio -> {
            JsonElement botones = null;
            String consulta = intercambio.getRequestURI().getQuery();
            for (String parametro : consulta == null ? new String[0] : consulta.split("&")) {
                if (parametro.startsWith("url=")) botones = sitios.get(parametro.substring(4));
            }
            byte[] cuerpo = (botones == null ? "[]" : botones.toString()).getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            intercambio.sendResponseHeaders(botones == null ? 404 : 200, cuerpo.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(cuerpo);
            }
        });
        servidor.start();
    }
}
