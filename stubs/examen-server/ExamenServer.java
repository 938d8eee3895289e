// A plain stand-in for the local exam server, which is not part of this project. It answers the
// installer's requests and keeps a state, running or stopped; it serves no exams.
// Start: java -cp target/galdania.jar stubs/examen-server/ExamenServer.java <install folder>

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamenServer {

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[0]);
        int port = 3000;
        Path props = folder.resolve("server.properties");
        if (Files.exists(props)) {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(props.toFile())) {
                p.load(in);
            }
            port = Integer.parseInt(p.getProperty("port").trim());
        }
        Path db = folder.resolve("examen.db");
        if (!Files.exists(db)) {
            Files.createDirectories(folder);
            Path sql = Path.of(ExamenServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .resolveSibling("examen.sql");
            try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db)) {
                conn.createStatement().executeUpdate(Files.readString(sql));
            }
            System.out.println("created " + db + " from " + sql);
        }
        boolean running = true;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLocalHost())) {
            System.out.println("listening on " + server.getLocalSocketAddress() + ", running");
            while (true) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] payload = new byte[in.readInt()];
                    int type = in.readInt();
                    in.readFully(payload);
                    String json = new String(payload, StandardCharsets.UTF_8);
                    System.out.println("request (type " + type + "): " + json);
                    String request = field(json, "request");
                    if ("installerLogin".equals(request)) {
                        // the installer takes any answer but "null" for a running server
                        new DataOutputStream(socket.getOutputStream()).writeUTF(running ? "running" : "null");
                    } else if ("installerStopRequest".equals(request)) {
                        running = false;
                        System.out.println("stopped");
                    } else if ("installerStartRequest".equals(request)) {
                        running = true;
                        System.out.println("running");
                    } else if ("installerAddButtonRequest".equals(request)) {
                        System.out.println("button added: " + field(json, "discName") + " (" + field(json, "discType") + ")");
                    }
                } catch (Exception ex) {
                    System.out.println("bad request: " + ex);
                }
            }
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
