/*
 * Installs one disc, installs it again, then installs a second disc that shares a file, all with
 * nothing listening. After each run the test checks the merged tables and the files in the install
 * folder.
 */
package galdania;

import static galdania.Wizard.column;
import static galdania.Wizard.disc;
import static galdania.Wizard.finish;
import static galdania.Wizard.next;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.junit.jupiter.api.Test;

/** With no server listening, a disc installed through the wizard merges into the server's database. */
class DiscInstallTest {

    /**
     * Each call opens a new wizard; at the end, the bar is full and the label shows the chapter.
     */
    static void install(File folder, String chapter) throws Exception {
        GaldaNia frame = Wizard.atInstallStep(folder, "disc");
        next(frame);
        finish(frame);
        assertEquals(100, frame.installingPanel.progressBar.getValue());
        assertEquals(chapter, frame.installingPanel.installingLab.getText());
    }

    @Test
    void discInstallsReinstallsWithItsIdsAndSharesAFileOfAnotherDisc() throws Exception {
        File folder = Wizard.installFolder(true);
        Wizard.noServer(folder);
        disc("Глава 1", true, "a.swf", "b.swf");
        install(folder, "Глава 1");

        assertEquals(List.of("deactivated", "deactivated"), column(folder, "SELECT active FROM resources_info WHERE chapter='Глава 1'"));
        // This is the MD5 of the chapter in UTF-8, written as hex; BigInteger drops leading zeros,
        // so it can be shorter than 32 digits.
        String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest("Глава 1".getBytes("UTF-8"))).toString(16);
        List<String> ids = column(folder, "SELECT id FROM resources ORDER BY filename");
        assertEquals(List.of("a.swf", "b.swf"), column(folder, "SELECT filename FROM resources ORDER BY filename"));
        assertEquals(List.of(hash, hash), column(folder, "SELECT hash FROM resources"));
        assertEquals(ids, column(folder, "SELECT id_resources FROM resources_info ORDER BY filename"));
        // Files go under bin, then the hash, then the target id, then the file name, with each
        // thumb beside its file under a ".t" suffix.
        File a = new File(folder, "bin/" + hash + "/" + ids.get(0) + "/a.swf");
        assertArrayEquals("a.swfГлава 1".getBytes(), Files.readAllBytes(a.toPath()));
        assertArrayEquals("a.swfГлава 1.t".getBytes(), Files.readAllBytes(new File(a.getPath() + ".t").toPath()));
        // The keyword strings "общее, a.swf" and "общее, b.swf" split into three distinct keywords
        // in first-seen order, with two links per file and four in all.
        assertEquals(List.of("общее", "a.swf", "b.swf"), column(folder, "SELECT keyword FROM keywords ORDER BY id"));
        assertEquals(4, column(folder, "SELECT id FROM keywords_to_resources").size());
        assertEquals(List.of("key of Глава 1"), column(folder, "SELECT CAST(status AS TEXT) FROM products WHERE product='Глава 1'"));
        // The install changes the system table's tree date away from "0".
        assertNotEquals("0", column(folder, "SELECT tree_update_date FROM system").get(0));

        // A reinstall keeps the same ids and adds no keywords or links.
        install(folder, "Глава 1");
        assertEquals(ids, column(folder, "SELECT id FROM resources ORDER BY filename"));
        assertEquals(ids, column(folder, "SELECT id_resources FROM resources_info ORDER BY filename"));
        assertEquals(3, column(folder, "SELECT id FROM keywords").size());
        assertEquals(4, column(folder, "SELECT id FROM keywords_to_resources").size());

        disc("Глава 2", true, "a.swf", "c.swf");
        install(folder, "Глава 2");
        // The second disc's a.swf reuses the first disc's resource id, only c.swf is new, and
        // every lesson stays deactivated.
        assertEquals(List.of(ids.get(0)), column(folder, "SELECT id_resources FROM resources_info WHERE chapter='Глава 2' AND filename='a.swf'"));
        assertEquals(List.of("a.swf", "b.swf", "c.swf"), column(folder, "SELECT filename FROM resources ORDER BY filename"));
        assertTrue(column(folder, "SELECT active FROM resources_info").stream().allMatch("deactivated"::equals));
    }
}
