/*
 * A raw DefaultListModel subclass that adds no members.
 */
package galdania;

import javax.swing.DefaultListModel;

public class MyListModel extends DefaultListModel
{
}
