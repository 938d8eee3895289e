/*
 * Reads installer settings from a DOM document, either the one passed in or gui.xml loaded from
 * the classpath. Getters read attributes on the first main or install element or on string
 * elements, and getModulesList turns each object element into a ListObject. A missing element or
 * attribute makes a getter throw NullPointerException, except getString, which returns an empty
 * string.
 */
package galdania;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class XmlPrefs
{
    GaldaNia galdaNia;
    Document doc;
    public XmlPrefs(Document doc, GaldaNia galdaNia)
    {
        this.doc = doc;
        this.galdaNia = galdaNia;
        // The relative name resolves against this class's package. The stream is opened only when
        // no document was given, and closed after parsing.
        // A parse failure is only logged and leaves doc null, so every getter then throws
        // NullPointerException.
        if(doc==null)
        try (InputStream is = getClass().getResourceAsStream("gui.xml"))
        {
            this.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        }
        catch (ParserConfigurationException ex)
        {
            Logger.getLogger(XmlPrefs.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (SAXException ex) 
        {
            Logger.getLogger(XmlPrefs.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IOException ex) 
        {
            Logger.getLogger(XmlPrefs.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Reads attribute key of the first main element: for <main width="640"/>, key width gives
     * "640".
     */
    public String getStr(String key)
    {
        Node e = doc.getElementsByTagName("main").item(0);
        return e.getAttributes().getNamedItem(key).getTextContent();
    }
    /**
     * Scans string elements in document order and returns key from the first one that has it, so a
     * later duplicate is ignored.
     */
    public String getString(String key)
    {
        NodeList stringNodes = doc.getElementsByTagName("string");
        for(int i=0;i<stringNodes.getLength();i++)
        {
            NamedNodeMap attributes = stringNodes.item(i).getAttributes();
            Node value = attributes.getNamedItem(key);
            if(value!=null)
            {
                return value.getTextContent();
            }
        }
        return "";
    }
    public boolean getInstallPrefAsBoolean(String key)
    {
        Node node = doc.getElementsByTagName("install").item(0);
        String string = node.getAttributes().getNamedItem(key).getTextContent();
        boolean boolValue =false;
        try
        {
            // Boolean.valueOf(String) gives true only for "true" in any case, so "yes" or "1"
            // reads as false.
            boolValue = Boolean.valueOf(string);
            return boolValue;
        }
        catch(Exception ex)
        {
            return boolValue;
        }
    }
    public String getInstallPrefAsString(String key)
    {
        Node node = doc.getElementsByTagName("install").item(0);
        return node.getAttributes().getNamedItem(key).getTextContent();
    }
    public int getInt(String key)
    {
        // Throws NumberFormatException for text that is not a plain integer, such as " 640" with a
        // leading space.
        return Integer.valueOf(getStr(key));
    }
    /**
     * Returns objects in document order. getElementsByTagName searches all descendants, so nested
     * object elements are included. Each of name, icon, data, boxChecked, boxEnabled, boxVisible
     * and type is required, and one missing attribute aborts the whole list.
     */
    public Vector<ListObject> getModulesList()
    {
        NodeList objNodes = doc.getElementsByTagName("object");
        Vector<ListObject> objectsToInstall = new Vector<>();
        for(int i=0;i<objNodes.getLength();i++)
        {
            Node node = objNodes.item(i);
            if(node.getNodeType()==Node.ELEMENT_NODE)
            {
                String moduleName = node.getAttributes().getNamedItem("name").getTextContent();//name
                String iconPath = node.getAttributes().getNamedItem("icon").getTextContent();//icon
                String sourceDir = node.getAttributes().getNamedItem("data").getTextContent();//data       
                boolean boxChecked = Boolean.valueOf(node.getAttributes().getNamedItem("boxChecked").getTextContent());
                boolean boxEnabled = Boolean.valueOf(node.getAttributes().getNamedItem("boxEnabled").getTextContent());
                boolean boxVisible = Boolean.valueOf(node.getAttributes().getNamedItem("boxVisible").getTextContent());
                String type = node.getAttributes().getNamedItem("type").getTextContent();
                String description = getDescription(node);
                ListObject listObject = new ListObject(iconPath, moduleName, type, description, boxEnabled, boxChecked, boxVisible);
                listObject.setSourceDir(sourceDir);
                objectsToInstall.add(listObject);
            }
        }
        return objectsToInstall;
    }
    /**
     * Returns the full text of the last element child, descendants included. For children
     * <a>x</a><b>y</b> it gives "y", and with no element child it gives "".
     */
    private String getDescription(Node node)
    {
        NodeList children = node.getChildNodes();
        String description="";
        for(int i=0;i<children.getLength();i++)
        {
            if(children.item(i).getNodeType()==Node.ELEMENT_NODE)
            {
                description = children.item(i).getTextContent();
            }
        }
        return description;
    }
}
