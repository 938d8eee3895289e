package galdania;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One shared connection to a server on the local host. Each request, answered or failed, closes
 * the socket and clears the shared instance, so the next connect opens a new socket.
 */
public class ConnectionToServer {

    private Socket socket;
    private DataInputStream din;
    private DataOutputStream dout;
    private int port = 3000;
    private String pathTo;
    private static ConnectionToServer connectionToServer = null;

    /**
     * The port comes from server.properties in pathTo, or 3000 by default. Connect errors are
     * swallowed and leave the streams null. Later calls then end in their catch blocks:
     * sendRequest does nothing and loginToServer returns "null".
     */
    private ConnectionToServer(String pathTo) {
        this.pathTo = pathTo;
        port = getPort();
        try {
            InetAddress ip = InetAddress.getLocalHost();
            socket = new Socket(ip, port);
            // Reads block for at most 2000 ms. A timeout is an IOException, so loginToServer
            // returns "null".
            socket.setSoTimeout(2000);
            din = new DataInputStream(socket.getInputStream());
            dout = new DataOutputStream(socket.getOutputStream());
        } catch (ConnectException ex) {
        } catch (SocketTimeoutException ex) {
            //Too long answer
        } catch (UnknownHostException ex) {
        } catch (IOException ex) {
            //не удалось подключиться к серверу
        } catch (Exception ex) {
        }

    }

    /**
     * pathTo is used only when no instance exists yet. A cached instance keeps its first path and
     * port.
     */
    public static ConnectionToServer connect(String pathTo) {
        if (connectionToServer == null) {
            connectionToServer = new ConnectionToServer(pathTo);
        }
        return connectionToServer;
    }

    public void sendRequest(String request) {
        try {
            dout.write(getMessageBytes(request));
            dout.close();
            connectionToServer = null;
            //опустошаем буфер и закрываем соединение
        } catch (IOException ex) {
            //не удалось отправить запрос
        } catch (Exception ex) {
            //не удалось правильно извлечь запрос
        } finally {
            close();
        }
    }

    public byte[] getMessageBytes(String message) throws Exception {
        int messageType = 1;
        byte[] messageBytes = message.getBytes("UTF8");
        return addInfoBytes(messageBytes, messageType);
    }

    /**
     * Frame layout: 4-byte big-endian payload length, 4-byte message type, then the payload.
     * Example: "{}" is 2 bytes, so the frame is 00 00 00 02 00 00 00 01 7B 7D, 10 bytes in all.
     */
    public byte[] addInfoBytes(byte[] messageBytes, int messageType) {
        System.gc();
        byte[] messageLength = ByteBuffer.allocate(4).putInt(messageBytes.length).array();
        byte[] dataType = ByteBuffer.allocate(4).putInt(messageType).array();
        byte[] finalMessage = new byte[messageBytes.length + 8];
        System.arraycopy(messageLength, 0, finalMessage, 0, 4);
        System.arraycopy(dataType, 0, finalMessage, 4, 4);
        System.arraycopy(messageBytes, 0, finalMessage, 8, messageBytes.length);
        return finalMessage;
    }

    public String loginToServer() {
        try {
            String request = "{\"request\":\"installerLogin\"}";
            dout.write(getMessageBytes(request));
            // The reply is read as a 2-byte length followed by modified UTF-8, which differs from
            // the request framing.
            String answer = din.readUTF();
            dout.close();
            connectionToServer = null;
            return answer;
            //опустошаем буфер и закрываем соединение
        } catch (IOException ex) {
            // The string "null" is returned, not a null reference, so callers must compare text.
            return "null";
            //нет листенера на порту
        } catch (Exception ex) {
            return "null";
        } finally {
            close();
        }
    }

    /**
     * Closes the socket and clears the shared instance, also after a failed request, so the next
     * connect opens a new socket.
     */
    private void close() {
        connectionToServer = null;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
        }
    }

    private int getPort() {
        Properties serverProps = new Properties();
        int port = 3000;
        try {
            File propsFile = new File(pathTo + File.separator + "server.properties");
            if (!propsFile.exists()) {
                // A missing file is not an error; the default port applies.
                return port;
            }
            try (FileInputStream propsStream = new FileInputStream(propsFile)) {
                serverProps.load(propsStream);
            }
            port = Integer.valueOf(serverProps.get("port").toString());
        } catch (IOException ex) {
            Logger.getLogger(ConnectionToServer.class.getName()).log(Level.SEVERE, null, ex);
            return 3000;
            //файл конфигурации не найден
        }
        return port;
    }
}
