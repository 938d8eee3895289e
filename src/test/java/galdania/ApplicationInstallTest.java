/*
 * Tests the application module through the real wizard with only that module checked. One test
 * lays server and jre files in the media folder and checks they are copied. The other points the
 * module at a missing folder and checks the error dialog.
 */
package galdania;

import static galdania.Wizard.MEDIA;
import static galdania.Wizard.answer;
import static galdania.Wizard.finish;
import static galdania.Wizard.next;
import static galdania.Wizard.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The application module's folder tree and the media's jre land in the install folder; a failed copy is shown. */
class ApplicationInstallTest {

    /**
     * Creates the parent folders and overwrites the file; files written under MEDIA stay there for
     * later tests.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    @Test
    void applicationTreeAndJreAreCopied() throws Exception {
        write(new File(MEDIA, "server/lib/app.jar"), "jar");
        write(new File(MEDIA, "server/start.sh"), "start");
        write(new File(MEDIA, "jre/bin/java"), "java");
        File folder = Wizard.installFolder(false);
        Wizard.noServer(folder);
        GaldaNia frame = Wizard.atInstallStep(folder, "application");
        onEdt(() -> {
            // Edits the parsed gui document held in memory, on the Swing thread, before the
            // install runs; the first install element must have a copyJre attribute.
            frame.xmlPrefs.doc.getElementsByTagName("install").item(0).getAttributes().getNamedItem("copyJre").setTextContent("true");
            return null;
        });
        next(frame);
        finish(frame);
        assertEquals("jar", Files.readString(new File(folder, "server/lib/app.jar").toPath()));
        assertEquals("start", Files.readString(new File(folder, "server/start.sh").toPath()));
        assertEquals("java", Files.readString(new File(folder, "jre/bin/java").toPath()));
    }

    @Test
    void aModuleFolderMissingFromTheMediaIsShownAsAnError() throws Exception {
        File folder = Wizard.installFolder(false);
        Wizard.noServer(folder);
        GaldaNia frame = Wizard.atInstallStep(folder, "application");
        // Relies on the first module row being the application one, since gui.xml lists
        // application, disc and client in that order.
        frame.chooseInstallOptionsPanel.modules.get(0).setSourceDir("нет на диске");
        next(frame);
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Ошибка установки:\njava.io.FileNotFoundException: нет на диске"));
        // Even after the error, the wizard still reaches its finished state and closes.
        finish(frame);
    }
}
