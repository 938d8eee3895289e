package galdania;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MyListRenderer implements ListCellRenderer
{

    /**
     * A new ListPanel is built on every call, so nothing carries over between rows. value must be
     * a ListObject or the cast throws.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        ListObject listObject = (ListObject)value;
        boolean isBoxEnabled = listObject.isBoxEnabled();
        boolean isBoxChecked = listObject.isBoxChecked();
        ListPanel listPanel = new ListPanel((ListObject)value);
        listPanel.setBoxEnabled(isBoxEnabled);
        listPanel.setBoxChecked(isBoxChecked);
        listPanel.repaint();
        return listPanel;
    }
    
}
