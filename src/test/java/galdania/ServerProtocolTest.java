/*
 * Uses a listener that answers login with "running" to check the requests the install step sends,
 * in order. It also checks that loginToServer finds a listener started after a failed try.
 */
package galdania;

import static galdania.Wizard.answer;
import static galdania.Wizard.disc;
import static galdania.Wizard.finish;
import static galdania.Wizard.next;
import static galdania.Wizard.onEdt;
import static galdania.Wizard.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The installing step asks a running server to stop, then to add the disc's button and start; a failed login is not kept. */
class ServerProtocolTest {

    @Test
    void runningServerIsAskedToStopThenToAddTheButtonAndStart() throws Exception {
        File folder = Wizard.installFolder(true);
        Listener server = new Listener(folder, "running");
        disc("Глава 1", true, "a.swf");
        GaldaNia frame = Wizard.atInstallStep(folder, "disc");

        next(frame);
        // Declining the stop leaves the install unstarted on its step with nothing inserted, so
        // Next can try again.
        assertTrue(answer(JOptionPane.NO_OPTION).contains("остановить СЕРВЕР"));
        assertFalse(onEdt(() -> frame.installStarted));
        assertTrue(frame.installingPanel.isShowing());
        assertEquals(List.of(), Wizard.column(folder, "SELECT id FROM resources"));

        next(frame);
        answer(JOptionPane.YES_OPTION);
        finish(frame);
        // Requests reach the listener on its own thread, so the test waits for all five.
        waitFor(() -> server.requests.size() == 5, "all requests");
        // One login is sent per Next, followed by stop, add-button with the disc name, and start.
        assertEquals(List.of(
                "{\"request\":\"installerLogin\"}",
                "{\"request\":\"installerLogin\"}",
                "{\"request\":\"installerStopRequest\"}",
                "{\"request\":\"installerAddButtonRequest\", \"discName\":\"Глава 1\", \"discType\":\"активировать\"}",
                "{\"request\":\"installerStartRequest\"}"), server.requests);
    }

    @Test
    void aFailedLoginLeavesNoDeadConnectionForTheNextRequest() throws Exception {
        File folder = Wizard.installFolder(false);
        Wizard.noServer(folder);
        // Nothing listens yet, so login gives "null"; the listener then writes its own port, and a
        // new connect finds it.
        assertEquals("null", ConnectionToServer.connect(folder.getPath()).loginToServer());
        new Listener(folder, "running");
        assertEquals("running", ConnectionToServer.connect(folder.getPath()).loginToServer());
    }
}
