/*
 * Runs ArbitraryGenEntrance.main end to end inside a JUnit temporary folder. Each test writes
 * input files and calls main with a source folder, an output folder and optionally a template
 * folder. It then compares the sorted set of generated relative paths and selected file contents.
 * Database inputs are expected to yield greenDAO entity and DAO sources, event inputs one class
 * per event built from a template, and bad arguments either an exception or no output at all.
 */
package osc.eldevel.greendao.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArbitraryGenEntranceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent folders are made first because FileOperation.write does not create them.
     */
    private File write(File dir, String name, String content) {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOperation.write(file.getPath(), content);
        return file;
    }

    /**
     * Walks the whole tree so stray files anywhere would show up, and the TreeSet makes the
     * comparison independent of walk order.
     */
    private Set<String> files(File dir) throws Exception {
        return Files.walk(dir.toPath()).filter(Files::isRegularFile)
                .map(p -> dir.toPath().relativize(p).toString()).collect(Collectors.toCollection(TreeSet::new));
    }

    // Indentation is format()'s job, checked in RxEventGeneratorTest.
    private String unindented(String path) {
        // Each CRLF plus the spaces after it becomes one LF, so a CRLF followed by four spaces
        // turns into a single LF.
        return FileOperation.read(path).replaceAll("\r\n *", "\n");
    }

    @Test
    public void generatesDaoCodeFromDbFilesInFolder() throws Exception {
        File src = tmp.newFolder("src");
        write(src, "shop.db", "<database package=\"com.example.db\" version=\"1\">"
                + "<table name=\"User\"><column name=\"id\" type=\"Long\" primaryKey=\"true\"/>"
                + "<column name=\"name\" type=\"String\"/><column name=\"age\" type=\"int\"/></table>"
                + "<table name=\"Note\"><column name=\"text\" type=\"String\"/></table></database>");
        // This file sits in a subfolder and its package is absent from the expected output, so
        // main must not descend into subfolders.
        write(new File(src, "sub"), "other.db", "<database package=\"com.example.sub\" version=\"1\">"
                + "<table name=\"Sub\"><column name=\"text\" type=\"String\"/></table></database>");
        // Valid content under a .txt name must be ignored, since only the .db extension counts.
        write(src, "other.txt", "<database package=\"com.example.txt\" version=\"1\">"
                + "<table name=\"Txt\"><column name=\"text\" type=\"String\"/></table></database>");
        // The output folder is not created here, so main has to create it.
        File out = new File(tmp.getRoot(), "out");

        ArbitraryGenEntrance.main(new String[] {src.getPath(), out.getPath()});

        String dir = "com/example/db/";
        // Each table yields an entity class and a Dao class, plus one DaoMaster and one DaoSession
        // for the package.
        assertEquals(new TreeSet<>(Set.of(dir + "User.java", dir + "UserDao.java", dir + "Note.java",
                dir + "NoteDao.java", dir + "DaoMaster.java", dir + "DaoSession.java")), files(out));
        String user = FileOperation.read(out + "/" + dir + "User.java");
        // Long is boxed and int is primitive, so the field types show both the nullable and the
        // not-null mappings.
        assertTrue(user.contains("private Long id;"));
        assertTrue(user.contains("private String name;"));
        assertTrue(user.contains("private int age;"));
        assertTrue(FileOperation.read(out + "/" + dir + "Note.java").contains("private String text;"));
    }

    @Test
    public void checksArguments() throws Exception {
        File out = new File(tmp.getRoot(), "out");
        try {
            ArbitraryGenEntrance.main(new String[] {"only-src"});
            // An AssertionError is not an IllegalArgumentException, so it escapes the catch and
            // fails the test.
            throw new AssertionError("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
        }
        // A missing source folder must neither throw nor create the output folder.
        ArbitraryGenEntrance.main(new String[] {new File(tmp.getRoot(), "missing").getPath(), out.getPath()});
        assertFalse(out.exists());
    }

    @Test
    public void generatesEventClassesFromEventFiles() throws Exception {
        File src = tmp.newFolder("src");
        write(src, "a.event", "<events package=\"com.example.event\" super=\"Object\" template=\"Event.tpl\">"
                + "<event name=\"Login\"><field name=\"userName\" type=\"String\"/><field name=\"time\" type=\"long\"/></event>"
                + "<event name=\"Logout\"><field name=\"userName\" type=\"String\"/></event></events>");
        write(src, "b.event", "<events package=\"com.example.other\" super=\"Base\" template=\"Event.tpl\">"
                + "<event name=\"Ping\"><field name=\"count\" type=\"int\"/></event></events>");
        write(src, "c.event", "<events package=\"com.example.text\" template=\"Text.tpl\"><event name=\"Text\"/></events>");
        File templates = tmp.newFolder("templates");
        // Copies the project's templates folder, resolved against the working directory, so
        // Text.tpl can be added without touching it.
        for (File file : new File("templates").listFiles()) {
            Files.copy(file.toPath(), new File(templates, file.getName()).toPath());
        }
        // Backslash escapes and quotes in the template must come out unchanged, with only <%=
        // _name %> replaced and a trailing CRLF added.
        write(templates, "Text.tpl", "class <%= _name %>Event { String s = \"a\\tb\\\"c\\\\\"; }");
        File out = new File(tmp.getRoot(), "out");

        ArbitraryGenEntrance.main(new String[] {src.getPath(), out.getPath(), templates.getPath()});

        assertEquals(new TreeSet<>(Set.of("com/example/event/LoginEvent.java", "com/example/event/LogoutEvent.java",
                "com/example/other/PingEvent.java", "com/example/text/TextEvent.java")), files(out));
        assertEquals("class TextEvent { String s = \"a\\tb\\\"c\\\\\"; }\r\n",
                FileOperation.read(out + "/com/example/text/TextEvent.java"));
        // Fields keep declaration order in both the constructor and the getters, and each getter
        // capitalises the first letter, so userName gives getUserName.
        assertEquals("package com.example.event;\npublic class LoginEvent extends Object {\n"
                + "private final String userName;\nprivate final long time;\n"
                + "public LoginEvent(String userName, long time) {\nthis.userName = userName;\nthis.time = time;\n}\n"
                + "public String getUserName() {\nreturn userName;\n}\npublic long getTime() {\nreturn time;\n}\n}\n",
                unindented(out + "/com/example/event/LoginEvent.java"));
        assertEquals("package com.example.event;\npublic class LogoutEvent extends Object {\n"
                + "private final String userName;\npublic LogoutEvent(String userName) {\nthis.userName = userName;\n}\n"
                + "public String getUserName() {\nreturn userName;\n}\n}\n",
                unindented(out + "/com/example/event/LogoutEvent.java"));
        // The super attribute becomes the extends clause, here Base.
        assertEquals("package com.example.other;\npublic class PingEvent extends Base {\n"
                + "private final int count;\npublic PingEvent(int count) {\nthis.count = count;\n}\n"
                + "public int getCount() {\nreturn count;\n}\n}\n",
                unindented(out + "/com/example/other/PingEvent.java"));
    }
}
