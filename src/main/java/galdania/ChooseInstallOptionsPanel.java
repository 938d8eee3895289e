/*
 * Shows the modules from xmlPrefs as a list in the top area, with a word-wrapped description area
 * filling the rest. Clicking a row toggles that module's box and shows its description scrolled to
 * the top. It then repaints the list so the changed state is drawn. The JList wraps the same
 * modules vector, so toggles change the module objects in place.
 */
package galdania;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ChooseInstallOptionsPanel extends JPanel implements IPanelAction {

    JList list;
    JPanel leftPanel;
    JPanel rightPanel;
    JScrollPane listScroll;
    JScrollPane textScroll;
    JTextArea textArea;
    Vector<ListObject> modules;
    GaldaNia galdaNia;
    XmlPrefs xmlPrefs;

    public ChooseInstallOptionsPanel(GaldaNia galdaNia) {
        // With BorderLayout, leftPanel sits in NORTH and rightPanel takes CENTER through the plain
        // add, so the description area gets the spare height.
        setLayout(new BorderLayout());
        //leftpanel
        this.galdaNia = galdaNia;
        xmlPrefs = this.galdaNia.xmlPrefs;
        leftPanel = new JPanel();
        // A 1x1 GridLayout makes the single scroll pane fill its panel.
        leftPanel.setLayout(new GridLayout(1, 1));
        add(leftPanel, BorderLayout.NORTH);
        //rightpanel
        rightPanel = new JPanel();
        rightPanel.setLayout(new GridLayout(1, 1));
        add(rightPanel);

        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textScroll = new JScrollPane(textArea);
        rightPanel.add(textScroll);
        modules = xmlPrefs.getModulesList();
        // The list is backed by the modules vector itself, so a list index is also an index into
        // modules.
        list = new JList(modules);
        list.setCellRenderer(new MyListRenderer());
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The selected index is used directly as an index into modules, which depends on
                // the shared order above.
                ListObject obj = modules.get(list.getSelectedIndex());
                obj.toggleBox();
                textArea.setText(obj.getDescription());
                // Resetting the caret and the scroll bar makes each new description start at its
                // top instead of keeping the previous scroll offset.
                textArea.setCaretPosition(0);
                textScroll.getVerticalScrollBar().setValue(textScroll.getVerticalScrollBar().getMinimum());
                // toggleBox changes the object, not the list model, so the list gets no change
                // event; repaint redraws the new box state.
                list.repaint();
            }
        });
        listScroll = new JScrollPane(list);
        leftPanel.add(listScroll);

    }

    @Override
    public int PanelAction() {
        // Returns the constant 1, as ChooseDirPanel does.
        return 1;
    }
}
