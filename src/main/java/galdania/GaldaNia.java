/*
 * Runs the installer as a Swing frame. Its title and size come from XmlPrefs, and the four step
 * panels sit in a CardLayout. The shared Next button walks those steps in a fixed order. Each card
 * is named by its step's index as a string, so current picks both the step to run and the card to
 * show. Leaving the folder step also stores its path in the user preferences.
 */
package galdania;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The installer wizard: one step shown at a time, with Next and Close below. Next runs the shown
 * step's PanelAction: 1 moves on, 0 stays. Once the last step has started the install, Next
 * closes the installer.
 */
public class GaldaNia extends JFrame {

    /**
     * Reassigned at the start of each new frame's constructor, so it points at the most recently
     * built one.
     */
    public static GaldaNia mainLink;
    XmlPrefs xmlPrefs = new XmlPrefs(null, this);
    LicensePanel licensePanel;
    ChooseDirPanel chooseDirPanel;
    ChooseInstallOptionsPanel chooseInstallOptionsPanel;
    InstallingPanel installingPanel;
    JPanel[] steps;
    /**
     * Index of the shown step and also its card name; it only grows, up to steps.length - 1.
     */
    int current = 0;
    boolean installStarted = false;
    JPanel stepsPanel;
    CardLayout cards;
    JButton nextButton;
    JButton closeButton;

    public GaldaNia() {
        mainLink = this;
        setTitle(xmlPrefs.getStr("title"));
        setSize(xmlPrefs.getInt("width"), xmlPrefs.getInt("height"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(null);

        licensePanel = new LicensePanel(this);
        chooseDirPanel = new ChooseDirPanel(this);
        chooseInstallOptionsPanel = new ChooseInstallOptionsPanel(this);
        installingPanel = new InstallingPanel(this);
        // This is the walk order: next() finds the folder step by identity and treats the last
        // entry as the install step.
        steps = new JPanel[]{licensePanel, chooseDirPanel, chooseInstallOptionsPanel, installingPanel};
        cards = new CardLayout();
        stepsPanel = new JPanel(cards);
        for (int i = 0; i < steps.length; i++) {
            // The card names "0" to "3" match Integer.toString(current) in next(), and card "0" is
            // the one shown first.
            stepsPanel.add(steps[i], Integer.toString(i));
        }
        add(stepsPanel, BorderLayout.CENTER);

        //BUTTONS
        nextButton = new JButton("Далее");
        nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        closeButton = new JButton("Закрыть");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(nextButton);
        buttons.add(closeButton);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Example: on the folder step current is 1; if its action returns 1, the path is stored,
     * current becomes 2 and card "2" shows. On step 3 a 1 only sets installStarted, so the
     * following click closes the frame.
     */
    private void next() {
        if (installStarted) {
            dispose();
            return;
        }
        // Each step must implement IPanelAction or this cast throws; any result but 1 keeps the
        // step and stores nothing.
        if (((IPanelAction) steps[current]).PanelAction() != 1) {
            return;
        }
        if (steps[current] == chooseDirPanel) {
            Preferences.userRoot().node("examenServer").node("system").put("lastUsedPath", getInstallPath());
        }
        if (current == steps.length - 1) {
            installStarted = true;
        } else {
            cards.show(stepsPanel, Integer.toString(++current));
        }
    }

    public String getOsType() {
        // Lowercased first, so "Windows 10" gives "win", "Mac OS X" gives "mac" and anything else,
        // such as "Linux", gives "nix".
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("win")) {
            return "win";
        }
        return os.startsWith("mac") ? "mac" : "nix";
    }

    public String getInstallPath() {
        return chooseDirPanel.textField.getText();
    }

    public ArrayList<ListObject> getSelectedOptions() {
        // Builds a new list on each call, in the modules' order, holding only checked rows; it is
        // empty if none is checked.
        ArrayList<ListObject> selected = new ArrayList<>();
        for (ListObject listObject : chooseInstallOptionsPanel.modules) {
            if (listObject.isBoxChecked()) {
                selected.add(listObject);
            }
        }
        return selected;
    }

    public void toggleNextButton(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void toggleCloseButton(boolean enabled) {
        closeButton.setEnabled(enabled);
    }

    public void setNextButtonLabel(String label) {
        nextButton.setText(label);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new GaldaNia().setVisible(true);
            }
        });
    }
}
