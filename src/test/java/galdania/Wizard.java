package galdania;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the real wizard on the Swing thread, as a user would. */
class Wizard {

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
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            pane.setValue(option);
            return pane.getMessage().toString();
        });
    }
}
