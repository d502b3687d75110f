// Stand-in for the catalogue server: serves the files of a folder (the catalogue data and icons in
// stubs/catalogue/data) over HTTP on this machine, at the port of the address it is given.
package catalogue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class CatalogueServer {

    public static HttpServer start(String address, final String folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(address).getPort()), 0);
        server.createContext("/", exchange -> {
            try {
                byte[] data = Files.readAllBytes(Path.of(folder, exchange.getRequestURI().getPath()));
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
            } catch (IOException e) {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
