/*
 * Renders each cell as a new ListPanel built from its ListObject. The selection and focus flags
 * passed in are not read, so rows never show the blue selected frame.
 */
package galdania;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MyListRenderer implements ListCellRenderer
{

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Any value in the list that is not a ListObject throws ClassCastException here.
        ListObject listObject = (ListObject)value;
        ListPanel listPanel = new ListPanel(listObject);
        listPanel.setBoxEnabled(listObject.isBoxEnabled());
        listPanel.setBoxChecked(listObject.isBoxChecked());
        listPanel.repaint();
        return listPanel;
    }
    
}
