/*
 * Checks the first three steps through the real frame. It covers the opening licence step and
 * Close, and the folder step's default, stored and chosen paths, including when the path gets
 * stored. It also covers the module list built from gui.xml and a click that toggles a row. Each
 * test leaves its frame in the field for the after-each dispose.
 */
package galdania;

import static galdania.Wizard.next;
import static galdania.Wizard.onEdt;
import static galdania.Wizard.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The wizard frame, the licence, install folder and module steps. */
class WizardStepsTest {

    /**
     * This is the same user preferences node the frame writes on leaving the folder step, so the
     * tests change the real stored value.
     */
    Preferences system = Preferences.userRoot().node("examenServer").node("system");
    GaldaNia frame;

    @BeforeEach
    void clearStoredPath() {
        // Cleared first so the folder step shows its default path.
        system.remove("lastUsedPath");
    }

    @AfterEach
    void close() throws Exception {
        // Disposes only the last frame the test opened.
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    void opensOnLicenceAndNextWalksTheStepsThenCloseQuits() throws Exception {
        frame = Wizard.open();
        assertEquals("Установка ЭКЗАМЕН-МЕДИА", frame.getTitle());
        // Title and size come from gui.xml through XmlPrefs.
        assertEquals(800, frame.getWidth());
        assertEquals(500, frame.getHeight());
        assertTrue(frame.licensePanel.isShowing());
        assertEquals("LIENSE", frame.licensePanel.textArea.getText());
        assertTrue(frame.licensePanel.textArea.isShowing());

        // next does not wait, so each step change is polled for.
        next(frame);
        waitFor(frame.chooseDirPanel::isShowing, "folder step");
        next(frame);
        waitFor(frame.chooseInstallOptionsPanel::isShowing, "module step");
        assertTrue(onEdt(() -> frame.closeButton.isShowing()));

        onEdt(() -> {
            // Close disposes the frame directly, without going through next().
            frame.closeButton.doClick();
            return null;
        });
        assertFalse(frame.isDisplayable());
    }

    @Test
    void folderStepStartsWithDefaultThenStoredPathAndStoresWhatItHoldsOnLeaving() throws Exception {
        frame = Wizard.open();
        String sep = File.separator;
        // With nothing stored, the default is the home folder plus two fixed folders.
        assertEquals(System.getProperty("user.home") + sep + "ЭКЗАМЕН-МЕДИА-СЕТЕВАЯ" + sep + "Экзамен-Сервер",
                frame.getInstallPath());
        frame.dispose();

        // A stored path replaces the default in the next frame opened.
        system.put("lastUsedPath", "/stored/path");
        frame = Wizard.open();
        assertEquals("/stored/path", frame.getInstallPath());

        // Made canonical so its path string matches what the chooser hands back, letting the wait
        // below compare them.
        File chosen = Files.createTempDirectory("chosen").toFile().getCanonicalFile();
        next(frame);
        waitFor(frame.chooseDirPanel::isShowing, "folder step");
        // Uses invokeLater, since the chooser dialog is modal and would block onEdt.
        SwingUtilities.invokeLater(() -> frame.chooseDirPanel.chooseButton.doClick());
        JDialog dialog = Wizard.window(JDialog.class);
        onEdt(() -> {
            JFileChooser chooser = (JFileChooser) dialog.getContentPane().getComponent(0);
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
            return null;
        });
        waitFor(() -> frame.getInstallPath().equals(chosen.getPath()), "chosen folder");
        // Choosing a folder fills the field but does not store it yet.
        assertEquals("/stored/path", system.get("lastUsedPath", null));

        next(frame);
        waitFor(frame.chooseInstallOptionsPanel::isShowing, "module step");
        // Leaving the folder step with Next stores the chosen path.
        assertEquals(chosen.getPath(), system.get("lastUsedPath", null));
    }

    @Test
    void moduleRowsComeFromGuiXmlAndAClickTogglesAndDescribes() throws Exception {
        frame = Wizard.open();
        ChooseInstallOptionsPanel panel = frame.chooseInstallOptionsPanel;
        // Rows follow gui.xml's order and all start checked.
        assertEquals(List.of("Экзамен-Сервер", "Учебный диск", "Экзамен-Клиент"),
                panel.modules.stream().map(ListObject::getModuleName).collect(Collectors.toList()));
        assertEquals(List.of("application", "disc", "client"),
                frame.getSelectedOptions().stream().map(ListObject::getType).collect(Collectors.toList()));

        next(frame);
        next(frame);
        waitFor(panel::isShowing, "module step");
        onEdt(() -> {
            // Press, release and click are dispatched 5 pixels inside row 1's cell, in the order a
            // real mouse click arrives.
            Rectangle cell = panel.list.getCellBounds(1, 1);
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                panel.list.dispatchEvent(new MouseEvent(panel.list, id, System.currentTimeMillis(),
                        MouseEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
            }
            return null;
        });
        // The click unchecks the disc row and shows its description in the text area.
        assertFalse(panel.modules.get(1).isBoxChecked());
        assertEquals("Учебные материалы диска: добавляются в базу сервера.", panel.textArea.getText());
        assertTrue(panel.textArea.isShowing());
        assertEquals(List.of("application", "client"),
                frame.getSelectedOptions().stream().map(ListObject::getType).collect(Collectors.toList()));
    }
}
