/*
 * Runs the disc module through the wizard in three failing cases. Each test checks the dialog
 * text, what is left in the target database, and which requests reached a listener that answers
 * login with "null".
 */
package galdania;

import static galdania.Wizard.answer;
import static galdania.Wizard.column;
import static galdania.Wizard.disc;
import static galdania.Wizard.finish;
import static galdania.Wizard.next;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** A disc's error paths: no target database, a disc that fails half way, and a disc without lessons. */
class DiscErrorsTest {

    @Test
    void missingTargetDatabaseGivesTheDiscsMessageAndTheClientStillInstalls() throws Exception {
        File folder = Wizard.installFolder(false);
        // Its login answer "null" is what loginToServer gives when nothing listens, so no stop
        // request is expected.
        Listener server = new Listener(folder, "null");
        disc("Глава 1", true, "a.swf");
        byte[] air = Wizard.client();
        GaldaNia frame = Wizard.atInstallStep(folder, "disc", "client");
        next(frame);
        assertEquals("База ресурсов в указанном каталоге не обнаружена:\n" + new File(folder, "examen.db"), answer(JOptionPane.OK_OPTION));
        finish(frame);
        // The failed disc install does not create the missing database.
        assertFalse(new File(folder, "examen.db").exists());
        assertArrayEquals(air, Files.readAllBytes(new File(folder, "ExamenClient/ExamenClient.air").toPath()));
        // A failed disc sends no add-button request.
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("installerAddButtonRequest")));
    }

    @Test
    void sqlErrorRollsBackAndAsksForNoButton() throws Exception {
        File folder = Wizard.installFolder(true);
        Listener server = new Listener(folder, "null");
        // Without a thumbs table, the disc fails after its resources are written, which exercises
        // the rollback.
        disc("Глава 1", false, "a.swf", "b.swf");
        GaldaNia frame = Wizard.atInstallStep(folder, "disc");
        next(frame);
        // While the error dialog is up, both Next and Close are disabled.
        Wizard.window(JDialog.class);
        assertFalse(frame.nextButton.isEnabled());
        assertFalse(frame.closeButton.isEnabled());
        assertTrue(answer(JOptionPane.OK_OPTION).contains("no such table: thumbs"));
        finish(frame);
        // The install is rolled back, so neither table keeps a row.
        assertEquals(List.of(), column(folder, "SELECT id FROM resources"));
        assertEquals(List.of(), column(folder, "SELECT id FROM resources_info"));
        // Only login and start are sent; there is no stop, since the login answer was not
        // "running".
        assertEquals(List.of("{\"request\":\"installerLogin\"}", "{\"request\":\"installerStartRequest\"}"), server.requests);
    }

    @Test
    void discWithoutLessonsIsShownAsAnError() throws Exception {
        File folder = Wizard.installFolder(true);
        Listener server = new Listener(folder, "null");
        // With no files, the disc has no lessons, and the install hits an empty list.
        disc("Глава 1", true);
        GaldaNia frame = Wizard.atInstallStep(folder, "disc");
        next(frame);
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Index 0 out of bounds for length 0\n"));
        finish(frame);
        assertEquals(List.of("{\"request\":\"installerLogin\"}", "{\"request\":\"installerStartRequest\"}"), server.requests);
    }
}
