/*
 * Builds the panel where the user picks the install directory. It shows a label whose text comes
 * from xmlPrefs, then a 50-column text field. The field is filled from the stored "lastUsedPath"
 * user preference, or from an OS-dependent default when none is stored. A button opens a
 * directory-only chooser, and the canonical path of an approved choice replaces the field text.
 * PanelAction just returns 1.
 */
package galdania;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChooseDirPanel extends JPanel implements IPanelAction {

    GaldaNia galdaNia;
    /**
     * Holds the directory shown to the user; it starts as the stored or default path and is
     * overwritten by each approved chooser selection.
     */
    JTextField textField;
    JButton chooseButton;
    JFileChooser chooser;
    JLabel lab;
    XmlPrefs xmlPrefs;

    public ChooseDirPanel(final GaldaNia galdaNia) {
        //CONSTRUCTOR

        this.galdaNia = galdaNia;
        xmlPrefs = galdaNia.xmlPrefs;
        setLayout(new FlowLayout());
        //TEXTS
        lab = new JLabel(xmlPrefs.getString("chooseInstallDir"));
        add(lab);

        textField = new JTextField(50);
        //gets last used path from path storage
        textField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Reads the per-user node examenServer/system; the null default tells an absent key apart,
        // so the OS fallback below applies.
        Preferences lastUsedPref = Preferences.userRoot().node("examenServer").node("system");
        String pathStr = lastUsedPref.get("lastUsedPath", null);
        if (pathStr == null) {
            //if path not exists, set default path
            if (galdaNia.getOsType().equals("mac")) {
                //if mac
        pathStr = "/Applications/Экзамен-Сервер.app/Contents/Resources/Java/";
            } else {
                //else windows or linux
                pathStr = System.getProperty("user.home")
                        + System.getProperty("file.separator", File.separator)
                        + "ЭКЗАМЕН-МЕДИА-СЕТЕВАЯ"
                        + System.getProperty("file.separator", File.separator)
                        + "Экзамен-Сервер";
            }
        }

        // Whichever path was chosen is shown as is; nothing here checks that the directory exists.
        textField.setText(pathStr);
        add(textField);
        //BUTTONS
        chooseButton = new JButton("выбрать");

        chooseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A new chooser is made on every click and starts at the process working
                // directory, not at the path currently in the field.
                chooser = new JFileChooser(".");
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int choice = chooser.showOpenDialog(ChooseDirPanel.this);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                // Cancel or closing the dialog leaves the field text unchanged.
                if (choice == JFileChooser.APPROVE_OPTION) {
                    try {
                        // getCanonicalPath resolves relative parts and can throw IOException; in
                        // that case the field keeps its old text and the error is only logged.
                        textField.setText(chooser.getSelectedFile().getCanonicalPath());
                    } catch (IOException ex) {
                        Logger.getLogger(ChooseDirPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });

        add(chooseButton);

    }

    @Override
    public int PanelAction() {
        // Returns the constant 1 without looking at the entered path.
        return 1;
    }
}
