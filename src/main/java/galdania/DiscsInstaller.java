/*
 * Copies one disc's resource database into the resource database in the install directory.
 * installDisc checks that the target examen.db exists and is non-empty. installOneDisc then reads
 * resources, keywords and product status from the source database. It inserts or updates each
 * resource, thumbnail, info row and keyword link in the target within one transaction, reporting
 * progress to the InstallingPanel. The disc then ends active or deactivated depending on whether a
 * matching preferences key exists. After a successful commit it sends a request through
 * ConnectionToServer.
 */
package galdania;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

public class DiscsInstaller {

    private boolean lockCreated = false;
    private String from;
    private String to;
    private InstallingPanel installingPanel;
    private DbManager discDm;
    private DbManager installPathDm;
    private ConnectionToServer conn;
    private String chapter;
    private boolean installationDone = false;
    /**
     * Becomes true only after the commit returns, and gates the server request at the end of
     * installOneDisc.
     */
    private boolean installationSuccessfull = false;
    private String serverAnswer;

    public DiscsInstaller(String from, String to, InstallingPanel installingPanel, String serverAnswer) {
        this.from = from;
        this.to = to;
        this.serverAnswer = serverAnswer;
        this.installingPanel = installingPanel;
    }

    public void installDisc() {
        // Uses the platform separator from the system property, or File.separator when the
        // property is unset.
        File dbCheckFile = new File(to + System.getProperty("file.separator", File.separator) + "examen.db");
        // A zero-length file is treated like a missing one.
        if (!dbCheckFile.exists() || dbCheckFile.length() == 0) {
            JOptionPane.showMessageDialog(installingPanel, ""
                    + "База ресурсов в указанном каталоге не обнаружена:\n"
                    + to + System.getProperty("file.separator", File.separator) + "examen.db", "Ошибка", JOptionPane.ERROR_MESSAGE);
            // On this path nothing is written and installationDone stays false.
            return;
        }
        installOneDisc();
    }

