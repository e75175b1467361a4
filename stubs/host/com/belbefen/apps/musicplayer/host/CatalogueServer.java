package com.belbefen.apps.musicplayer.host;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the server of JsonMusicProvider's MUSIC_URL: an HTTPS server on this machine's
 * port 443 serving the files of a folder by their path. The hosts file next to the host part
 * points the URL's name here (jdk.net.hosts.file); its key (javax.net.ssl.keyStore) and the trust
 * store holding its certificate (javax.net.ssl.trustStore) are made by keytool in the build.
 */
public final class CatalogueServer implements AutoCloseable {

    private final HttpsServer server;

    public CatalogueServer(File folder) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
