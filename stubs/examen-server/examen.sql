-- Stand-in schema of the local exam server's database examen.db: every table and column that
-- galdania's DbManager names. The same schema also makes a disc's examen.db (resources.data,
-- keywords.filenames).
CREATE TABLE system (tree_update_date INTEGER);
INSERT INTO system (tree_update_date) VALUES (0);
CREATE TABLE resources (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, hash TEXT, data BLOB);
CREATE TABLE resources_info (id INTEGER PRIMARY KEY AUTOINCREMENT, id_resources INTEGER, chapter TEXT,
    theme TEXT, grade TEXT, subject TEXT, lesson TEXT, filename TEXT, answers_count INTEGER, active TEXT,
    theme_arrange TEXT, lesson_arrange TEXT, size INTEGER, thumb_size INTEGER, branch TEXT);
CREATE TABLE thumbs (id INTEGER PRIMARY KEY AUTOINCREMENT, id_resources INTEGER, thumb BLOB);
CREATE TABLE keywords (id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, filenames TEXT);
CREATE TABLE keywords_to_resources (id INTEGER PRIMARY KEY AUTOINCREMENT, id_resources INTEGER, id_keywords INTEGER);
CREATE TABLE products (id INTEGER PRIMARY KEY AUTOINCREMENT, product TEXT, status BLOB);
CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, login TEXT, pass TEXT, name TEXT, surname TEXT,
    patronymic TEXT, type TEXT, joined TEXT);
CREATE TABLE groups (id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, group_type INTEGER);
CREATE TABLE users_to_groups (id INTEGER PRIMARY KEY AUTOINCREMENT, id_users INTEGER, id_groups INTEGER);
CREATE TABLE assignments (id INTEGER PRIMARY KEY AUTOINCREMENT, id_users INTEGER, name TEXT, type TEXT,
    time TEXT, delay_time TEXT, comments TEXT, assignments_arrange INTEGER);
CREATE TABLE assignments_to_users (id INTEGER PRIMARY KEY AUTOINCREMENT, id_assignments INTEGER,
    id_users INTEGER, assignments_arrange INTEGER);
CREATE TABLE resources_to_assignments (id INTEGER PRIMARY KEY AUTOINCREMENT, id_assignments INTEGER,
    id_resources INTEGER, resources_arrange INTEGER);
CREATE TABLE custom_resources (id INTEGER PRIMARY KEY AUTOINCREMENT, id_users INTEGER,
    custom_resource_grade TEXT, custom_resource_subject TEXT, custom_resource_lesson TEXT, published TEXT);
CREATE TABLE icons (id INTEGER PRIMARY KEY AUTOINCREMENT, icon_path TEXT, icon_data BLOB, icon_size INTEGER);
CREATE TABLE subjects (id INTEGER PRIMARY KEY AUTOINCREMENT, subject_name TEXT);
