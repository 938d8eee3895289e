/*
 * A daemon thread, started by its constructor, that takes one connection at a time. It reads one
 * frame per connection and appends that frame's JSON to requests in arrival order.
 */
package galdania;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The test's own listener on this machine, at the port it writes to the install folder's
 * server.properties. It records each framed request and answers the login with a fixed word.
 */
class Listener extends Thread {

    final List<String> requests = new CopyOnWriteArrayList<>();
    final ServerSocket server;
    final String loginAnswer;

    Listener(File installFolder, String loginAnswer) throws IOException {
        this.loginAnswer = loginAnswer;
        // Port 0 picks any free port; 50 is the accept backlog.
        server = new ServerSocket(0, 50, InetAddress.getLocalHost());
        Files.writeString(new File(installFolder, "server.properties").toPath(), "port=" + server.getLocalPort() + "\n");
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // A frame is a 4-byte length, a 4-byte type, then that many payload bytes, read as
                // UTF-8.
                byte[] payload = new byte[in.readInt()];
                int type = in.readInt();
                in.readFully(payload);
                String json = new String(payload, StandardCharsets.UTF_8);
                if (json.contains("installerLogin")) {
                    // writeUTF puts a 2-byte length before the text.
                    new DataOutputStream(socket.getOutputStream()).writeUTF(loginAnswer);
                }
                // Blocks until the client closes; extra bytes or a type other than 1 mark the
                // entry, so exact-match asserts fail.
                if (in.read() != -1 || type != 1) {
                    json = "bad frame: type " + type + ", " + json;
                }
                requests.add(json);
            } catch (IOException ex) {
                // Any I/O error, such as a short frame, ends the thread, and later requests go
                // unrecorded.
                return;
            }
        }
    }
}
