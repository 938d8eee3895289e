/*
 * Checks how XmlPrefs reads a parsed DOM document. Each test builds a small gui document in memory
 * and asserts one reading rule: string lookups, install flags, or the module list and its check
 * boxes.
 */
package galdania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/** The rules of XmlPrefs that the wizard's steps rest on. */
class XmlPrefsTest {

    /**
     * Parses the XML from its UTF-8 bytes, and passes null as XmlPrefs' second constructor
     * argument.
     */
    static XmlPrefs prefs(String xml) throws Exception {
        return new XmlPrefs(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), null);
    }

    @Test
    void stringIsTheFirstHoldingTheKeyElseEmpty() throws Exception {
        // A string element without the key attribute is skipped, the first element holding the key
        // wins over the second, and an absent key gives an empty string.
        XmlPrefs prefs = prefs("<gui><string other='x'/><string key='first'/><string key='second'/></gui>");
        assertEquals("first", prefs.getString("key"));
        assertEquals("", prefs.getString("missing"));
    }

    @Test
    void installPrefIsTrueOnlyForTrue() throws Exception {
        // TRUE is accepted, so the match ignores case, while yes and 1 both read as false.
        XmlPrefs prefs = prefs("<gui><install a='TRUE' b='yes' c='1'/></gui>");
        assertTrue(prefs.getInstallPrefAsBoolean("a"));
        assertFalse(prefs.getInstallPrefAsBoolean("b"));
        assertFalse(prefs.getInstallPrefAsBoolean("c"));
    }

    @Test
    void modulesTakeLastChildTextAndOnlyEnabledVisibleBoxesToggle() throws Exception {
        // Every module starts checked, so any box that stays checked after toggling was blocked.
        String box = " icon='i' data='d' type='disc' boxChecked='true' ";
        Vector<ListObject> modules = prefs("<gui>"
                + "<object name='open'" + box + "boxEnabled='true' boxVisible='true'>text<a>first</a><b> last </b></object>"
                + "<object name='locked'" + box + "boxEnabled='false' boxVisible='true'/>"
                + "<object name='hidden'" + box + "boxEnabled='true' boxVisible='false'/>"
                + "</gui>").getModulesList();
        // The description is the trimmed text of the last child element, so " last " becomes last;
        // the loose text and the first element are ignored.
        assertEquals("last", modules.get(0).getDescription());
        assertEquals("", modules.get(1).getDescription());
        assertEquals("d", modules.get(0).getSourceDir());
        for (ListObject module : modules) {
            module.toggleBox();
        }
        // Only the enabled, visible box flips; the disabled box and the hidden box stay checked.
        assertFalse(modules.get(0).isBoxChecked());
        assertTrue(modules.get(1).isBoxChecked());
        assertTrue(modules.get(2).isBoxChecked());
    }
}