    private void installOneDisc() {
        try {
            // Both managers are opened here, after installDisc's check, and nulled by the finally
            // block.
            if (discDm == null) {
                discDm = new DbManager(from + System.getProperty("file.separator") + "examen.db");
                //current disc database
            }
            // data.get(0) below needs at least one row; an empty source table throws and ends in
            // the catch block, which rolls back.
            ArrayList<Map<String, Object>> data = discDm.getResourcesInfo();
            HashMap<String, String> keywords = discDm.getResourcesKeywords();
            // Read here and written to the target only near the end, through setProductStatus.
            byte[] checkKey = (byte[]) discDm.getOneCellValue("status", "products");

            if (installPathDm == null) {
                installPathDm = new DbManager(to + System.getProperty("file.separator") + "examen.db");
                //database in install path
                // Auto-commit is off so every write below is committed or rolled back as a unit.
                installPathDm.getConn().setAutoCommit(false);
            }

            // grade, subject and chapter are seeded from the first row. chapter stays fixed for
            // the whole disc, while grade is reassigned per row, so the later status changes use
            // the last row's grade.
            String grade = data.get(0).get("grade").toString();
            String subject = data.get(0).get("subject").toString();
            String chapter = data.get(0).get("chapter").toString();
            // MD5 of the chapter as lowercase hex without leading zeros; for example, a digest
            // whose first byte is 0x0a gives a 31-character string starting with "a".
            String hash = getHash(chapter);
            this.chapter = chapter;
            installingPanel.setInstallLab(chapter);
            // idsAndFilenames covers every stored file; idsToSwf only this chapter's files.
            HashMap<String, Integer> idsAndFilenames = installPathDm.getIdsAndFilenames();
            HashMap<String, Integer> idsToSwf = installPathDm.getSwfsIds(chapter);
            // A non-empty idsToSwf means this chapter was installed before, so its records are
            // cleared through deleteDiscInfo before the rows are written again.
            boolean discAlreadyInstalledInDb = !idsToSwf.isEmpty();
            if (discAlreadyInstalledInDb) {
                installPathDm.deleteDiscInfo(chapter);
            }
            //filename, fileId
            HashMap<String, Integer> installedNames = new HashMap<String, Integer>();
            int rowsDone = 0;
            installingPanel.setProgress(0);
            for (Map<String, Object> row : data) {


                grade = row.get("grade").toString();
                subject = row.get("subject").toString();
                String filename = row.get("filename").toString();
                String theme = row.get("theme").toString();
                String lesson = row.get("lesson").toString();
                String themeArr = row.get("theme_arrange").toString();
                String lessonArr = row.get("lesson_arrange").toString();

                int id_resources = Integer.valueOf(row.get("id_resources").toString());
                int answersCount = Integer.valueOf(row.get("answers").toString());
                // Lookup order: this chapter's stored files, then files inserted earlier in this
                // run (which override), then any stored file if still unmatched; -1 means no
                // match.
                int resId = -1;
                //check db contain swf and get Id if it's there
                if (idsToSwf.containsKey(filename)) {
                    resId = idsToSwf.get(filename);
                }
                //check current disc has chapters which has current swf file
                if (installedNames.containsKey(filename)) {
                    resId = installedNames.get(filename);
                }
                //check file exists with different id
                if (resId == -1) {
                    resId = checkContainsSwf(filename, idsAndFilenames);
                }
                // A new file is inserted and its id remembered, so later rows with the same
                // filename reuse it instead of inserting again.
                if (resId == -1) {
                    //insert new swf
                    int newId = installPathDm.insertResource(discDm.getSwf(id_resources), to, filename, hash);
                    installPathDm.insertThumb(discDm.getThumb(id_resources), to, hash, filename, newId);
                    installPathDm.insertResourceInfo(theme, grade, subject, lesson, newId, chapter, answersCount, filename, themeArr, lessonArr);
                    installedNames.put(filename, newId);
                    resId = newId;
                } else {
                    //update resource
                    installPathDm.updateResource(discDm.getSwf(id_resources), to, filename, hash, resId);
                    installPathDm.insertThumb(discDm.getThumb(id_resources), to, hash, filename, resId);
                    installPathDm.insertResourceInfo(theme, grade, subject, lesson, resId, chapter, answersCount, filename, themeArr, lessonArr);
                }
                //keywords works after writing resources

                if (!keywords.isEmpty() && keywords.containsKey(filename)) {
                    // Keywords are comma-separated and trimmed, so "a, b" gives "a" and "b"; any
                    // keyword not yet stored is created to get its id.
                    String[] keywordsArr = keywords.get(filename).split(",");
                    ArrayList<Integer> keywordsIdsList = new ArrayList<Integer>();
                    for (int i = 0; i < keywordsArr.length; i++) {
                        String keyword = keywordsArr[i].trim();
                        int keywordId = installPathDm.getKeywordId(keyword);
                        if (keywordId == -1) {
                            keywordId = installPathDm.setKeyword(keyword);
                        }
                        keywordsIdsList.add(keywordId);
                    }
                    installPathDm.setKeywordsToResource(keywordsIdsList, resId);
                }
                //Show progress
                rowsDone++;
                // Integer percent, multiplied before dividing so small steps aren't lost; for
                // example, 3 of 8 rows gives 300 / 8 = 37.
                installingPanel.setProgress(rowsDone * 100 / data.size());
            }
            // Nulling it here keeps the finally block from closing the source a second time.
            discDm.connClose();
            discDm = null;
            //set chapter product key
            installPathDm.setProductStatus(chapter, checkKey);
            //change chapter active status
            installPathDm.changeDiscStatus(grade, chapter, "active", "deleted");


            //check activation key status
            boolean isActivationPresent = isActivationKeyPresent();

            // Without a preferences key for this chapter the disc ends deactivated, otherwise
            // active.
            if (!isActivationPresent) {
                // if activation key is absent deactivate install
                installPathDm.changeDiscStatus(grade, chapter, "installing", "deactivated");
            } else {
                installPathDm.changeDiscStatus(grade, chapter, "installing", "active");
            }
            //set tree update date
            installPathDm.setTreeLastModifiedDate(new java.util.Date().getTime());
            // This single commit covers every write since auto-commit was turned off.
            installPathDm.getConn().commit();
            installationSuccessfull = true;
            // Auto-commit is restored before the connection is closed.
            installPathDm.getConn().setAutoCommit(true);
            installPathDm.connClose();
            installingPanel.setProgress(100);
        } catch (Exception ex) {
            // Any failure, such as a null column value, an unparsable number or a database error,
            // rolls back all uncommitted writes to the target.
            try {
                if (installPathDm != null) {
                    installPathDm.getConn().rollback();
                }
            } catch (SQLException ex1) {
                System.out.println("Не удалось откатить изменения");
                Logger.getLogger(DiscsInstaller.class.getName()).log(Level.SEVERE, null, ex1);
            }

            // The full stack trace is shown to the user in a dialog as well as being logged.
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            String error = ex.getMessage() + "\n" + trace;
            JOptionPane.showMessageDialog(installingPanel, error);
            Logger.getLogger(DiscsInstaller.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closes whatever is still open and nulls the fields, so a later call opens new
            // connections.
            try {
                if (discDm != null) {
                    discDm.connClose();
                    discDm = null;
                }
                if (installPathDm != null) {
                    installPathDm.connClose();
                    installPathDm = null;
                }
            } catch (SQLException ex) {
                JOptionPane.showMessageDialog(installingPanel, "Невозможно закрыть соединения");
                Logger.getLogger(DiscsInstaller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (installationSuccessfull) {
            // Backslashes and double quotes in the chapter are escaped so the hand-built JSON
            // string stays valid; for example, a"b becomes a\"b.
            ConnectionToServer.connect(to).sendRequest("{\"request\":\"installerAddButtonRequest\", \"discName\":\"" + this.chapter.replace("\\", "\\\\").replace("\"", "\\\"") + "\", \"discType\":\"активировать\"}");
        }
        // Set after both success and a caught failure, but not when installDisc returned early.
        installationDone = true;


    }

    /**
     * If UTF-8 or MD5 is unavailable, the error is logged and an empty string is returned and used
     * as the hash.
     */
    private String getHash(String s) {

        try {
            byte[] bytesOfMessage = s.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(bytesOfMessage);

            return new BigInteger(1, thedigest).toString(16);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(DiscsInstaller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(DiscsInstaller.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "";
    }

    /**
     * Returns the stored id for filename from any chapter, or -1 when it is absent.
     */
    private int checkContainsSwf(String filename, HashMap<String, Integer> data) {
        if (!data.isEmpty() && data.containsKey(filename)) {
            return data.get(filename);
        }
        return -1;
    }

    /**
     * Scans every key of the panel's prefs node for one starting with the chapter name; a
     * backing-store error counts as no key.
     */
    private boolean isActivationKeyPresent() {
        try {
            String[] keys = installingPanel.prefs.keys();
            for (int i = 0; i < keys.length; i++) {
                // long chapter names are compared by a shortened prefix
                if (keys[i].startsWith(chapter.length() > 80 ? chapter.substring(0, 79) : chapter)) {
                    return true;
                }
            }
            return false;
        } catch (BackingStoreException ex) {
            Logger.getLogger(DiscsInstaller.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
