/*
 * Keeps one SQLite JDBC connection, opened by the constructor, and runs every other method's SQL
 * through it: resource blobs with their descriptive rows and thumbnails, users and groups,
 * assignments with their ordered lessons, subjects, icons, keywords, products and a system date.
 * Most insert methods learn the new row's id by querying MAX(id) right afterwards, so they rely on
 * the row just written having the highest id. Some resource writes also put the bytes on disk
 * under path/bin/hash/id, so the directory name follows the resources row id. Assignments and the
 * lessons inside an assignment are ordered by integer arrange columns, which the create and
 * reorder methods number from 1 upwards. The conn field is the only shared state; after connClose,
 * or when the constructor failed to connect, the methods cannot reach the store.
 */
package galdania;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Класс менеджера базы данных продуктовой версии: 
 * добавляет новые записи в базу данных
 */
public class DbManager {

    /**
     * The one connection every method uses. It stays null if the driver class is missing or the
     * connection fails, and any later call then throws NullPointerException.
     */
    private Connection conn;

    /**
     * Uses dbName as given when that file exists and is not empty. Otherwise it resolves the name
     * against the directory of the class path, then connects through the SQLite driver.
     */
    public DbManager(String dbName) {
        try {
            String driver = "org.sqlite.JDBC";
            // Loading the driver class registers it with DriverManager before the connection URL
            // is used.
            Class.forName(driver);
            File bdFile = new File(dbName);

            // An empty file is treated like a missing one, so a zero-length file in the working
            // directory does not hide the real store next to the application.
            if (!bdFile.exists() || bdFile.length() == 0) {
                String classPath = System.getProperty("java.class.path");


                // Keeps the class path up to and including its last separator and prepends that to
                // the name. Example: class path "/opt/app/galdania.jar" and name "base.db" give
                // "/opt/app/base.db". With no separator, lastIndexOf returns -1, the prefix is
                // empty and the name is unchanged.
                dbName = classPath.substring(0,
                        classPath.lastIndexOf(File.separatorChar) + 1)
                        + dbName;

            }

            // The SQLite driver creates the file if nothing exists at the resolved path, so a
            // wrong path yields a new empty store instead of an error.
            conn = DriverManager.getConnection("jdbc:sqlite:" + dbName);

        } catch (ClassNotFoundException ex) {
            // A missing driver is only logged. No dialog is shown and conn stays null.
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);

        } catch (SQLException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
            // A connection failure is logged and reported to the user in a dialog. The object is
            // still constructed, with conn left null.
            JOptionPane.showMessageDialog(GaldaNia.mainLink, "Не удалось подключиться к хранилищу. Вероятно, драйвер базы данных занят другим процессом.");
        }

    }

    /**
     * Методы создает новые таблицы для хранения информации о новых учебных дисках,            
     */
    private void createNewProjectDb() {
        
        /**
         * информация о новых учебных дисках
         */
        String sql = "CREATE TABLE IF NOT EXISTS resources_info (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "chapter TEXT, "//название учебного диска, проекта
                + " theme TEXT, "//тема
                + " id_resources INTEGER, "//идентификатор карты ресурса
                + " grade TEXT, "//класс
                + " subject TEXT, "//предмет
                + "lesson TEXT)";//название ресурса
        
        /**
         * таблица всех ресурсов
         */
        String sql2 = "CREATE TABLE IF NOT EXISTS resources (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)";

        /**
         * таблица всех превью ресурсов
         */
        String sql3 = "CREATE TABLE IF NOT EXISTS thumbs (id INTEGER PRIMARY KEY AUTOINCREMENT, id_resources INTEGER, thumb BLOB)";

        
        // All three CREATE statements share one try, so if one fails the ones after it are
        // skipped. Because of IF NOT EXISTS, repeated runs leave existing tables and data
        // untouched.
        try {
            PreparedStatement st = conn.prepareStatement(sql);
            st.executeUpdate();

            PreparedStatement st2 = conn.prepareStatement(sql2);
            st2.executeUpdate();

            PreparedStatement st3 = conn.prepareStatement(sql3);
            st3.executeUpdate();
            
        } catch (SQLException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        }


    }
    
    /**
     * Runs the given statement with executeQuery and discards any result rows. Errors are logged,
     * not thrown.
     */
    private void setPragma(String sql) {

        try {
            PreparedStatement st = conn.prepareStatement(sql);
            st.executeQuery();
            st.close();
        } catch (SQLException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Same as setPragma, but uses executeUpdate, for statements that return no rows. Errors are
     * logged, not thrown.
     */
    private void setPragma2(String sql) {

        try {
            PreparedStatement st = conn.prepareStatement(sql);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Метод возвращает true если
     * в базе имеется хоть одна строка 
     * с таким классом, предметом и главой
     * 
     * дополнительно проверяется, что статус записи active
     */
    public boolean containsDisc(String grade, String subject, String chapter) throws SQLException{
        // LIMIT 1 is enough because only whether a row exists matters. A disc whose rows carry any
        // status other than the exact text "active" counts as absent.
        String sql = "SELECT grade,subject FROM resources_info WHERE grade=? AND subject=? AND chapter=? AND active=? LIMIT 1";
        
        PreparedStatement st = conn.prepareStatement(sql);
        st.setString(1, grade);
        st.setString(2, subject);
        st.setString(3, chapter);
        st.setString(4, "active");
        ResultSet rs = st.executeQuery();
        
        if(rs.next()){
            st.close();
            return true;
        }
    
        st.close();
        return false;
    }
    
    /**
     * Writes one descriptive row for a resource with status "installing". containsDisc ignores
     * such rows until changeDiscStatus or another update sets them to "active". SQL errors are
     * logged and swallowed, so the caller cannot tell whether the row was written.
     */
    public void insertResourceInfo(String theme, String grade, String subject, String lesson, int id_resources, String chapter, int answers, String filename, String themeArr, String lessonArr) {


        try {
            String sql = "INSERT INTO resources_info (theme,grade,subject,lesson,id_resources,chapter,answers_count,filename,active,theme_arrange,lesson_arrange) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement st = conn.prepareStatement(sql);

            st.setString(1, theme);
            st.setString(2, grade);
            st.setString(3, subject);
            st.setString(4, lesson);
            st.setInt(5, id_resources);
            st.setString(6, chapter);
            st.setInt(7, answers);
            st.setString(8, filename);
            st.setString(9, "installing");
            st.setString(10, themeArr);
            st.setString(11, lessonArr);

            st.executeUpdate();

        } catch (SQLException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        }

    }


    /**
     * Loads every resources row, blobs included, into memory. Each map holds the raw bytes under
     * "data" and the row id under "id".
     */
    public ArrayList<Map<String, Object>> getResources() throws SQLException {
        String sql = "SELECT * FROM resources";

        PreparedStatement st = conn.prepareStatement(sql);
        ResultSet rs = st.executeQuery();

        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        while (rs.next()) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("data", rs.getBytes("data"));
            row.put("id", rs.getInt("id"));

            data.add(row);
        }

        return data;

    }

    /**
     * Inner joins keep only resources that have both a resources_info row and a thumbs row. A
     * resource with two info or thumb rows appears once for each combination.
     */
    public ArrayList<Map<String, Object>> getAllResources() throws SQLException {
        String sql = "SELECT resources.data,resources_info.chapter, resources_info.theme, resources_info.grade, resources_info.subject, resources_info.lesson, resources_info.filename, resources_info.answers_count, resources_info.theme_arrange, resources_info.lesson_arrange, thumbs.thumb FROM resources JOIN resources_info ON resources.id=resources_info.id_resources JOIN thumbs ON thumbs.id_resources=resources.id ";

        PreparedStatement st = conn.prepareStatement(sql);
        ResultSet rs = st.executeQuery();

        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        while (rs.next()) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("data", rs.getBytes("data"));
            row.put("chapter", rs.getString("chapter"));
            row.put("theme", rs.getString("theme"));
            row.put("grade", rs.getString("grade"));
            row.put("subject", rs.getString("subject"));
            row.put("lesson", rs.getString("lesson"));
            row.put("thumb", rs.getBytes("thumb"));
            row.put("filename", rs.getString("filename"));
            // answers_count is read as a String, so callers get text even though
            // insertResourceInfo binds it as an int.
            row.put("answers", rs.getString("answers_count"));
            row.put("theme_arrange", rs.getString("theme_arrange"));
            row.put("lesson_arrange", rs.getString("lesson_arrange"));



            data.add(row);
        }

        return data;

    }

    /**
     * Returns every resources_info row with id_resources read as text. The map keys match
     * getAllResources, minus the blobs.
     */
    public ArrayList<Map<String, Object>> getResourcesInfo() throws SQLException {
        String sql = "SELECT * FROM resources_info";

        PreparedStatement st = conn.prepareStatement(sql);
        ResultSet rs = st.executeQuery();

        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        while (rs.next()) {
            Map<String, Object> row = new HashMap<String, Object>();

            row.put("id_resources", rs.getString("id_resources"));
            row.put("chapter", rs.getString("chapter"));
            row.put("theme", rs.getString("theme"));
            row.put("grade", rs.getString("grade"));
            row.put("subject", rs.getString("subject"));
            row.put("lesson", rs.getString("lesson"));
            row.put("filename", rs.getString("filename"));
            row.put("answers", rs.getString("answers_count"));
            row.put("theme_arrange", rs.getString("theme_arrange"));
            row.put("lesson_arrange", rs.getString("lesson_arrange"));

            data.add(row);
        }

        return data;

    }

    /**
     * Builds a map from the filenames column to the keyword column. If two rows have the same
     * filenames value, the later row's keyword overwrites the earlier one.
     */
    public HashMap<String, String> getResourcesKeywords() throws SQLException {
        String sql = "SELECT * FROM keywords";

        PreparedStatement st = conn.prepareStatement(sql);
        ResultSet rs = st.executeQuery();

        HashMap<String, String> keywords = new HashMap<String, String>();

        while (rs.next()) {
            String filename = rs.getString("filenames");
            String keywordsStr = rs.getString("keyword");

            keywords.put(filename, keywordsStr);
        }

        st.close();
        return keywords;

    }

    /**
     * res must be a byte[], otherwise the cast throws ClassCastException before anything is
     * written. The returned id comes from MAX(id), not from the statement's generated keys.
     */
    public int insertResource(Object res, String filename) throws SQLException {
        int id = -1;

        String sql = "INSERT INTO resources (data,filename) values (?,?)";

        byte[] bytes = (byte[]) res;
        PreparedStatement st = conn.prepareStatement(sql);

        st.setBytes(1, bytes);
        st.setString(2, filename);
        st.executeUpdate();
        st.close();


        String sql2 = "SELECT MAX(id) FROM resources";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        // An aggregate query always returns exactly one row, so the -1 branch is not reached. On
        // an empty table MAX is NULL, and getInt then gives 0.
        id = (rs2.next()) ? rs2.getInt(1) : -1;
        return id;
    }
    
    /**
     * Stores only filename and hash in the row. The bytes go to path/bin/hash/id/filename on disk,
     * with id being the new row id. Example: path "/data", hash "ab" and new id 7 write
     * "/data/bin/ab/7/" plus the file name.
     */
    public int insertResource(Object res, String path, String filename, String hash) throws SQLException {
        int id = -1;
        byte[] bytes = (byte[]) res;
        
        String sql = "INSERT INTO resources (filename,hash) values (?,?)";
        PreparedStatement st = conn.prepareStatement(sql);

        st.setString(1, filename);
        st.setString(2, hash);
        st.executeUpdate();
        st.close();


        String sql2 = "SELECT MAX(id) FROM resources";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        id = (rs2.next()) ? rs2.getInt(1) : -1;
        
        
        // The directory includes the freshly read id, so the row must be inserted before the path
        // can be built.
        File dir = new File(path+File.separator+"bin"+File.separator+hash+File.separator+id);
        
        if(!dir.exists()){
            dir.mkdirs();
        }
        
        File file = new File(dir,filename);
        
        
        FileOutputStream fout;
        
        try {
            fout = new FileOutputStream(file);
        
            // A failed write is only logged. The row already exists and its id is still returned,
            // so the caller cannot tell a file was not written.
            fout.write(bytes);
            
            fout.close();
            
            bytes = null;
            
        } catch (FileNotFoundException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
        
        return id;
    }
    
    
    /**
     * Writes thumbnail bytes into the same directory as the resource with that id, adding ".t" to
     * the file name, so "lesson.swf" becomes "lesson.swf.t". No table is touched.
     */
    public void insertThumb(Object res, String path, String hash, String filename, int resources_id) throws SQLException {

        byte[] bytes = (byte[]) res;
        
        File dir = new File(path+File.separator+"bin"+File.separator+hash+File.separator+resources_id);

        if (!dir.exists()) {
                dir.mkdirs();
        }


        // The thumbnail only lands beside its resource file if path, hash and resources_id match
        // the values given to insertResource.
        File file = new File(dir, filename + ".t");

        FileOutputStream fout;

        try {
            fout = new FileOutputStream(file);

            fout.write(bytes);

            fout.close();
            
            bytes = null;
            
        } catch (FileNotFoundException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    
    
     /**
      * Closes the shared connection. Every method that needs it afterwards, getConn's callers
      * included, can no longer use it.
      */
     public void connClose() throws SQLException{
         conn.close();
     }
     
     /**
      * Runs any SQL text as given through a plain Statement and discards any result.
      */
     public void executeSQL(String sql) throws SQLException{
         Statement stmt = conn.createStatement();
         stmt.execute(sql);
         stmt.close();
     }
     
     /**
      * Both values are trimmed before comparison, so surrounding spaces typed by the user do not
      * matter. The password is compared with the stored column as plain text. Returns the first
      * matching user's id, or -1.
      */
     public int checkLogin(String login, String pass) throws SQLException{
        String sql = "SELECT id FROM users WHERE login=? AND pass=?";
        PreparedStatement st = conn.prepareStatement(sql);
 
        st.setString(1, login.trim());
        st.setString(2, pass.trim());
        
        ResultSet rs = st.executeQuery();
        
        int id = (rs.next()) ? rs.getInt(1) : -1;

        rs.close();
        st.close();
        
        return id;
        
     }
        
         
    
     public int checkServerLogin(String login, String pass) throws SQLException{
        // A user whose type is NULL is also rejected, because NULL != 'student' is not true in
        // SQL.
        String sql = "SELECT id FROM users WHERE login=? AND pass=? AND type!='student'";
        PreparedStatement st = conn.prepareStatement(sql);
        
        st.setString(1, login.trim());
        st.setString(2, pass.trim());
        
        ResultSet rs = st.executeQuery();
        
        int id = (rs.next()) ? rs.getInt(1) : -1;

        rs.close();
        st.close();
        
        return id;
        
     }

    /**
     * Returns the id of a user of type 'admin', or -1 when there is none. When several admins
     * exist, which one comes back depends on the row order SQLite returns.
     */
    public int getAdminId() throws SQLException{
         String sql1 = "SELECT id FROM users WHERE type='admin'";
         PreparedStatement st1 = conn.prepareStatement(sql1);
         ResultSet rs1 = st1.executeQuery();

         int adminId = (rs1.next()) ? rs1.getInt("id") : -1;
         return adminId;
     }
     
    /**
     * data is spliced into the SQL text as the selected column, so it must be a column name (or
     * expression) valid for users. Only the id is bound. Returns null when no user has that id, or
     * when the cell is NULL.
     */
    public String getUserData(String data, int id) throws SQLException {
        String sql = "SELECT " + data + " FROM users WHERE id=?";
        String userData;

        PreparedStatement st = conn.prepareStatement(sql);

        st.setInt(1, id);

        ResultSet rs = st.executeQuery();
        userData = (rs.next()) ? rs.getString(1) : null;

        return userData;

    }

    
    /**
     * Counts the users first and sizes the array from that count and from the column count of the
     * second query.
     */
    public Object[][] getAllUsers() throws SQLException {

        String sql1 = "SELECT COUNT(*) FROM users";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();

        int rows = (rs1.next()) ? rs1.getInt(1) : 0;

        String sql2 = "SELECT * FROM users";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        ResultSetMetaData metaData = rs2.getMetaData();
        int cols = metaData.getColumnCount();

        Object[][] usersData = new Object[rows][cols];


        // Only the first six slots of each row are filled, by column name. Any further columns
        // stay null. The loop calls next() exactly rows times, relying on the count still matching
        // the table.
        for (int i = 1; i <= rows; i++) {
            rs2.next();
            usersData[i - 1][0] = rs2.getObject("id");
            usersData[i - 1][1] = rs2.getObject("login");
            usersData[i - 1][2] = rs2.getObject("name");
            usersData[i - 1][3] = rs2.getObject("surname");
            usersData[i - 1][4] = rs2.getObject("type");
            usersData[i - 1][5] = rs2.getObject("joined");
        }

        return usersData;

    }

    /**
     * Returns the new user's id via MAX(id) on users. The password is stored exactly as passed.
     */
    public int addNewUser(String userLogin, String userPass, String userName, String userSurname, String userPatronymic, String userType) throws SQLException {


        String sql = "INSERT INTO users (login,pass,name,surname,patronymic,type) VALUES (?,?,?,?,?,?)";
        PreparedStatement st = conn.prepareStatement(sql);

        st.setString(1, userLogin);
        st.setString(2, userPass);
        st.setString(3, userName);
        st.setString(4, userSurname);
        st.setString(5, userPatronymic);
        st.setString(6, userType);

        st.executeUpdate();

        String sql2 = "SELECT MAX(id) FROM users";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();


        int id = (rs2.next()) ? rs2.getInt(1) : -1;

        return id;



    }

    /**
     * Adds one membership link. Nothing prevents the same user and group pair from being inserted
     * twice.
     */
    public void addUserToGroup(int userId, int groupId) throws SQLException {
        String sql1 = "INSERT INTO users_to_groups (id_users,id_groups) VALUES (?,?)";

        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, userId);
        st1.setInt(2, groupId);

        st1.executeUpdate();
    }

        /**
         * Returns id, login, pass, name, surname, patronymic and type in slots 0 to 6. The result
         * of next() is not checked, so the id must exist.
         */
        public Object[] getOneUser(int id) throws SQLException {

        String sql1 = "SELECT * FROM users WHERE id=?";
        PreparedStatement st2 = conn.prepareStatement(sql1);

        st2.setInt(1, id);

        ResultSet rs2 = st2.executeQuery();

        Object[] oneUserData = new Object[7];

        rs2.next();
        oneUserData[0] = rs2.getObject("id");
        oneUserData[1] = rs2.getObject("login");
        oneUserData[2] = rs2.getObject("pass");
        oneUserData[3] = rs2.getObject("name");
        oneUserData[4] = rs2.getObject("surname");
        oneUserData[5] = rs2.getObject("patronymic");
        oneUserData[6] = rs2.getObject("type");

        return oneUserData;

    }

    /**
     * Removes only the users row. Membership links in users_to_groups stay until
     * deleteUserFromGroups is called.
     */
    public void deleteUser(int id) throws SQLException {
        String sql1 = "DELETE FROM users WHERE id=?";
        PreparedStatement st2 = conn.prepareStatement(sql1);

        st2.setInt(1, id);

        st2.executeUpdate();

    }

    /**
     * Every field is overwritten, so callers must pass the current values for the fields they are
     * not changing.
     */
    public void updateUser(int id, String userLogin, String userPass, String userName, String userSurname, String userPatronymic, String userType) throws SQLException {

        String sql1 = "UPDATE users SET login=?, pass=?, name=?, surname=?, patronymic=?, type=? WHERE id=?";
        PreparedStatement st2 = conn.prepareStatement(sql1);

        st2.setString(1, userLogin);
        st2.setString(2, userPass);
        st2.setString(3, userName);
        st2.setString(4, userSurname);
        st2.setString(5, userPatronymic);
        st2.setString(6, userType);
        st2.setInt(7, id);

        st2.executeUpdate();

    }

    /**
     * Removes every group membership of the user.
     */
    public void deleteUserFromGroups(int userId) throws SQLException {
        String sql1 = "DELETE FROM users_to_groups WHERE id_users=" + userId;
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.executeUpdate();
    }

    /**
     * One prepared statement is reused, with one delete per group id. An empty array deletes
     * nothing.
     */
    public void deleteUserFromGroups(int userId, int[] groupsIds) throws SQLException {
        String sql1 = "DELETE FROM users_to_groups WHERE id_users=" + userId + " AND id_groups=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        for (int groupId : groupsIds) {
            st1.setInt(1, groupId);
            st1.executeUpdate();
        }
    }

        /**
         * Copies every column of every resources row, blobs included, into a two-dimensional array
         * in the table's column order.
         */
        public Object[][] getAllSwfData() throws SQLException {
        String sql1 = "SELECT COUNT(*) FROM resources";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();

        int rows = (rs1.next()) ? rs1.getInt(1) : 0;

        String sql2 = "SELECT * FROM resources";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        ResultSetMetaData metaData = rs2.getMetaData();
        int cols = metaData.getColumnCount();

        Object[][] filesData = new Object[rows][cols];

       for (int i = 1; i <= rows; i++) {
            rs2.next();
            for (int j = 1; j <= cols; j++) {
                filesData[i - 1][j - 1] = rs2.getObject(j);

            }
        }

        return filesData;


    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and inserts it as a new resources row.
     * Returns the new id, or -1 when the file is missing or an SQL error occurs.
     */
    public int addNewSwf(String filename) {
        int id = -1;


        FileInputStream fis = null;

        try {
            String sql = "INSERT INTO resources (data) values (?)";
            byte[] bytes = null;

            File file = new File(filename);
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            try {
                for (int readNum; (readNum = fis.read(buf)) != -1;) {
                    bos.write(buf, 0, readNum);
                }
            } catch (IOException ex) {
                System.err.println(ex.getMessage());

            }
            bytes = bos.toByteArray();
            PreparedStatement st = conn.prepareStatement(sql);

            st.setBytes(1, bytes);

            st.executeUpdate();
            st.close();

            String sql2 = "SELECT MAX(id) FROM resources";
            PreparedStatement st2 = conn.prepareStatement(sql2);
            ResultSet rs2 = st2.executeQuery();

            id = (rs2.next()) ? rs2.getInt(1) : -1;


        } catch (FileNotFoundException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The stream is closed in finally, so it is released whichever branch ran.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return id;

    }

    /**
     * Writes the blob of the given resource to "prev.swf" in the working directory, overwriting
     * any earlier file. If no row matches, no file is written and an existing prev.swf is left as
     * it was.
     */
    public void saveAsSwf(int id) throws SQLException, FileNotFoundException, IOException {
        String sql = "SELECT data FROM resources WHERE id=?";

        PreparedStatement stmt = conn.prepareStatement(sql);

        stmt.setInt(1, id);


        ResultSet rs = stmt.executeQuery();

        File file = new File("prev.swf");

        while (rs.next()) {
            Object obj = rs.getObject(1);

            FileOutputStream fos = new FileOutputStream(file);

            fos.write((byte[]) obj);

            fos.flush();
            fos.close();

            rs.next();

        }

        rs.close();
    }

    /**
     * The id is spliced into the SQL text. Returns the size column of the first info row for that
     * resource, or 0 when there is none or the value is NULL.
     */
    public int getResourceSizeById(int id) throws SQLException {
        String sql = "SELECT size FROM resources_info WHERE id_resources=" + id;
        PreparedStatement stmt = conn.prepareStatement(sql);

        ResultSet rs = stmt.executeQuery();

        int size = (rs.next()) ? rs.getInt(1) : 0;
        return size;
    }

    /**
     * Same lookup as getResourceSizeById, but for thumb_size. Also returns 0 when there is no row.
     */
    public int getThumbSizeById(int id) throws SQLException {
        String sql = "SELECT thumb_size FROM resources_info WHERE id_resources=" + id;
        PreparedStatement stmt = conn.prepareStatement(sql);

        ResultSet rs = stmt.executeQuery();

        int size = (rs.next()) ? rs.getInt(1) : 0;
        return size;
    }

    public Object[][] getAllResInfo() throws SQLException {

        String sql1 = "SELECT COUNT(*) FROM resources_info";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();

        int rows = (rs1.next()) ? rs1.getInt(1) : 0;

        // grade is a TEXT column, so the order is lexical: "10" sorts before "5".
        String sql2 = "SELECT * FROM resources_info ORDER BY grade";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        ResultSetMetaData metaData = rs2.getMetaData();
        int cols = metaData.getColumnCount();

        Object[][] resInfoData = new Object[rows][cols];


        for (int i = 1; i <= rows; i++) {
            rs2.next();
            for (int j = 1; j <= cols; j++) {
                resInfoData[i - 1][j - 1] = rs2.getObject(j);
            }
        }

        return resInfoData;

    }
    
    /**
     * Returns the user's custom resources ordered by id. The LinkedHashMap keeps its keys in the
     * order id, grade, subject, lesson, published for callers that iterate over them.
     */
    public ArrayList<LinkedHashMap<String,String>> getAllCustomResInfo(int userId) throws SQLException {
        
        String sql2 = "SELECT * FROM custom_resources WHERE id_users="+userId+" ORDER BY id";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();
       
          ArrayList<LinkedHashMap<String,String>> data = new ArrayList<LinkedHashMap<String,String>>();
          
          while (rs2.next()) {
              LinkedHashMap row = new LinkedHashMap<String , String>();

              // The integer id is turned into a String so that the map can hold only String
              // values.
              row.put("id", Integer.toString(rs2.getInt("id")));
              row.put("grade", rs2.getString("custom_resource_grade"));
              row.put("subject",rs2.getString("custom_resource_subject"));
              row.put("lesson",rs2.getString("custom_resource_lesson"));
              row.put("published",rs2.getString("published"));
              
              data.add(row);
          }

       return data;
       
    }

    /**
     * Returns a lighter copy of resources_info: the same rows as getResourcesInfo but without
     * filename, answers or arrange fields.
     */
    public ArrayList<HashMap<String, Object>> getAllResourcesInfo() throws SQLException {

        String sql1 = "SELECT * FROM resources_info";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();
       
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        
        while (rs1.next()) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("id_resources", rs1.getString("id_resources"));
            row.put("grade", rs1.getString("grade"));
            row.put("subject", rs1.getString("subject"));
            row.put("chapter", rs1.getString("chapter"));
            row.put("theme", rs1.getString("theme"));
            row.put("lesson", rs1.getString("lesson"));
            
            list.add(row);
        }

       return list;
       
    }

    
        /**
         * Returns the assignments owned by the user, sorted by their arrange number. Each row is a
         * Vector of Strings in the order id, id_users, name, type, time, delay_time, comments,
         * arrange, and callers read the values by position.
         */
        public Vector<Vector<Object>> getUserAssignments(int userId) throws SQLException {

        String sql2 = "SELECT * FROM assignments WHERE id_users=" + userId + " ORDER BY assignments_arrange";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        Vector<Vector<Object>> assigns = new Vector<Vector<Object>>();
        
        while (rs2.next()) {
            
            Vector<Object> row = new Vector<Object>();
            row.add(rs2.getString("id"));
            row.add(rs2.getString("id_users"));
            row.add(rs2.getString("name"));
            row.add(rs2.getString("type"));
            row.add(rs2.getString("time"));
            row.add(rs2.getString("delay_time"));
            row.add(rs2.getString("comments"));
            row.add(rs2.getString("assignments_arrange"));
            
            assigns.add(row);
            
        }

        return assigns;

    }
        
        /**
         * Returns the assignments that are linked to a student through assignments_to_users and
         * were created by teacherId (assignments.id_users). They are sorted by the link's own
         * arrange number. Rows have no id_users entry, so positions after the id differ by one
         * from getUserAssignments.
         */
        public Vector<Vector<Object>> getUserAssignmentsFromOneTeacher(int userId, int teacherId) throws SQLException {

        String sql2 = "SELECT assignments.id,"
                + "assignments.name, "
                + "assignments.type, "
                + "assignments.time, "
                + "assignments.delay_time, "
                + "assignments.comments, "
                + "assignments_to_users.assignments_arrange "
                + "FROM assignments_to_users "
                + "JOIN assignments ON assignments.id=assignments_to_users.id_assignments "
                + "WHERE assignments_to_users.id_users="+userId+" "
                + "AND assignments.id_users="+teacherId+" "
                + "ORDER BY assignments_to_users.assignments_arrange";
        
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        Vector<Vector<Object>> assigns = new Vector<Vector<Object>>();
        
        while (rs2.next()) {
            
            Vector<Object> row = new Vector<Object>();
            row.add(rs2.getString("id"));
            row.add(rs2.getString("name"));
            row.add(rs2.getString("type"));
            row.add(rs2.getString("time"));
            row.add(rs2.getString("delay_time"));
            row.add(rs2.getString("comments"));
            row.add(rs2.getString("assignments_arrange"));
            
            assigns.add(row);
            
        }

        return assigns;

    }

        /**
         * Returns the resource ids of an assignment in lesson order. SQLite sorts NULL arrange
         * values first in ascending order.
         */
        public Vector getAssignmentResourcesIds(int assId) throws SQLException {

        String sql1 = "SELECT id_resources FROM resources_to_assignments WHERE id_assignments=? ORDER BY resources_arrange";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, assId);

        ResultSet rs1 = st1.executeQuery();

        Vector<Integer> data = new Vector<Integer>();

        while (rs1.next()) {
            data.add(Integer.valueOf(rs1.getInt("id_resources")));
        }

        return data;

    }

        /**
         * Inserts the assignment, reads its id, then gives it the next arrange number among the
         * user's assignments.
         */
        public int createAssignment(int userId, String name, String type, String time, String delay_time, String comments) throws SQLException {

        String sql1 = "INSERT INTO assignments (id_users,name,type,time,delay_time,comments) VALUES (?,?,?,?,?,?)";
        PreparedStatement st1 = conn.prepareStatement(sql1);


        st1.setInt(1, userId);
        st1.setString(2, name);
        st1.setString(3, type);
        st1.setString(4, time);
        st1.setString(5, delay_time);
        st1.setString(6, comments);

        st1.executeUpdate();

        st1.close();

        int newAssId = getMaxId("assignments");

        // The new row's arrange is still NULL here, and MAX ignores NULLs. Example: existing
        // arranges 1, 2 and 3 give 4 for the new assignment; a user with no assignments gets MAX
        // NULL, read as 0, so the new one gets 1.
        int maxArrange = getAssignmentMaxArrangeNum(userId);
        setAssignmentArrangeNum(userId, newAssId, maxArrange + 1);

        return newAssId;
    }

        /**
         * Deletes the assignment and then its lesson links. Rows in assignments_to_users are not
         * touched.
         */
        public void deleteAssignment(int assId) throws SQLException {

        String sql1 = "DELETE FROM assignments WHERE id=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, assId);

        st1.executeUpdate();
        st1.close();

        String sql2 = "DELETE FROM resources_to_assignments WHERE id_assignments=?";
        PreparedStatement st2 = conn.prepareStatement(sql2);

        st2.setInt(1, assId);

        st2.executeUpdate();
        st2.close();

    }

    /**
     * Copies the assignment row with INSERT ... SELECT, takes its id from MAX(id), and then
     * re-numbers it to the end of userId's list.
     */
    public int duplicateAssignment(int assId, int userId) throws SQLException {

        String sql1 = "INSERT INTO assignments (id_users, name, type, time, delay_time, comments, assignments_arrange) SELECT id_users, name, type, time, delay_time, comments, assignments_arrange FROM assignments WHERE id=" + assId;
        PreparedStatement st1 = conn.prepareStatement(sql1);


        st1.executeUpdate();

        int newId = getMaxId("assignments");

        int newArrangeNum = getAssignmentMaxArrangeNum(userId);
        setAssignmentArrangeNum(userId, newId, (newArrangeNum + 1));


        // The source's lesson ids come back in lesson order, and each becomes a new link to the
        // copy. The copied links get no resources_arrange value.
        Vector allSwfsIds = getAssignmentResourcesIds(assId);

        for (Object e : allSwfsIds) {
            String sql2 = "INSERT INTO resources_to_assignments (id_assignments,id_resources) VALUES (?,?)";
            PreparedStatement st2 = conn.prepareStatement(sql2);

            st2.setInt(1, newId);
            st2.setInt(2, Integer.valueOf(e.toString()));

            st2.executeUpdate();
            st2.close();
        }


        return newId;

    }
    
        /**
         * Removes one lesson link. The remaining arrange numbers keep their gap until
         * setArrangeForLessons renumbers them.
         */
        public void deleteLessonFromAssignment(int assId, int resId) throws SQLException {

        String sql1 = "DELETE FROM resources_to_assignments WHERE id_assignments=? AND id_resources=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, assId);
        st1.setInt(2, resId);

        st1.executeUpdate();

    }

        /**
         * tableName is spliced into the SQL text. The -1 branch is not reached, because an
         * aggregate always returns a row. An empty table gives 0.
         */
        public int getMaxId(String tableName) throws SQLException {

        String sql1 = "SELECT MAX(id) FROM " + tableName;
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();

        return (rs1.next()) ? rs1.getInt(1) : -1;
    }

        /**
         * Returns 0 when the user has no assignments or none has an arrange value, so the next
         * number is 1.
         */
        public int getAssignmentMaxArrangeNum(int userId) throws SQLException {

        String sql1 = "SELECT MAX(assignments_arrange) FROM assignments WHERE id_users=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, userId);

        ResultSet rs1 = st1.executeQuery();

        int result = (rs1.next()) ? rs1.getInt(1) : 0;

        return result;

    }

    /**
     * The id_users condition means the update only changes an assignment owned by userId.
     * Otherwise no row changes.
     */
    public void setAssignmentArrangeNum(int userId, int assId, int arrangeNum) throws SQLException {
        String sql1 = "UPDATE assignments SET assignments_arrange=? WHERE id=? AND id_users=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, arrangeNum);
        st1.setInt(2, assId);
        st1.setInt(3, userId);

        st1.executeUpdate();

    }

    /**
     * Renumbers assignments by their position in the array, starting at 1. Example:
     * ["12","7","30"] sets 12 to 1, 7 to 2 and 30 to 3.
     */
    void setArrangeForAssignments(int userId, String[] assignmentsIds) throws SQLException {
        for (int i = 0; i < assignmentsIds.length; i++) {
            String sql1 = "UPDATE assignments SET assignments_arrange=? WHERE id=? AND id_users=?";
            PreparedStatement st1 = conn.prepareStatement(sql1);

            // A non-numeric id throws NumberFormatException. The entries before it have already
            // been updated by then.
            int assId = Integer.valueOf(assignmentsIds[i]);

            st1.setInt(1, i + 1);
            st1.setInt(2, assId);
            st1.setInt(3, userId);

            st1.executeUpdate();
            st1.close();
        }

    }
    
    /**
     * Returns only the names of users of type 'student', with the array sized by a separate COUNT
     * query.
     */
    public String[] getStudents() throws SQLException{
        
        String sql1 = "SELECT COUNT(*) FROM users WHERE type='student'";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();

        int rows = (rs1.next()) ? rs1.getInt(1) : 0;

        
        String sql2 = "SELECT name FROM users WHERE type='student'";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();
        
        String[] students = new String[rows];
        
        for (int i = 1; i <= rows; i++) {
            rs2.next();
            students[i - 1] = rs2.getString("name");
        }
        
        return students;
        
    }
        

        
    /**
     * Reads the image file fully and stores it as a thumbs row pointing at resource id. A missing
     * file or an SQL error is logged and nothing is returned.
     */
    public void addNewJpg(String filename, int id) {
        FileInputStream fis = null;

        try {
            String sql = "INSERT INTO thumbs (thumb,id_resources) values (?,?)";
            byte[] bytes = null;

            File image = new File(filename);
            fis = new FileInputStream(image);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            try {
                for (int readNum; (readNum = fis.read(buf)) != -1;) {
                    bos.write(buf, 0, readNum);
                }
            } catch (IOException ex) {
                System.err.println(ex.getMessage());

            }
            bytes = bos.toByteArray();
            PreparedStatement st = conn.prepareStatement(sql);

            st.setBytes(1, bytes);
            st.setInt(2, id);
            st.executeUpdate();
            st.close();


        } catch (FileNotFoundException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * col and table are spliced into the SQL text. Returns the empty string, not null, when no row
     * has that id, while a NULL cell gives null.
     */
    public Object getOneCellValue(String col, String table, int id) throws SQLException {
        String sql1 = "SELECT " + col + " FROM " + table + " WHERE id=" + id;


        PreparedStatement st2 = conn.prepareStatement(sql1);

        ResultSet rs2 = st2.executeQuery();

        Object data = (rs2.next()) ? rs2.getObject(col) : "";

        return data;



    }

    /**
     * Reads the column from whichever row SQLite returns first, or the empty string when the table
     * is empty.
     */
    public Object getOneCellValue(String col, String table) throws SQLException {
        String sql1 = "SELECT " + col + " FROM " + table;


        PreparedStatement st2 = conn.prepareStatement(sql1);

        ResultSet rs2 = st2.executeQuery();

        Object data = (rs2.next()) ? rs2.getObject(col) : "";

        st2.close();

        return data;



    }

    /**
     * Ties the new info row to the current MAX(resources.id), so it must be called right after the
     * matching resources row is inserted, for example by addNewSwf.
     */
    public void setNewSwfInfo(String grade, String subject, String chapter, String theme, String lesson, String filename, long swfSize, long jpgSize) throws SQLException {

        String sql2 = "SELECT MAX(id) FROM resources";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        int id = (rs2.next()) ? rs2.getInt(1) : -1;


        String sql = "INSERT INTO resources_info (grade,subject,chapter,theme,lesson,filename,size,thumb_size,id_resources) VALUES (?,?,?,?,?,?,?,?,?)";
        PreparedStatement st = conn.prepareStatement(sql);

        st.setString(1, grade);
        st.setString(2, subject);
        st.setString(3, chapter);
        st.setString(4, theme);
        st.setString(5, lesson);
        st.setString(6, filename);
        st.setLong(7, swfSize);
        st.setLong(8, jpgSize);
        st.setInt(9, id);

        st.executeUpdate();

    }

    /**
     * Removes the resource, its info rows and its thumbnails. Files under bin, keyword links and
     * assignment links that mention the id are not touched.
     */
    public void deleteResource(int id) throws SQLException {

        String sql2 = "DELETE FROM resources WHERE id=?";
        PreparedStatement st2 = conn.prepareStatement(sql2);

        st2.setInt(1, id);

        st2.executeUpdate();

        String sql1 = "DELETE FROM resources_info WHERE id_resources=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, id);

        st1.executeUpdate();

        String sql3 = "DELETE FROM thumbs WHERE id_resources=?";
        PreparedStatement st3 = conn.prepareStatement(sql3);

        st3.setInt(1, id);

        st3.executeUpdate();

        st1.close();
        st2.close();
        st3.close();


    }

    /**
     * Returns the highest resources id in slot 0 and the blob of the given id in slot 1. The
     * result of next() is not checked, so the id must exist.
     */
    public Object[] getOneResource(int id) throws SQLException {

        String sql2 = "SELECT MAX(id) FROM resources";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        int maxId = (rs2.next()) ? rs2.getInt(1) : -1;
        Object[] obj = new Object[2];

        String sql3 = "SELECT data FROM resources WHERE id=?";
        PreparedStatement st3 = conn.prepareStatement(sql3);
        st3.setInt(1, id);
        ResultSet rs3 = st3.executeQuery();
        rs3.next();

        obj[0] = maxId;
        obj[1] = rs3.getObject("data");

        return obj;

    }

    /**
     * resId names the resource and thumbnail, while infId is the resources_info row's own id. A
     * path that does not exist keeps the passed-in size, filename or thumbsize.
     */
    public void editResourceById(int resId, int infId, String grade, String subject, String chapter, String theme, String lesson, String filename, String size, String thumbsize, String swfPath, String jpgPath) throws SQLException {

        File swfFile = new File(swfPath);
        File jpgFile = new File(jpgPath);
        
        if (swfFile.exists()) {
            try {
                // When the file exists, its current length and name replace the values the caller
                // passed, before the blob is swapped.
                size = Long.toString(swfFile.length());
                filename = swfFile.getName();
                updateSwfById(resId, swfPath);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (jpgFile.exists()) {
            try {
                thumbsize = Long.toString(jpgFile.length());
                // Finds the thumbnail row through getThumbIdByResId. When none exists, -1 is
                // passed and the update changes no row, but thumbsize still takes the file's
                // length.
                updateThumbById(getThumbIdByResId(resId), jpgPath);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        String sql1 = "UPDATE resources_info SET grade=?, subject=?, chapter=?, theme=?, lesson=?,filename=?, size=?, thumb_size=? WHERE id=?";
        PreparedStatement st2 = conn.prepareStatement(sql1);
 
        st2.setString(1, grade);
        st2.setString(2, subject);
        st2.setString(3, chapter);
        st2.setString(4, theme);
        st2.setString(5, lesson);
        st2.setString(6, filename);
        // size and thumb_size are bound as text here, while setNewSwfInfo binds them as numbers.
        st2.setString(7, size);
        st2.setString(8, thumbsize);
        st2.setInt(9, infId);

        st2.executeUpdate();


    }

    /**
     * Replaces the blob with the file's full contents. A read error is only printed, and the bytes
     * read so far are stored.
     */
    public void updateSwfById(int id, String pathToSwf) throws SQLException, FileNotFoundException {

        String sql = "UPDATE resources SET data=? WHERE id=?";
        byte[] bytes = null;

        File file = new File(pathToSwf);
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        try {
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                bos.write(buf, 0, readNum);
            }
            fis.close();
        } catch (IOException ex) {
            System.err.println(ex.getMessage());

        }
        bytes = bos.toByteArray();
        PreparedStatement st = conn.prepareStatement(sql);

        st.setBytes(1, bytes);
        st.setInt(2, id);

        st.executeUpdate();
        st.close();
    }

    /**
     * The WHERE clause matches resources_info.id, the row's own key, not id_resources, even though
     * the parameter is called resId.
     */
    public void updateSwfInfoById(int resId, String grade, String subject, String chapter, String theme, String lesson, String filename, long swfSize, long jpgSize) throws SQLException {
        String sql1 = "UPDATE resources_info SET grade=?, subject=?, chapter=?, theme=?, lesson=?, filename=?, size=?, thumb_size=? WHERE id=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setString(1, grade);
        st1.setString(2, subject);
        st1.setString(3, chapter);
        st1.setString(4, theme);
        st1.setString(5, lesson);
        st1.setString(6, filename);
        st1.setLong(7, swfSize);
        st1.setLong(8, jpgSize);
        st1.setInt(9, resId);

        st1.executeUpdate();


    }

    /**
     * Updates by the thumbs row id, not by the resource id. On an IOException the message is
     * printed and no update runs.
     */
    public void updateThumbById(int id, String pathToThumb) throws SQLException, FileNotFoundException {

        String sql = "UPDATE thumbs SET thumb=? WHERE id=?";
        byte[] bytes = null;

        File image = new File(pathToThumb);
        FileInputStream fis = new FileInputStream(image);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        try {
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                bos.write(buf, 0, readNum);
            }
            bytes = bos.toByteArray();
            PreparedStatement st = conn.prepareStatement(sql);

            st.setBytes(1, bytes);
            st.setInt(2, id);

            st.executeUpdate();
            st.close();
            bos.close();
            fis.close();

        } catch (IOException ex) {
            System.err.println(ex.getMessage());
        }

    }

    /**
     * iconPathId is the key stored in icon_path. icon_size is the file's length at the time of the
     * call.
     */
    public void addIcon(String filename, String iconPathId) throws FileNotFoundException, SQLException {

        String sql = "INSERT INTO icons (icon_path,icon_data,icon_size) values (?,?,?)";
        byte[] bytes = null;

        File image = new File(filename);
        FileInputStream fis = new FileInputStream(image);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        try {
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                bos.write(buf, 0, readNum);
            }
            fis.close();
        } catch (IOException ex) {
            System.err.println(ex.getMessage());

        }
        bytes = bos.toByteArray();
        PreparedStatement st = conn.prepareStatement(sql);

        st.setString(1, iconPathId);
        st.setBytes(2, bytes);
        st.setLong(3, image.length());

        st.executeUpdate();
        st.close();

    }

    /**
     * The key is written back unchanged, so the path stays the same. When no row has that key
     * nothing changes, and no row is inserted.
     */
    public void updateIcon(String filename, String iconPathId) throws FileNotFoundException, SQLException {

        String sql = "UPDATE icons SET icon_path=?,icon_data=?,icon_size=? WHERE icon_path=?";
        byte[] bytes = null;

        File image = new File(filename);
        FileInputStream fis = new FileInputStream(image);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        try {
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                bos.write(buf, 0, readNum);
            }
            fis.close();
        } catch (IOException ex) {
            System.err.println(ex.getMessage());

        }
        bytes = bos.toByteArray();
        PreparedStatement st = conn.prepareStatement(sql);

        st.setString(1, iconPathId);
        st.setBytes(2, bytes);
        st.setLong(3, image.length());
        st.setString(4, iconPathId);

        st.executeUpdate();
        st.close();

    }

    /**
     * Returns the stored icon_size, or -1 when there is no icon with that key.
     */
    public int getIconSize(String icon_path) throws SQLException {

        String sql2 = "SELECT icon_size FROM icons WHERE icon_path=?";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        st2.setString(1, icon_path);
        ResultSet rs2 = st2.executeQuery();

        int size = (rs2.next()) ? rs2.getInt(1) : -1;
        st2.close();
        rs2.close();
        return size;

    }

        /**
         * The result of next() is not checked, so an icon with that key must exist. Returns the
         * raw blob object.
         */
        public Object getIcon(String icon_path) throws SQLException {

        String sql = "SELECT icon_data FROM icons WHERE icon_path=?";

        PreparedStatement stmt = conn.prepareStatement(sql);

        stmt.setString(1, icon_path);

        ResultSet rs = stmt.executeQuery();

        rs.next();

        Object obj = rs.getObject(1);

        stmt.close();
        rs.close();

        return obj;
        }
        
        /**
         * Returns the key and size of every icon, two columns per row, without the image bytes.
         */
        public Object[][] getAllIconsInfo() throws SQLException {
        String sql1 = "SELECT COUNT(*) FROM icons";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();

        int rows = (rs1.next()) ? rs1.getInt(1) : 0;

        String sql2 = "SELECT icon_path,icon_size FROM icons";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        ResultSetMetaData metaData = rs2.getMetaData();
        int cols = metaData.getColumnCount();

        Object[][] iconsData = new Object[rows][cols];


        for (int i = 1; i <= rows; i++) {
            rs2.next();
            for (int j = 1; j <= cols; j++) {
                iconsData[i - 1][j - 1] = rs2.getObject(j);

            }
        }

        return iconsData;
    }

        /**
         * Returns groups whose group_type equals the given id, the admin's id, or 0. Ordering by
         * group_type puts type 0 first; for example, with user 5 and admin 1 the order is 0, 1, 5.
         * With no admin, -1 is used, which matches only groups of type -1.
         */
        public Vector getAllGroups(int id) throws SQLException {

        String sql2 = "SELECT id FROM users WHERE type='admin'";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();

        int adminId = (rs2.next()) ? rs2.getInt("id") : -1;

        String sql1 = "SELECT * FROM groups WHERE group_type=" + id + " OR group_type=0 OR group_type=" + adminId + " ORDER BY group_type";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();


        Vector groupsData = new Vector();

        while (rs1.next()) {
            // Each group is a raw Vector of id, name and type, read by position.
            Vector groupData = new Vector();
            groupData.add(rs1.getInt("id"));
            groupData.add(rs1.getString("group_name"));
            groupData.add(rs1.getInt("group_type"));

            groupsData.add(groupData);
        }

        return groupsData;
    }

    public void changeGroupName(String newName, int id) throws SQLException {
        String sql1 = "UPDATE groups SET group_name=? WHERE id=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setString(1, newName);
        st1.setInt(2, id);

        st1.executeUpdate();

    }

        /**
         * Returns every group id as text.
         */
        public Vector getAllGroupsIds() throws SQLException {
        String sql1 = "SELECT id FROM groups";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();

        Vector<String> groupIds = new Vector<String>();

        while (rs1.next()) {
            groupIds.add(rs1.getString("id"));
        }


        return groupIds;
    }

    /**
     * Returns name, surname, patronymic and id for each member, in that column order. The join on
     * groups drops links whose group row no longer exists.
     */
    public Vector getGroupUsers(int id) throws SQLException {
        String sql1 = "SELECT users.name, users.surname, users.patronymic, users.id FROM users_to_groups "
                + "JOIN users ON users.id=users_to_groups.id_users "
                + "JOIN groups ON groups.id=users_to_groups.id_groups "
                + "WHERE users_to_groups.id_groups=" + id;

        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();
        ResultSetMetaData metaData = rs1.getMetaData();

        int cols = metaData.getColumnCount();


        Vector<Vector<Object>> data = new Vector<Vector<Object>>();

        while (rs1.next()) {
            Vector<Object> vector = new Vector<Object>();
            for (int columnIndex = 1; columnIndex <= cols; columnIndex++) {

                vector.add(rs1.getObject(columnIndex));
            }
            data.add(vector);
        }

        return data;

    }

    /**
     * Returns groups whose group_type equals the user id, which is how getAllGroups matches
     * group_type against user and admin ids.
     */
    public Vector getOneUserGroups(int userId) throws SQLException {

        String sql1 = "SELECT * FROM groups WHERE group_type=" + userId;

        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();


        Vector groupsData = new Vector();

        while (rs1.next()) {
            Vector groupData = new Vector();
            groupData.add(rs1.getInt("id"));
            groupData.add(rs1.getString("group_name"));
            groupData.add(rs1.getInt("group_type"));

            groupsData.add(groupData);
        }

        return groupsData;
    }

    /**
     * Same as getGroupUsers, but each member row also carries login, pass and type after the id.
     */
    public Vector getGroupUsersFullInfo(int id) throws SQLException {
        String sql1 = "SELECT users.name, users.surname, users.patronymic, users.id, users.login, users.pass, users.type "
                + " FROM users_to_groups "
                + "JOIN users ON users.id=users_to_groups.id_users "
                + "JOIN groups ON groups.id=users_to_groups.id_groups "
                + "WHERE users_to_groups.id_groups=" + id;

        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();
        ResultSetMetaData metaData = rs1.getMetaData();

        int cols = metaData.getColumnCount();


        Vector<Vector<Object>> data = new Vector<Vector<Object>>();

        while (rs1.next()) {
            Vector<Object> vector = new Vector<Object>();
            for (int columnIndex = 1; columnIndex <= cols; columnIndex++) {

                vector.add(rs1.getObject(columnIndex));
            }
            data.add(vector);
        }

        return data;

    }
    
    	/**
    	 * Moves a membership from one group to another. A user not in oldGroupId is left
    	 * unchanged, and one already in newGroupId ends up linked twice.
    	 */
    	public void changeUserGroup(int userId, int newGroupId, int oldGroupId) throws SQLException{
		String sql1 = "UPDATE users_to_groups SET id_groups=? WHERE id_users=? AND id_groups=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, newGroupId);
        st1.setInt(2, userId);
        st1.setInt(3, oldGroupId);
        
        
        st1.executeUpdate();

	}
        
        /**
         * Returns the link row id, or -1 when the user is not in that group.
         */
        public int checkUserInGroup(int userId, int groupId) throws SQLException {

        String sql1 = "SELECT id FROM users_to_groups WHERE id_users=? AND id_groups=?";

        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, userId);
        st1.setInt(2, groupId);

        ResultSet rs1 = st1.executeQuery();

        int result = (rs1.next()) ? rs1.getInt(1) : -1;

        return result;

    }
    
            /**
             * group_type takes the owner user's id, or 0 for shared groups as read by
             * getAllGroups. Returns the new id via MAX(id).
             */
            public int createNewGroup(String group_name, int group_type) throws SQLException {

        String sql1 = "INSERT INTO groups (group_name,group_type) values (?,?)";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setString(1, group_name);
        st1.setInt(2, group_type);
        st1.executeUpdate();

        String sql2 = "SELECT MAX(id) FROM groups";
        PreparedStatement st2 = conn.prepareStatement(sql2);
        ResultSet rs2 = st2.executeQuery();


        int newId = (rs2.next()) ? rs2.getInt(1) : -1;


        return newId;

        }
    
    
                /**
                 * Returns each distinct subject text from resources_info, in no guaranteed order.
                 */
                public Vector getAllSubjects() throws SQLException {
                    
        String sql1 = "SELECT DISTINCT subject FROM resources_info";
        PreparedStatement st1 = conn.prepareStatement(sql1);
        ResultSet rs1 = st1.executeQuery();


        Vector data = new Vector();

        while (rs1.next()) {
            data.add(rs1.getObject("subject"));
        }

        return data;

        }
                
                        /**
                         * First collects the ids of groups of type adminId or 0, then checks
                         * membership one group at a time. It stops at the first match.
                         */
                        public boolean checkUserInAdminGroups(int userId, int adminId) throws SQLException {

        String sql1 = "SELECT id FROM groups WHERE group_type=? OR group_type=0";

        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, adminId);

        ResultSet rs1 = st1.executeQuery();
        
        ArrayList groupsResult = new ArrayList();
        
        while(rs1.next()){
            groupsResult.add(rs1.getObject("id"));
        }
        
        for(Object e : groupsResult){
            if(checkUserInGroup(userId,(Integer)e)!=-1){
                return true;
            }
        }

        return false;
        
    }
                        
                        /**
                         * Removes one membership. Unknown pairs change nothing.
                         */
                        public void removeUserFromGroup(int userId, int groupId) throws SQLException {

        String sql1 = "DELETE FROM users_to_groups WHERE id_users=? AND id_groups=?";

        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, userId);
        st1.setInt(2, groupId);

        st1.executeUpdate();


    }
        
                    /**
                     * Builds the WHERE clause only from non-empty filters, which must be "" rather
                     * than null. Example: grade "5", subject "" and search "frac" give WHERE
                     * grade=? AND lesson LIKE ?, bound to "5" and "%frac%". All filters empty
                     * return every row.
                     */
                    public Vector getSearchResInfo(String gradeF, String subjF, String searchF) throws SQLException {
                        
            String WHERE = "";
            String grade = "";
            String AND = "";
            String S_AND = "";
            String subject = "";
            String search = "";
            
             String sql1 = "SELECT id_resources, grade, subject, lesson, size, thumb_size FROM resources_info ";
             
             if(!gradeF.isEmpty() || !subjF.isEmpty() || !searchF.isEmpty()){
                 WHERE = " WHERE ";
             }
             
             // The AND between grade and subject is only needed when both are present.
             if(!gradeF.isEmpty() && !subjF.isEmpty()){
                 AND = " AND ";
             }
             
             if(!gradeF.isEmpty()){
                 grade = " grade=? ";
             }
             
             if(!subjF.isEmpty()){
                 subject = " subject=? ";
             }
             
              if(!searchF.isEmpty()){
                 search = " lesson LIKE ? ";
             }
              
              // S_AND joins the search term to a preceding grade or subject condition. Without
              // either, the search condition follows WHERE directly.
              if(!searchF.isEmpty() && (!gradeF.isEmpty() || !subjF.isEmpty())){
                 S_AND = " AND ";
             }
              
              if(!searchF.isEmpty() && gradeF.isEmpty() && subjF.isEmpty()){
                 S_AND = "";
             }
             
             sql1 += WHERE+grade+AND+subject+S_AND+search;
             
             PreparedStatement st1 = conn.prepareStatement(sql1);

             // параметры подставляются в том же порядке, что и условия в запросе
             int paramIndex = 1;
             if(!gradeF.isEmpty()){
                 st1.setString(paramIndex++, gradeF);
             }
             if(!subjF.isEmpty()){
                 st1.setString(paramIndex++, subjF);
             }
             if(!searchF.isEmpty()){
                 // Wrapping the term in % matches it anywhere in the lesson name. A % or _ typed
                 // by the user also acts as a wildcard, and SQLite LIKE ignores case only for
                 // ASCII letters by default.
                 st1.setString(paramIndex++, "%"+searchF+"%");
             }

             ResultSet rs1 = st1.executeQuery();
             
             ResultSetMetaData metaData = rs1.getMetaData();

             int cols = metaData.getColumnCount();

            Vector<Vector<Object>> data = new Vector<Vector<Object>>();

            while (rs1.next()) {
                Vector<Object> vector = new Vector<Object>();
                for (int columnIndex = 1; columnIndex <= cols; columnIndex++) {

                    vector.add(rs1.getObject(columnIndex));
                }
                data.add(vector);
            }

            return data;
            
                                    
        }
	
	
            /**
             * Returns every column of every subjects row, in table order.
             */
            public Vector<Vector<Object>> getDefaultSubjects() throws SQLException{
		
		 String sql1 = "SELECT * FROM subjects";
             PreparedStatement st1 = conn.prepareStatement(sql1);
             ResultSet rs1 = st1.executeQuery();
             
             ResultSetMetaData metaData = rs1.getMetaData();

             int cols = metaData.getColumnCount();

            Vector<Vector<Object>> data = new Vector<Vector<Object>>();

            while (rs1.next()) {
                Vector<Object> vector = new Vector<Object>();
                for (int columnIndex = 1; columnIndex <= cols; columnIndex++) {

                    vector.add(rs1.getObject(columnIndex));
                }
                data.add(vector);
            }

            return data;
			
	}
       	

            /**
             * Returns the new subject's id via MAX(id).
             */
            public int addDefaultSubject(String newSubj) throws SQLException {
		String sql1 = "INSERT INTO subjects (subject_name) VALUES (?)";
		PreparedStatement st1 = conn.prepareStatement(sql1);
		
		st1.setString(1, newSubj);
		
		st1.executeUpdate();
		
		String sql2 = "SELECT MAX(id) FROM subjects";
		
		PreparedStatement st2 = conn.prepareStatement(sql2);
		ResultSet rs2 = st2.executeQuery();
		
		int id = (rs2.next())? rs2.getInt(1) : -1;

		return id;
		
	}
        

            /**
             * Deletes only the subjects row. resources_info keeps its own subject text, so
             * existing resources are unaffected.
             */
            public void deleteDefaultSubject(int subjId) throws SQLException {
		String sql1 = "DELETE FROM subjects WHERE id="+subjId;
		PreparedStatement st1 = conn.prepareStatement(sql1);
		
		st1.executeUpdate();
	}
        

            /**
             * Renames the list entry only. Resources stored under the old subject text keep it.
             */
            public void renameDefaultSubject(int subjId, String newName) throws SQLException {
		String sql1 = "UPDATE subjects SET subject_name=? WHERE id="+subjId;
		PreparedStatement st1 = conn.prepareStatement(sql1);
		
		st1.setString(1, newName);
		
		st1.executeUpdate();
		
	}
	
            	/**
            	 * Returns the id of the first group with that name, or -1. Names are not kept
            	 * unique here.
            	 */
            	public int checkGroupExistanceByName(String groupName) throws SQLException{
		String sql1 = "SELECT id FROM groups WHERE group_name=?";
		PreparedStatement st1 = conn.prepareStatement(sql1);
		
		st1.setString(1, groupName);
		
		ResultSet rs1 = st1.executeQuery();
		
		int checkId = (rs1.next())? rs1.getInt("id"): -1;
		
                return checkId;
		
	}
        
                /**
                 * Looks up the shared (type 0) group with the fixed name in the query. The result
                 * of next() is not checked, so that group must exist.
                 */
                public int getTeachersGroupId() throws SQLException{
                    
                String sql1 = "SELECT id FROM groups WHERE group_type=0 AND group_name='Учителя'";
                PreparedStatement st1 = conn.prepareStatement(sql1);
                
                ResultSet rs1 = st1.executeQuery();
                rs1.next();
                
                int id = rs1.getInt("id");
                
                return id;
                
            }
        
        
   public static void main(String args[]) throws SQLException {
         


     }
   
     /**
      * Returns the thumbnail row id for a resource, or -1. editResourceById passes that value
      * straight on to updateThumbById.
      */
     public int getThumbIdByResId(int resId) throws SQLException{
         String sql1 = "SELECT id FROM thumbs WHERE id_resources=?";
         PreparedStatement st1 = conn.prepareStatement(sql1);
         st1.setInt(1, resId);
         
         ResultSet rs1 = st1.executeQuery();
         
         int thumbId = (rs1.next())?rs1.getInt("id"):-1;
         
         return thumbId;
         
     }
        
        /**
         * table and cell are spliced into the SQL text, and the value is always bound as a String.
         */
        public void updateOneCell(int id, String table, String cell, String value) throws SQLException{
            String sql1 = "UPDATE "+table+" SET "+cell+"=? WHERE id="+id;
            PreparedStatement st1 = conn.prepareStatement(sql1);
             
             st1.setString(1, value);
             st1.executeUpdate();
          
        }    
    
    
     /**
      * Links each lesson to the assignment in array order and appends it after the current highest
      * arrange number. Example: with a current maximum of 2, ["8","9"] gives 8 the value 3 and 9
      * the value 4.
      */
     public void addLessonsToAssignment(int assId, String[] lessonsIds) throws SQLException {

        String sql1 = "INSERT INTO resources_to_assignments (id_assignments,id_resources) VALUES (?,?)";
       
         for (int i = 0; i < lessonsIds.length; i++) {
             int lessonId = Integer.valueOf(lessonsIds[i]);
             PreparedStatement st1 = conn.prepareStatement(sql1);
             st1.setInt(1, assId);
             st1.setInt(2, lessonId);
             
             st1.executeUpdate();
             st1.close();
             
             // The link just inserted still has a NULL arrange here, so MAX ignores it. If the
             // same lesson was already linked, the update below changes both link rows.
             int maxArrange = getLessonsMaxArrangeNum(assId);
             
             setLessonArrangeNum(assId, lessonId, maxArrange+1);
         }
        
     }
     
    /**
     * Returns 0 when the assignment has no lessons or none are numbered.
     */
    public int getLessonsMaxArrangeNum(int assId) throws SQLException {

        String sql1 = "SELECT MAX(resources_arrange) FROM resources_to_assignments WHERE id_assignments=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, assId);

        ResultSet rs1 = st1.executeQuery();

        int result = (rs1.next()) ? rs1.getInt(1) : 0;

        return result;

    }

    public void setLessonArrangeNum(int assId, int lessonId, int arrangeNum) throws SQLException {
        String sql1 = "UPDATE resources_to_assignments SET resources_arrange=? WHERE id_assignments=? AND id_resources=?";
        PreparedStatement st1 = conn.prepareStatement(sql1);

        st1.setInt(1, arrangeNum);
        st1.setInt(2, assId);
        st1.setInt(3, lessonId);

        st1.executeUpdate();

    }
    
        /**
         * Renumbers lessons by their position in the array, starting at 1. A non-numeric id throws
         * after the earlier entries have been saved.
         */
        void setArrangeForLessons(int assId, String[] lessonsIds) throws SQLException {
        for (int i = 0; i < lessonsIds.length; i++) {
            String sql1 = "UPDATE resources_to_assignments SET resources_arrange=? WHERE id_assignments=? AND id_resources=?";
            PreparedStatement st1 = conn.prepareStatement(sql1);

            int lessonId = Integer.valueOf(lessonsIds[i]);

            st1.setInt(1, i + 1);
            st1.setInt(2, assId);
            st1.setInt(3, lessonId);

            st1.executeUpdate();
            st1.close();
        }

    }
        
        
        /**
         * Changes type, time, delay and comments. Name, owner and order are left as they are.
         */
        void changeAssignmentSettings(int assId, String type, String time, String delay_time, String comments) throws SQLException{
            String sql1 = "UPDATE assignments SET type=?, time=?, delay_time=?, comments=? WHERE id=?";
            PreparedStatement st1 = conn.prepareStatement(sql1);
            
            st1.setString(1, type);
            st1.setString(2, time);
            st1.setString(3, delay_time);
            st1.setString(4, comments);
            st1.setInt(5, assId);
            
            st1.executeUpdate();
            st1.close();
            
        }
        
        /**
         * Sorted by SQLite's default binary collation, so upper-case letters sort before
         * lower-case ones.
         */
        public Vector getDefaultSubjectsList() throws SQLException{
            String sql1 = "SELECT subject_name FROM subjects ORDER BY subject_name";
            PreparedStatement st1 = conn.prepareStatement(sql1);
            ResultSet rs1 = st1.executeQuery();
             
            Vector<Object> data = new Vector<Object>();
           
            while (rs1.next()) {
                data.add(rs1.getString("subject_name"));
            }

            return data;
        	
    	}
        
            /**
             * New custom lessons start with published set to the text "false". getAllCustomResInfo
             * returns that value unchanged. Returns the new id via MAX(id).
             */
            public int createNewCustomLesson(int userId, String grade, String subject, String lesson) throws SQLException {
        
		String sql = "INSERT INTO custom_resources (id_users,custom_resource_grade,custom_resource_subject,custom_resource_lesson,published) VALUES (?,?,?,?,?)";
		PreparedStatement st = conn.prepareStatement(sql);
		
		st.setInt(1, userId);
		st.setString(2, grade);
		st.setString(3, subject);
		st.setString(4, lesson);
		st.setString(5, "false");
		
		st.executeUpdate();
		
		String sql2 = "SELECT MAX(id) FROM custom_resources";
		PreparedStatement st2 = conn.prepareStatement(sql2);
		
		ResultSet rs2 = st2.executeQuery();
		
		int id = (rs2.next())? rs2.getInt(1) : -1;
        
        return id;
      }
            
     /**
      * Метод удаляет все ресурсы учебного диска по образцу: класс, предмет, глава
      */
     void deleteResourceByDiscName(String grade, String subject, String chapter)throws SQLException {
        String sql = "SELECT id_resources FROM resources_info WHERE grade=? AND subject=? AND chapter=?";
        
        PreparedStatement st = conn.prepareStatement(sql);
        
        st.setString(1, grade);
        st.setString(2, subject);
        st.setString(3, chapter);
        
        ResultSet rs = st.executeQuery();
        
        int id = -1;
        
        // Each id is passed to deleteResource, which removes the resource, all of its info rows
        // and its thumbnails.
        while(rs.next()){
            id = rs.getInt("id_resources");
            
            deleteResource(id);
            
        }
     
    
        st.close();
}
     
     /**
      * Marks the disc's rows "deleted" instead of removing them, so containsDisc no longer finds
      * the disc while the data stays.
      */
     void setResourcesDeleted(String grade, String subject, String chapter)throws SQLException {
         
        String sql = "UPDATE resources_info SET active='deleted' WHERE grade=? AND subject=? AND chapter=?";
       
        PreparedStatement st = conn.prepareStatement(sql);

        st.setString(1, grade);
        st.setString(2, subject);
        st.setString(3, chapter);
      
        st.executeUpdate();
        st.close();
        
    }
    	/**
    	 * Returns the resource id of the first info row with that branch value, or -1.
    	 */
    	int containsThisResource(String branch) throws SQLException{
		String sql = "SELECT id_resources FROM resources_info WHERE branch=?";
		PreparedStatement st = conn.prepareStatement(sql);
				
		st.setString(1, branch);
		
		ResultSet rs = st.executeQuery();
		int id = (rs.next())? rs.getInt("id_resources") : -1;
		return id;
		
	}
        
    	/**
    	 * Returns the resource id of the first info row with that grade, subject and file name, or
    	 * -1.
    	 */
    	int containsThisResource(String grade, String subject, String filename) throws SQLException{
		String sql = "SELECT id_resources FROM resources_info WHERE grade=? AND subject=? AND filename=?";
		PreparedStatement st = conn.prepareStatement(sql);
				
		st.setString(1, grade);
		st.setString(2, subject);
		st.setString(3, filename);
		
		
		ResultSet rs = st.executeQuery();
		int id = (rs.next())? rs.getInt("id_resources") : -1;
		return id;
		
	}
        
        /**
         * Stores the new hash, then writes the bytes to path/bin/hash/id/filename. Files under an
         * earlier hash directory are not removed.
         */
        void updateResource(Object res, String path, String filename,String hash,int id) throws SQLException{
            String sql = "UPDATE resources SET hash=? WHERE id=?";
            PreparedStatement st = conn.prepareStatement(sql);

            byte[] bytes = (byte[])res;
            st.setString(1, hash);
            st.setInt(2, id);
            
            st.executeUpdate();
            st.close();

            // The trailing separator makes no difference, because File drops it when building the
            // path.
            File dirFile = new File(path+File.separator+"bin"+File.separator+hash+File.separator+id+File.separator);
            File file = new File(path+File.separator+"bin"+File.separator+hash+File.separator+id+File.separator+filename);
            
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
           
            FileOutputStream fout;
            
            try {
                fout = new FileOutputStream(file);
                
                fout.write(bytes);
                fout.close();
                
                bytes = null;
                
            } catch (IOException ex) {
                bytes = null;
                Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
                
            }
            
            
           

        }
        
        /**
         * Updates by resource id, so every thumbnail row of that resource gets the same bytes.
         */
        void updateThumb(int id, Object thumb) throws SQLException{
		String sql = "UPDATE thumbs SET thumb=? WHERE id_resources=?";
		PreparedStatement st = conn.prepareStatement(sql);
		
		byte[] bytes = (byte[])thumb;
		st.setBytes(1, bytes);
		st.setInt(2, id);
		
		st.executeUpdate();
		st.close();
		
	}
        
        /**
         * Overwrites every descriptive field and resets active to "installing", the same status
         * insertResourceInfo uses.
         */
        void updateResourceInfo(int id,  String theme, String grade, String subject, String lesson, String chapter,int answers, String filename, String themeArr, String lessonArr) throws SQLException {

        String sql = "UPDATE resources_info SET theme=?,"
				+ "grade=?,"
                                + "subject=?,"
                                + "lesson=?,"
                                + "chapter=?,"
                                + "answers_count=?,"
				+ "filename=?,"
                                + "active=?,"
                                + "theme_arrange=?,"
                                + "lesson_arrange=? WHERE id_resources=?";

        PreparedStatement st = conn.prepareStatement(sql);

      
        st.setString(1, theme);
        st.setString(2, grade);
        st.setString(3, subject);
        st.setString(4, lesson);
        st.setString(5, chapter);
        st.setInt(6, answers);
        st.setString(7, filename);
        st.setString(8, "installing");
        st.setString(9, themeArr);
        st.setString(10, lessonArr);
        st.setInt(11, id);

        st.executeUpdate();
	st.close();

    }
   
       /**
        * Changes only rows currently in oldStatus. Subject is not part of the filter, so every
        * subject with that grade and chapter changes together.
        */
       public void changeDiscStatus(String grade, String chapter, String oldStatus, String newStatus) throws SQLException{
                 
		String sql = "UPDATE resources_info SET active=? WHERE grade=? AND chapter=? AND active=?";
		PreparedStatement st = conn.prepareStatement(sql);
		
		st.setString(1, newStatus);
		st.setString(2, grade);
		st.setString(3, chapter);
		st.setString(4, oldStatus);
		
		st.executeUpdate();
		st.close();
		
	}

       /**
        * Works as an upsert by product name: the first matching row gets the new status bytes,
        * otherwise a row is inserted.
        */
       public void setProductStatus(String productName, byte[] encodedString) throws SQLException{
           
           String sql1 = "SELECT product,id FROM products WHERE product=?";
           PreparedStatement st1 = conn.prepareStatement(sql1);
           
           st1.setString(1, productName);
           
           ResultSet rs1 = st1.executeQuery();
           
           int foundId = (rs1.next())? rs1.getInt("id"):-1;
           
           st1.close();
           
           if(foundId != -1){
               String sql3 = "UPDATE products SET status=? WHERE id=?";
               PreparedStatement st3 = conn.prepareStatement(sql3);
               
               st3.setBytes(1, encodedString);
               st3.setInt(2, foundId);
               st3.executeUpdate();
               
               st3.close();
               
               return;
           
           }
           
            String sql2 = "INSERT INTO products (product,status) VALUES (?,?)";
            PreparedStatement st2 = conn.prepareStatement(sql2);
            
            st2.setString(1, productName);
            st2.setBytes(2, encodedString);
            
            st2.executeUpdate();
            st2.close();
       }
    
       /**
        * Метод возвращает карту имён файлов и идентификаторов всех ресурсов
        */
       public HashMap<String,Integer> getSwfsIds() throws SQLException{
           // Builds a map from file name to resource id. When file names repeat, the row read last
           // wins.
           String sql = "SELECT filename,id FROM resources";
           PreparedStatement st = conn.prepareStatement(sql);
           
           ResultSet rs = st.executeQuery();
           
           HashMap<String,Integer> map = new HashMap<String,Integer>();
           
           while(rs.next()){
               
               map.put(rs.getString("filename"), rs.getInt("id"));
               
           }
           
           st.close();
           return map;
       }
       
       /**
        * Метод возвращает карту всех swf внутри диска
        */
      
         public HashMap<String,Integer> getSwfsIds(String chapter) throws SQLException{
            // Builds a map from file name to resource id for one chapter, reading from
            // resources_info rather than resources.
            String sql = "SELECT id_resources,filename FROM resources_info WHERE chapter=?";
            PreparedStatement st = conn.prepareStatement(sql);
            
            st.setString(1, chapter);
            
            ResultSet rs = st.executeQuery();
            
            HashMap<String,Integer> map = new HashMap<String,Integer>();
            
            while(rs.next()){
                
                map.put(rs.getString("filename"), rs.getInt("id_resources"));
                
            }
            
            st.close();
            return map;
        }
         
	/**
	 * Deletes info rows for the chapter across all grades and subjects. Blobs and thumbnails stay
	 * in their tables.
	 */
	void deleteDiscInfo(String chapter) throws SQLException {
		
		String sql = "DELETE FROM resources_info WHERE chapter=?";
		PreparedStatement st = conn.prepareStatement(sql);
		
		st.setString(1, chapter);
		
		st.executeUpdate();
		st.close();
		
	}
	

/**
 * Returns the id of the first resource with that file name, or -1.
 */
public int checkContainsSwf(String filename) throws SQLException{
	
	
	String sql = "SELECT id FROM resources WHERE filename=?";
	PreparedStatement st = conn.prepareStatement(sql);
	
	st.setString(1, filename);
	
	ResultSet rs = st.executeQuery();
	
	int id = (rs.next())? rs.getInt("id") : -1;
	
	return id;
	
}

/**
 * Returns the blob, or null when no row matches or the data cell is NULL.
 */
public byte[] getSwf(int resId) throws SQLException{
    String sql = "SELECT data FROM resources WHERE id=?";
    PreparedStatement st = conn.prepareStatement(sql);
    
    st.setInt(1, resId);
    
    ResultSet rs = st.executeQuery();
    
    byte[] swf = (rs.next())? rs.getBytes("data") : null;
    
    return swf;
    
 }

 /**
  * Returns the first thumbnail of the resource, or null when there is none.
  */
 public byte[] getThumb(int resId) throws SQLException{
    String sql = "SELECT thumb FROM thumbs WHERE id_resources=?";
    PreparedStatement st = conn.prepareStatement(sql);
    
    st.setInt(1, resId);
    
    ResultSet rs = st.executeQuery();
    
    byte[] thumb = (rs.next())? rs.getBytes("thumb") : null;
    
    return thumb;
    
    
 }

    /**
     * Hands out the shared connection itself. Closing it there also ends every method of this
     * class.
     */
    public Connection getConn() {
        return conn;
    }
 
     /**
      * Returns the keyword's id, or -1 when it is not stored.
      */
     public int getKeywordId(String keyword) throws SQLException{
         String sql = "SELECT id FROM keywords WHERE keyword=?";
         PreparedStatement st = conn.prepareStatement(sql);
         
         st.setString(1, keyword);
         
         ResultSet rs = st.executeQuery();
         
         int id = (rs.next())? rs.getInt("id"):-1;
         
         st.close();
         return id;
     }
     
     /**
      * Queues one insert for each keyword not yet linked to the resource and runs them as a single
      * batch. Duplicates within the list are all queued, because the check only sees rows already
      * in the table; for example, [3,3] not yet linked inserts two identical links.
      */
     public void setKeywordsToResource(ArrayList<Integer> keywordsIds, int resId) throws SQLException{
         String sql = "INSERT INTO keywords_to_resources (id_resources,id_keywords) VALUES (?,?)";
         PreparedStatement st = conn.prepareStatement(sql);
         
         for(int i=0;i<keywordsIds.size();i++){
             if(!isKeywordAlreadySetToResource(keywordsIds.get(i), resId)){
             st.setInt(1, resId);
             st.setInt(2, keywordsIds.get(i));
             
             st.addBatch();
             }
   
         }
         
         st.executeBatch();
         st.clearBatch();
         st.close();
         
     }
     
     /**
      * Returns true on an SQL error, so setKeywordsToResource skips that pair instead of inserting
      * it.
      */
     public boolean isKeywordAlreadySetToResource(int keywordId, int resId){
         String sql = "SELECT id FROM keywords_to_resources WHERE id_keywords=? AND id_resources=?";
         
         boolean chk = false;
         
       
         try {
             PreparedStatement st = conn.prepareStatement(sql);
         
             st.setInt(1, keywordId);
             st.setInt(2, resId);
             
             ResultSet rs = st.executeQuery();

             chk = rs.next();
         } catch (SQLException ex) {
             Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
             return true;
         }
         

         
         return chk;
     }
     
     /**
      * Inserts the keyword without checking whether it already exists, and returns the new id via
      * MAX(id).
      */
     public int setKeyword(String keyword) throws SQLException{
         String sql = "INSERT INTO keywords (keyword) VALUES (?)";
         PreparedStatement st = conn.prepareStatement(sql);
         st.setString(1, keyword);
         st.executeUpdate();
         
         
         String sql2 = "SELECT MAX(id) FROM keywords";
         PreparedStatement st2 = conn.prepareStatement(sql2);
         ResultSet rs = st2.executeQuery();
         
         int newId = (rs.next())? rs.getInt(1):-1;
         st.close();
         
         return newId;
     }
    
    /**
     * Returns the number of resources rows. COUNT always yields a row, so the 0 fallback is not
     * reached.
     */
    public int countResources() throws SQLException{
        String sql = "SELECT COUNT(id) FROM resources";
        PreparedStatement st = conn.prepareStatement(sql);
        
        ResultSet rs = st.executeQuery();
        
        int count = (rs.next())?rs.getInt(1):0;
        
        st.close();
        return count;
    }
    					
    /**
     * Builds the same file-name-to-id map as getSwfsIds, through a plain Statement. When file
     * names repeat, the row read last wins.
     */
    public HashMap<String,Integer> getIdsAndFilenames() throws SQLException{
        
        String sql = "SELECT id, filename FROM resources";
        Statement st = conn.createStatement();
        
        
        ResultSet rs = st.executeQuery(sql);
        
        HashMap<String,Integer> data = new HashMap<String,Integer>();
        
        while(rs.next()){
            
            data.put(rs.getString("filename"), rs.getInt("id"));
            
        }
        
        st.close();
        
        return data;
    }
    
    
    	/**
    	 * Sets tree_update_date on every row of system. If the table has no row, nothing is
    	 * stored, because no row is inserted. Errors are logged.
    	 */
    	public void setTreeLastModifiedDate(long updateDate){
		
		String sql = "UPDATE system SET tree_update_date=?";
		
		try {
            PreparedStatement st = conn.prepareStatement(sql);
            
            st.setLong(1, updateDate);
            st.executeUpdate();
            
            st.close();
        } catch (SQLException ex) {
            Logger.getLogger(DbManager.class.getName()).log(Level.SEVERE, null, ex);
        }
                
		
	}
             
}
