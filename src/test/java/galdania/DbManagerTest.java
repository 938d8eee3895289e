/*
 * Calls DbManager directly, without the wizard, on a fresh database built from the server schema
 * in a temp folder. Results are checked through DbManager's own calls and through raw SQL.
 */
package galdania;

import static galdania.Wizard.column;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** DbManager's calls on the server's database (the stand-in's schema): users and groups, resources. */
class DbManagerTest {

    static DbManager open(File folder) {
        return new DbManager(new File(folder, "examen.db").getPath());
    }

    @Test
    void studentsAndRemovalFromSomeGroups() throws Exception {
        DbManager db = open(Wizard.installFolder(true));
        int student = db.addNewUser("s", "1", "Петя", "Петров", "", "student");
        db.addNewUser("a", "2", "Анна", "Иванова", "", "admin");
        // Only the student's first name comes back; the admin added next is left out.
        assertArrayEquals(new String[]{"Петя"}, db.getStudents());

        // The student joins groups 1 to 3 and leaves 1 and 3. checkUserInGroup gives the group id
        // for a member and -1 otherwise, so only group 2 remains.
        for (int group = 1; group <= 3; group++) {
            db.addUserToGroup(student, group);
        }
        db.deleteUserFromGroups(student, new int[]{1, 3});
        assertEquals(-1, db.checkUserInGroup(student, 1));
        assertEquals(2, db.checkUserInGroup(student, 2));
        assertEquals(-1, db.checkUserInGroup(student, 3));
    }

    @Test
    void oneResourceItsNewThumbAndDeletedDisc() throws Exception {
        File folder = Wizard.installFolder(true);
        DbManager db = open(folder);
        int first = db.insertResource("первый".getBytes(), "a.swf");
        int second = db.insertResource("второй".getBytes(), "b.swf");
        assertArrayEquals("второй".getBytes(), (byte[]) db.getOneResource(second)[1]);

        File thumb = new File(folder, "thumb.jpg");
        Files.write(thumb.toPath(), "старый".getBytes());
        // Both resources get the thumb file's bytes as read at call time. After the file is
        // rewritten, editing the first resource with that path replaces only the first one's
        // thumb.
        db.addNewJpg(thumb.getPath(), second);
        db.addNewJpg(thumb.getPath(), first);
        Files.write(thumb.toPath(), "новый".getBytes());
        db.editResourceById(first, 1, "5", "Алгебра", "Глава 1", "Тема", "Урок", "a.swf", "0", "0", "нет", thumb.getPath());
        assertArrayEquals("новый".getBytes(), db.getThumb(first));
        assertArrayEquals("старый".getBytes(), db.getThumb(second));

        db.insertResourceInfo("Тема", "5", "Алгебра", "Урок", first, "Глава 1", 3, "a.swf", "1", "1");
        // The rows matching grade, subject and chapter get active set to "deleted", as the query
        // below shows.
        db.setResourcesDeleted("5", "Алгебра", "Глава 1");
        assertEquals(List.of("deleted"), column(folder, "SELECT active FROM resources_info"));
    }
}
