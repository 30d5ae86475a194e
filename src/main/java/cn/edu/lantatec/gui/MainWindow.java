/*
 * Builds the Swing window and wires its controls. Files double-clicked in the explorer become rows
 * of the input table. Start collects the paths and the parameter values, then hands them to the
 * Manager with either the conversion's type code or the script code 10000. After that a timer
 * polls the Manager's log to fill in each row's status until the run ends. Log records are
 * appended to the text area on the event thread. The database list on the right is rebuilt from
 * the loader after every add or delete, and a search passes the ticked databases and the keyword
 * to DataSearch.
 */
package cn.edu.lantatec.gui;

import cn.edu.lantatec.database.DataBase;
import cn.edu.lantatec.database.DataBaseLoader;
import cn.edu.lantatec.database.DataSearch;
import cn.edu.lantatec.format.NGSFormat;
import cn.edu.lantatec.manager.Manager;
import cn.edu.lantatec.manager.RunScript;
import cn.edu.lantatec.util.SequenceTrim;
import cn.edu.lantatec.util.SystemInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

/**
 * The main window: files picked in the explorer become the inputs, which are converted with the
 * values of the chosen conversion or handed to a script; each input's status and the log are
 * shown, and the online databases can be searched for a keyword.
 */
public class MainWindow extends JFrame {

    final Manager manager;
    final ExplorerTree tree = new ExplorerTree();
    /**
     * Column 0 holds the input path and column 1 its status. showStatus matches row i to task
     * status i, so rows must stay in the order in which they were handed to start.
     */
    final DefaultTableModel inputs = new DefaultTableModel(new String[]{"Input", "Status"}, 0);
    /**
     * The selected index picks the target list from NGSFormat.convertTo and is also the hundreds
     * part of type().
     */
    final JComboBox<String> source = new JComboBox<>(NGSFormat.supportedFormat);
    final JComboBox<String> target = new JComboBox<>();
    final JTable params = new JTable();
    final JTextField output = new JTextField(System.getProperty("user.dir"));
    final JTextField script = new JTextField();
    final JButton start = new JButton("Start");
    final JButton open = new JButton("Open output folder");
    final JTextArea log = new JTextArea(8, 50);
    /**
     * Field initialisers run before the constructor body, so the list is filled from the list file
     * before the window is laid out. names() gives an empty list if loading fails.
     */
    final DataBaseList databases = new DataBaseList(names());
    final JTextField keyword = new JTextField();
    final JButton search = new JButton("Search");
    final JTextField dbName = new JTextField();
    final JTextField dbUrl = new JTextField();
    final JButton add = new JButton("Add");
    final JButton delete = new JButton("Delete");
    /**
     * A Swing timer fires on the event thread every 200 ms, so showStatus may touch the table
     * directly. start() starts it and showStatus stops it.
     */
    private final Timer timer = new Timer(200, e -> showStatus());

