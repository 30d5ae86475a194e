/*
 * Starts the whole program for each test and drives its window on the event thread, as a user's
 * clicks would. Conversions, scripts, searches and tree listing finish later, so results are
 * awaited with waitFor polling rather than checked at once. Each test works on a copy of the
 * database list file, so adding and deleting databases leaves the real list alone. Pages and
 * folders opened on the desktop are read back from the file named by DESKTOP_STUB_LOG.
 */
package cn.edu.lantatec.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import cn.edu.lantatec.database.DataBase;
import cn.edu.lantatec.database.DataBaseLoader;
import cn.edu.lantatec.manager.Manager;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the window, driven through its components as a user clicks them. Pages and
 * folders open with the stand-in desktop in stubs/desktop, which records them in
 * DESKTOP_STUB_LOG.
 */
public class MainWindowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainWindow window;
    File list;
    File opened;

    @Before
    public void openWindow() throws Exception {
        // Without a display the window cannot be shown, so the tests are skipped.
        assumeFalse(GraphicsEnvironment.isHeadless());
        list = tmp.newFile("database.list");
        // Files.copy without REPLACE_EXISTING fails if the target exists, so the new empty file is
        // removed first.
        list.delete();
        Files.copy(Paths.get(DataBaseLoader.listFile), list.toPath());
        DataBaseLoader.listFile = list.getPath();
        opened = new File(System.getenv("DESKTOP_STUB_LOG"));
        // Cleared so each test reads only the pages and folders it opened itself.
        opened.delete();
        Manager.main(new String[0]);
        // Manager.main returns before the window is up, so the frames are polled until a
        // MainWindow is showing.
        window = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainWindow && f.isShowing()) {
                    return (MainWindow) f;
                }
            }
            return null;
        });
    }

    @After
    public void closeWindow() throws Exception {
        // window stays null if setUp was skipped or failed before the window was found.
        if (window != null) {
            onEdt(() -> {
                window.dispose();
                return null;
            });
        }
        DataBaseLoader.listFile = "database.list";
    }

    /**
     * Runs the call on the event thread and waits. task.get rethrows anything the call threw,
     * wrapped in ExecutionException, so an assertion failing inside still fails the test.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * Calls on the event thread until the answer is neither null nor false.
     */
    static <T> T waitFor(Callable<T> call) throws Exception {
        // Polls every 50 ms for up to 20 seconds. Treating false like null lets Boolean conditions
        // be awaited too.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T answer = onEdt(call);
            if (answer != null && !Boolean.FALSE.equals(answer)) {
                return answer;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws IOException {
        // A missing file reads as "", so polling before the first record is written does not
        // throw.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    static void click(java.awt.Component c, int id, Rectangle r, int count) {
        // The click lands 2 pixels inside the rectangle's corner, with count as the click count
        // the listener checks.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, count, false));
    }

    /**
     * Expands the explorer down to the file, as each folder's children are listed, and
     * double-clicks it.
     */
    TreePath pick(File file) throws Exception {
        List<String> names = new ArrayList<>();
        for (File f = file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
            // Collects the path from root to file. The root keeps its whole path because its name
            // is empty, so /tmp/a.txt gives "/", "tmp", "a.txt" on a Unix system.
            names.add(0, f.getParentFile() == null ? f.getPath() : f.getName());
        }
        TreePath path = onEdt(() -> new TreePath(window.tree.getModel().getRoot()));
        for (String name : names) {
            TreePath parent = path;
            path = waitFor(() -> {
                // Waits until the parent lists a child whose user object equals the name, since
                // children appear only once listed. The parent is expanded so the next level is
                // listed too.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
                for (int i = 0; i < node.getChildCount(); i++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                    if (name.equals(child.getUserObject())) {
                        window.tree.expandPath(parent);
                        return parent.pathByAddingChild(child);
                    }
                }
                return null;
            });
        }
        TreePath target = path;
        onEdt(() -> {
            // getPathBounds gives bounds only for a viewable row, so the path is scrolled into
            // view first. The double click then matches the tree's getClickCount() == 2 test.
            window.tree.scrollPathToVisible(target);
            click(window.tree, MouseEvent.MOUSE_CLICKED, window.tree.getPathBounds(target), 2);
            return null;
        });
        return target;
    }

    void waitForStatus(String... status) throws Exception {
        waitFor(() -> {
            for (int i = 0; i < status.length; i++) {
                // Rows are compared from 0 in order, so the statuses must be given in the order
                // the inputs were added.
                if (!status[i].equals(window.inputs.getValueAt(i, 1))) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void pickedFilesAreConvertedWithTheirStatusAndTheLogShown() throws Exception {
        assertEquals(Manager.programName + " " + Manager.version, window.getTitle());
        File fq = write("a.fastq", "@r1\nACGT\n+\nIIII\n");
        // The record lacks its "+" line, so this input fails while the other converts.
        File bad = write("bad.fastq", "@r1\nAC\nII\n");
        File out = tmp.newFolder("out");
        pick(fq);
        pick(bad);
        assertEquals(fq, new File((String) window.inputs.getValueAt(0, 0)));
        assertEquals(bad, new File((String) window.inputs.getValueAt(1, 0)));
        onEdt(() -> {
            window.source.setSelectedItem("FASTQ");
            window.target.setSelectedItem("FASTA");
            window.output.setText(out.getPath());
            window.start.doClick();
            return null;
        });
        waitForStatus("done", "failed");
        assertEquals(">r1\nACGT\n", read(new File(out, "a.fasta")));
        // Log lines are appended through invokeLater, so they are awaited rather than read at
        // once.
        waitFor(() -> window.log.getText().contains("INFO: 1 file(s) Finished."));
        assertTrue(window.log.getText().contains("SEVERE: Uncorrect Fastq format!"));
    }

    @Test
    public void aRefreshedFolderShowsItsNewFiles() throws Exception {
        // The parent of the picked file's path is its folder, already expanded by pick.
        TreePath folder = pick(write("a.txt", "a\n")).getParentPath();
        int rows = onEdt(() -> window.tree.getRowCount());
        write("b.txt", "b\n");
        onEdt(() -> {
            window.tree.refresh(folder);
            return null;
        });
        // Only the refresh makes b.txt appear, as one extra row.
        waitFor(() -> window.tree.getRowCount() == rows + 1);
    }

    @Test
    public void theTableValuesAreTheConversionsValues() throws Exception {
        File fq = write("r.fastq", "@r1\nACGT\n+\nIIII\n");
        File out = tmp.newFolder("out");
        onEdt(() -> {
            window.inputs.addRow(new Object[]{fq.getPath(), ""});
            window.source.setSelectedItem("FASTQ");
            window.target.setSelectedItem("SAM");
            // FASTQ to SAM has 10 parameters. Row 2 holds the read group name and row 3, by the
            // expected @RG line, the sample.
            assertEquals(10, window.params.getRowCount());
            assertEquals("Read Group Name", window.params.getValueAt(2, 0));
            window.params.setValueAt("RG9", 2, 1);
            window.params.setValueAt("S9", 3, 1);
            window.output.setText(out.getPath());
            window.start.doClick();
            return null;
        });
        waitForStatus("done");
        String sam = read(new File(out, "r.sam"));
        assertTrue(sam, sam.contains("@RG\tID:RG9\tSM:S9\n"));
        assertTrue(sam, sam.contains("r1\t4\t*\t0\t0\t*\t*\t0\t0\tACGT\tIIII\tRG:Z:RG9\n"));
    }

    @Test
    public void aNamedScriptRunsInsteadOfTheConversion() throws Exception {
        File txt = write("a.txt", "hello\n");
        File script = write("up.pl", "while (<>) { print uc; }\n");
        File out = tmp.newFolder("out");
        onEdt(() -> {
            window.inputs.addRow(new Object[]{txt.getPath(), ""});
            window.script.setText(script.getPath());
            window.output.setText(out.getPath());
            window.start.doClick();
            return null;
        });
        waitForStatus("done");
        // The script's output is named after the input with the suffix scriptout.
        assertEquals("HELLO\n", read(new File(out, "a.scriptout")));
    }

    @Test
    public void theOutputFolderOpensOnTheDesktop() throws Exception {
        File out = tmp.newFolder("out");
        onEdt(() -> {
            window.output.setText(out.getPath());
            window.open.doClick();
            return null;
        });
        waitFor(() -> read(opened).contains(out.getPath()));
    }

    @Test
    public void searchOpensTheTickedDatabasesWithTheKeyword() throws Exception {
        onEdt(() -> {
            // The press covers the bounds of row 1 alone, whose database is then left out of the
            // search.
            click(window.databases, MouseEvent.MOUSE_PRESSED, window.databases.getCellBounds(1, 1), 1);
            window.keyword.setText("BRCA1 gene");
            window.search.doClick();
            return null;
        });
        // The pause lets any late extra page be recorded before the set is compared.
        waitFor(() -> read(opened).split("\n").length == 3);
        Thread.sleep(1000);
        // The keyword is encoded, so a space does not stop the search.
        DataBase[] dbs = DataBaseLoader.getInstance().getAll();
        // Sets are compared, so the order in which pages opened does not matter. The space in the
        // keyword arrives as "+".
        assertEquals(new HashSet<>(Arrays.asList(dbs[0].getUrl() + "BRCA1+gene", dbs[2].getUrl() + "BRCA1+gene",
                dbs[3].getUrl() + "BRCA1+gene")), new HashSet<>(Arrays.asList(read(opened).split("\n"))));
    }

    @Test
    public void theNormalModeListenerIsAddedOnce() throws Exception {
        MouseAdapter normal = new MouseAdapter() {
        };
        long count = onEdt(() -> {
            for (int i = 0; i < 3; i++) {
                // Passing the same listener three times must leave it registered once.
                window.databases.transform(normal);
            }
            return Arrays.stream(window.databases.getMouseListeners()).filter(l -> l == normal).count();
        });
        assertEquals(1, count);
    }

    @Test
    public void databasesAreAddedAndDeletedInTheListFile() throws Exception {
        int count = onEdt(() -> window.databases.getModel().getSize());
        onEdt(() -> {
            window.dbName.setText("Test DB");
            window.dbUrl.setText("https://example.org/?q=");
            window.add.doClick();
            return null;
        });
        // An added database is appended as a "name, tab, URL" line at the end of the file.
        assertTrue(read(list).endsWith("\nTest DB\thttps://example.org/?q=\n"));
        assertEquals(count + 1, (int) onEdt(() -> window.databases.getModel().getSize()));
        onEdt(() -> {
            // Delete uses the name field, which still holds "Test DB".
            window.delete.doClick();
            return null;
        });
        assertFalse(read(list).contains("Test DB"));
        assertEquals(count, (int) onEdt(() -> window.databases.getModel().getSize()));
    }
}
