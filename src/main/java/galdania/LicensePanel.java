/*
 * Shows fixed text in a scroll pane that fills the panel. Its action does nothing else and always
 * returns 1.
 */
package galdania;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicensePanel extends JPanel implements IPanelAction
{
    GaldaNia galdaNia;
    JTextArea textArea;
    JScrollPane textScroll;
    
    public LicensePanel(GaldaNia galdaNia)
    {
        // A 1x1 grid stretches the single scroll pane over the whole panel.
        this.setLayout(new GridLayout(1,1));
        this.galdaNia = galdaNia;
        
        textArea = new JTextArea();
        textArea.setText("LIENSE");
        textScroll = new JScrollPane(textArea);
        this.add(textScroll);
    }
    public int PanelAction()
    {
        return 1;
    }
}