    MainWindow(Manager manager) {
        super(Manager.programName + " " + Manager.version);
        this.manager = manager;
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        databases.transform(null);
        tree.setShowsRootHandles(true);

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath tp = tree.getFromXY(e.getX(), e.getY());
                // Only a double click on a node whose path is an existing regular file adds a row,
                // so folders are ignored. The same file picked twice gets two rows.
                if (e.getClickCount() == 2 && tp != null && new File(tree.getPath(tp)).isFile()) {
                    inputs.addRow(new Object[]{tree.getPath(tp), ""});
                }
            }
        });
        source.addActionListener(e -> {
            // Replacing the target list also changes the selected target, so the parameter table
            // is rebuilt for the new pair.
            target.setModel(new DefaultComboBoxModel<>(NGSFormat.convertTo[source.getSelectedIndex()]));
            showParams();
        });
        target.addActionListener(e -> showParams());
        // Matches source index 0, which the combo box selects first, and the following showParams
        // fills the table for that first pair.
        target.setModel(new DefaultComboBoxModel<>(NGSFormat.convertTo[0]));
        showParams();
        start.addActionListener(e -> start());
        open.addActionListener(e -> SystemInfo.getInstance().openDirectory(output.getText()));
        search.addActionListener(e -> search());
        add.addActionListener(e -> editDatabases(true));
        delete.addActionListener(e -> editDatabases(false));
        log.setEditable(false);
        // Each record becomes a line such as "INFO: 1 file(s) Finished.". publish can run on
        // whatever thread logs, so the append is passed to the event thread with invokeLater.
        Manager.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String line = r.getLevel() + ": " + r.getMessage() + SequenceTrim.LINESEP;
                SwingUtilities.invokeLater(() -> log.append(line));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        JPanel conversion = new JPanel(new GridLayout(0, 2));
        conversion.add(new JLabel("Source format"));
        conversion.add(source);
        conversion.add(new JLabel("Target format"));
        conversion.add(target);
        conversion.add(new JLabel("Output folder"));
        conversion.add(output);
        conversion.add(new JLabel("Script (.pl, .py) instead"));
        conversion.add(script);
        conversion.add(start);
        conversion.add(open);
        JTable inputTable = new JTable(inputs);
        inputTable.setPreferredScrollableViewportSize(new Dimension(450, 120));
        params.setPreferredScrollableViewportSize(new Dimension(450, 120));
        JPanel settings = new JPanel(new BorderLayout());
        settings.add(conversion, BorderLayout.NORTH);
        settings.add(new JScrollPane(params), BorderLayout.CENTER);
        JPanel center = new JPanel(new BorderLayout());
        center.add(new JScrollPane(inputTable), BorderLayout.NORTH);
        center.add(settings, BorderLayout.CENTER);
        center.add(new JScrollPane(log), BorderLayout.SOUTH);

        JPanel dbFields = new JPanel(new GridLayout(0, 2));
        dbFields.add(keyword);
        dbFields.add(search);
        dbFields.add(new JLabel("Name"));
        dbFields.add(dbName);
        dbFields.add(new JLabel("URL"));
        dbFields.add(dbUrl);
        dbFields.add(add);
        dbFields.add(delete);
        JPanel db = new JPanel(new BorderLayout());
        db.add(new JScrollPane(databases), BorderLayout.CENTER);
        db.add(dbFields, BorderLayout.SOUTH);

        JScrollPane files = new JScrollPane(tree);
        files.setPreferredSize(new Dimension(250, 500));
        add(files, BorderLayout.WEST);
        add(center, BorderLayout.CENTER);
        add(db, BorderLayout.EAST);
        pack();
    }

    public static void open(Manager manager) {
        SwingUtilities.invokeLater(() -> new MainWindow(manager).setVisible(true));
    }

    /**
     * The conversion's type code: the source index times 100 plus the target index.
     */
    int type() {
        // For example, source index 4 and target index 0 give 400, and 5 and 1 give 501. Codes
        // stay distinct only while each source has fewer than 100 targets.
        return source.getSelectedIndex() * 100 + target.getSelectedIndex();
    }

    private void showParams() {
        // A null from ParamFactory gives an empty table. Only the value column can be edited, so
        // the parameter names stay fixed.
        String[][] values = ParamFactory.getParam(type());
        params.setModel(new DefaultTableModel(values == null ? new String[0][] : values,
                new String[]{"Parameter", "Value"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }
        });
    }

    private void start() {
        // A value still in an open cell editor is not yet in the model. Stopping the edit makes
        // the last typed value reach args.
        if (params.isEditing()) {
            params.getCellEditor().stopCellEditing();
        }
        String[] files = new String[inputs.getRowCount()];
        for (int i = 0; i < files.length; i++) {
            files[i] = (String) inputs.getValueAt(i, 0);
            // Clears the old statuses so the rows show no stale result before the timer's first
            // tick.
            inputs.setValueAt("", i, 1);
        }
        String[] args = new String[params.getRowCount()];
        // The values are passed by position, in row order, with no names attached.
        for (int i = 0; i < args.length; i++) {
            args[i] = (String) params.getValueAt(i, 1);
        }
        String name = script.getText().trim();
        // A script is used only if the text names an existing file whose extension RunScript
        // accepts. For example, "up.pl" gives "pl"; a name with no dot is passed whole, since
        // lastIndexOf returns -1.
        boolean isScript = new File(name).isFile()
                && RunScript.isSupportedScript(name.substring(name.lastIndexOf('.') + 1));
        // The script name is passed even for a conversion. 10000 marks script mode, and otherwise
        // the conversion's type code is used.
        manager.start(files, output.getText(), name, args, isScript ? 10000 : type());
        timer.start();
    }

    private void showStatus() {
        int[] status = Manager.log.getTaskStatus();
        // Status 1 shows "done", -1 "failed" and any other value "working". The loop stops at the
        // shorter of the two lengths, so a status list and a row count that differ cannot overrun
        // either one.
        for (int i = 0; i < status.length && i < inputs.getRowCount(); i++) {
            inputs.setValueAt(status[i] == 1 ? "done" : status[i] == -1 ? "failed" : "working", i, 1);
        }
        // The timer stops once the log reports status 0, which ends the polling started by
        // start().
        if (Manager.log.getStatus() == 0) {
            timer.stop();
        }
    }

    private void search() {
        StringBuilder selected = new StringBuilder();
        // One character per database in list order. For example, ticking the first and third of
        // four gives "1010".
        for (boolean b : databases.getSelected()) {
            selected.append(b ? '1' : '0');
        }
        try {
            new DataSearch(selected.toString(), keyword.getText()).search();
        } catch (URISyntaxException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Search", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adding uses both the name and URL fields, while deleting uses only the name field. An
     * IOException is logged rather than shown, and the list is reloaded from the loader either
     * way.
     */
    private void editDatabases(boolean isAdd) {
        try {
            if (isAdd) {
                DataBaseLoader.getInstance().addDB(new DataBase(dbName.getText(), dbUrl.getText()));
            } else {
                DataBaseLoader.getInstance().deleteDB(dbName.getText());
            }
        } catch (IOException ex) {
            Manager.log.severe(ex.getMessage());
        }
        databases.reload(names());
    }

    /**
     * Static, so it can run in the field initialiser of databases. A failed load is logged and
     * gives an empty array.
     */
    private static String[] names() {
        try {
            return DataBaseLoader.loadList();
        } catch (IOException ex) {
            Manager.log.severe(ex.getMessage());
            return new String[0];
        }
    }
}
