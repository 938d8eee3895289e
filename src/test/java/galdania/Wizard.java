/*
 * Helpers that drive the real GaldaNia frame from a test thread. Calls go to the Swing thread
 * through onEdt or invokeLater, and waitFor polls until the frame or a dialog reaches a state.
 * Other helpers lay module files under MEDIA, make install folders and read databases through
 * SQLite JDBC. A test usually calls installFolder, lays modules, then calls atInstallStep and
 * next, answer if a dialog opens, and finally finish.
 */
package galdania;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the real wizard on the Swing thread, as a user would. The tests run from a media folder
 * (surefire's working folder), where they lay the module folders that gui.xml names.
 */
class Wizard {

    /**
     * This is the JVM's working folder; files laid here persist across tests, while disc rewrites
     * its database each time.
     */
    static final File MEDIA = new File(System.getProperty("user.dir"));

    /**
     * Runs the call on the Swing thread and waits. An Exception thrown there, checked or not, is
     * rethrown here, while an Error comes back wrapped by invokeAndWait. It must not be called
     * from the Swing thread itself, where invokeAndWait throws.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 100 ms for up to 300 rounds, about 30 seconds; the final check after the
        // loop lets a condition that turns true at the end pass.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    static GaldaNia open() throws Exception {
        return onEdt(() -> {
            GaldaNia frame = new GaldaNia();
            frame.setVisible(true);
            return frame;
        });
    }

    /** Clicks Next without waiting, since the step may open a modal dialog. */
    static void next(GaldaNia frame) {
        SwingUtilities.invokeLater(() -> frame.nextButton.doClick());
    }

    static <T extends Window> T window(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            // Scans all windows on each poll; if several showing windows match, the last one
            // listed wins.
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                }
            }
            return found.get() != null;
        }, type.getSimpleName());
        return found.get();
    }

    /** Answers the modal option pane that is showing; returns its message. */
    static String answer(int option) throws Exception {
        JDialog dialog = window(JDialog.class);
        return onEdt(() -> {
            // Expects the option pane to be the dialog's first content component. Setting its
            // value closes the dialog and hands that option back to the code that opened it.
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            pane.setValue(option);
            return pane.getMessage().toString();
        });
    }

    /** An install folder, with the server's examen.db made from the stand-in's schema or without. */
    static File installFolder(boolean withDb) throws Exception {
        // Makes a new temp folder on each call; nothing deletes it.
        File folder = Files.createTempDirectory("install").toFile();
        if (withDb) {
            try (Connection conn = db(folder)) {
                // basedir is the project folder; the whole schema file goes through a single
                // executeUpdate call.
                conn.createStatement().executeUpdate(Files.readString(
                        Path.of(System.getProperty("basedir"), "stubs", "examen-server", "examen.sql")));
            }
        }
        return folder;
    }

    /** Points the installer at a port where nothing listens, unless a listener writes its own. */
    static void noServer(File installFolder) throws IOException {
        int port;
        // Binding port 0 and closing it at once gives a port where nothing listens, so the
        // installer's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(new File(installFolder, "server.properties").toPath(), "port=" + port + "\n");
    }

    static Connection db(File folder) throws Exception {
        // SQLite creates the file if it does not exist.
        return DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "examen.db"));
    }

    static List<String> column(File folder, String sql) throws Exception {
        // Reads the first column of each row as text, opening a new connection on each call.
        try (Connection conn = db(folder); ResultSet rs = conn.createStatement().executeQuery(sql)) {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        }
    }

    /**
     * Lays the media's disc module: disc/examen.db with one lesson a file, each file's bytes its
     * name and chapter, its thumb the same with ".t", and the keywords "общее, &lt;file&gt;".
     * withThumbs false leaves the thumbs table out.
     */
    static void disc(String chapter, boolean withThumbs, String... files) throws Exception {
        File disc = new File(MEDIA, "disc");
        disc.mkdirs();
        // Deleting the old file gives fresh tables; other files under MEDIA stay.
        new File(disc, "examen.db").delete();
        try (Connection conn = db(disc); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE resources_info (id_resources INTEGER, chapter TEXT, theme TEXT, grade TEXT,"
                    + " subject TEXT, lesson TEXT, filename TEXT, answers_count INTEGER, theme_arrange TEXT, lesson_arrange TEXT)");
            st.executeUpdate("CREATE TABLE resources (id INTEGER PRIMARY KEY, data BLOB)");
            if (withThumbs) {
                st.executeUpdate("CREATE TABLE thumbs (id_resources INTEGER, thumb BLOB)");
            }
            st.executeUpdate("CREATE TABLE keywords (filenames TEXT, keyword TEXT)");
            st.executeUpdate("CREATE TABLE products (status BLOB)");
            PreparedStatement product = conn.prepareStatement("INSERT INTO products VALUES (?)");
            product.setBytes(1, ("key of " + chapter).getBytes());
            product.executeUpdate();
            // Example: files a.swf and b.swf get ids 1 and 2, lessons "Урок 1" and "Урок 2", and
            // lesson_arrange "1" and "2".
            for (int i = 0; i < files.length; i++) {
                int id = i + 1;
                String name = files[i];
                PreparedStatement res = conn.prepareStatement("INSERT INTO resources VALUES (?,?)");
                res.setInt(1, id);
                res.setBytes(2, (name + chapter).getBytes());
                res.executeUpdate();
                if (withThumbs) {
                    PreparedStatement thumb = conn.prepareStatement("INSERT INTO thumbs VALUES (?,?)");
                    thumb.setInt(1, id);
                    thumb.setBytes(2, (name + chapter + ".t").getBytes());
                    thumb.executeUpdate();
                }
                // Theme, grade, subject, answers count and theme order are the same for every
                // lesson.
                PreparedStatement info = conn.prepareStatement("INSERT INTO resources_info VALUES (?,?,'Тема','5','Алгебра',?,?,3,'1',?)");
                info.setInt(1, id);
                info.setString(2, chapter);
                info.setString(3, "Урок " + id);
                info.setString(4, name);
                info.setString(5, Integer.toString(id));
                info.executeUpdate();
                PreparedStatement keywords = conn.prepareStatement("INSERT INTO keywords VALUES (?,?)");
                keywords.setString(1, name);
                keywords.setString(2, "общее, " + name);
                keywords.executeUpdate();
            }
        }
    }

    /** Lays the media's client module and the AIR tools' stand-ins; returns the package's bytes. */
    static byte[] client() throws Exception {
        for (String tool : new String[]{"arh", "AirInstaller"}) {
            Path from = Path.of(System.getProperty("basedir"), "stubs", tool);
            try (Stream<Path> files = Files.walk(from)) {
                // Files.walk lists a folder before its contents, so each directory exists before
                // files are copied into it.
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path to = MEDIA.toPath().resolve(tool).resolve(from.relativize(file));
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        byte[] air = "PK air package".getBytes();
        // Placed under the nix folder, which matches what getOsType returns on Linux.
        File pack = new File(MEDIA, "ExamenClient/nix/ExamenClient.air");
        pack.getParentFile().mkdirs();
        Files.write(pack.toPath(), air);
        return air;
    }

    /** Opens the wizard on its installing step, for installFolder, with only the given module types checked. */
    static GaldaNia atInstallStep(File installFolder, String... types) throws Exception {
        GaldaNia frame = open();
        onEdt(() -> {
            frame.chooseDirPanel.textField.setText(installFolder.getPath());
            for (ListObject module : frame.chooseInstallOptionsPanel.modules) {
                // Toggles each row whose check state differs from the wanted one, so exactly the
                // given types end up checked.
                if (module.isBoxChecked() != Arrays.asList(types).contains(module.getType())) {
                    module.toggleBox();
                }
            }
            // Three clicks go from licence to folder to modules, then to the installing step, all
            // in one Swing task, so each of those steps must return 1 without a dialog. The folder
            // click also stores the path in user preferences.
            for (int i = 0; i < 3; i++) {
                frame.nextButton.doClick();
            }
            return null;
        });
        waitFor(frame.installingPanel::isShowing, "installing step");
        return frame;
    }

    /** Waits for the install to end, checks the last step's buttons and closes with Next. */
    static void finish(GaldaNia frame) throws Exception {
        // The label "готово" with Close enabled marks the end. The click below disposes the frame
        // only if installStarted is already set, which the check after it asserts.
        waitFor(() -> frame.nextButton.getText().equals("готово") && frame.closeButton.isEnabled(), "end of install");
        onEdt(() -> {
            frame.nextButton.doClick();
            return null;
        });
        if (frame.isDisplayable()) {
            throw new AssertionError("Next did not close the installer");
        }
    }
}
