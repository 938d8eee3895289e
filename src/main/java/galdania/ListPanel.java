/*
 * Builds the row shown for one ListObject: a checkbox, an icon and the wrapped module name, left
 * to right. The checkbox copies the object's state when the row is built and never writes it back.
 * The selected look is a 4-pixel blue frame.
 */
package galdania;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

class ListPanel extends JPanel
{
    JCheckBox box;
    ImageIcon icon;
    JTextArea textArea;
    Border border;
    ListObject listObject;
            
    public ListPanel(ListObject listObject)
    {
        this.listObject = listObject;
        this.setLayout(new BoxLayout(ListPanel.this,BoxLayout.X_AXIS));
        //add checkbox
        box = new JCheckBox();
        box.setSelected(listObject.isBoxChecked());
        box.setEnabled(listObject.isBoxEnabled());
        box.setVisible(listObject.isBoxVisible());
        this.add(box);
        
        //add icon
        icon = new ImageIcon(listObject.getIconName());
        this.add(new JLabel(icon));
        
        //add text
        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setText(listObject.getModuleName());
        this.add(textArea);
        
        // Every row starts with the unselected border.
        setSelected(false);
    }
    /**
     * Being final, it cannot be overridden, so the call from the constructor always runs this
     * code.
     */
    public final void setSelected(boolean toggle)
    {
        if(toggle)
        {
            border = BorderFactory.createLineBorder(Color.BLUE,4);
        }
        else 
        {
            // Keeps 4 pixels on every side to match the blue line, so a row keeps its height.
            border = BorderFactory.createEmptyBorder(4,4,4,4);
        }
        this.setBorder(border);
    }
    public void setBoxEnabled(boolean flag)
    {
        box.setEnabled(flag);
    }
    public void setBoxChecked(boolean flag)
    {
        box.setSelected(flag);
    }
}
