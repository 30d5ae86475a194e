/*
 * Checks that DataBaseLoader reads a 400-line list of tab-separated names and URLs in full and in
 * order, and leaves the file unchanged.
 */
package cn.edu.lantatec.database;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataBaseLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restore() {
        // listFile is static, so it is put back after each test. Otherwise later tests would read
        // the deleted temporary file.
        DataBaseLoader.listFile = "database.list";
    }

    @Test
    public void aLongListLoadsWholeAndStaysAsItWas() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("DB").append(i).append("\thttps://example.org/").append(i).append("?q=\n");
        }
        File list = tmp.newFile("database.list");
        Files.write(list.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        DataBaseLoader.listFile = list.getPath();
        String[] names = DataBaseLoader.loadList();
        assertEquals(400, names.length);
        assertEquals("DB399", names[399]);
        // Loading must not rewrite the file: its bytes are compared with the text written above.
        assertEquals(text.toString(), new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
    }
}
