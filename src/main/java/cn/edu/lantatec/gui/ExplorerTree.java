package cn.edu.lantatec.gui;

import java.io.File;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The class realizes the file explorer tree.
 * 实现了一个文件浏览树
 */

public class ExplorerTree extends JTree {

    public ExplorerTree() {
        init();
    }

    /**
     * Get absolute path of a specified TreePath.
     * 获取指定的树路径的绝对路径
     * @param tp
     *           指定路径
     * @return String
     *           绝对路径
     */
    public String getPath(TreePath tp) {
        Object[] objs = tp.getPath();
        int n = objs.length;
        if (n > 0) {
            // Path element 0 is the hidden root, element 1 is a filesystem root, and elements 2
            // onward are names. A path with two elements gives just the root path.
            if (n <= 2)
                return objs[n - 1].toString();
            // File.separator is inserted even after a root such as "C:\", which already ends in a
            // separator, so the joined path has a doubled separator.
            String path = objs[1].toString() + File.separator
                    + objs[2].toString();
            for (int i = 3; i < n; i++) {
                path += File.separator + objs[i].toString();
            }
            return path;
        }
        return "";
    }

    /**
     * Get treeModel of this tree.
     * tree模型获取
     * @return DefaultTreeModel
     */
    public DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) this.getModel();
    }

    /**
     * Get the tree path from a given TreeNode. 
     * 获取指定的树的路径
     * @param node
     *             树节点
     * @return TreePath
     */
    public TreePath getTreePath(TreeNode node) {
        return new TreePath(getTreeModel().getPathToRoot(node));
    }

    /**
     * Get tree node from a given TreePath.
     * 从指定的树路径中获取树节点
     * @param tp
     *          路径
     * @return DefaultMutableTreeNode
     */
    public DefaultMutableTreeNode getTreeNode(TreePath tp) {
        return (DefaultMutableTreeNode) tp.getLastPathComponent();
    }

    /**
     * Refresh this tree.
     * 刷新树
     * @param tp
     *          指定树节点路径
     */
    public void refresh(TreePath tp) {
        addChildren(getTreeNode(tp));
    }

    /**
     * 从指定XY位置获取路径
     * Get tree path from a given x and y
     * 
     * @param x
     *          横坐标
     * @param y
     *          纵坐标
     * @return TreePath 
     * 指定路径
     */
    public TreePath getFromXY(int x, int y) {
        return getPathForLocation(x, y);
    }

    /**
     * tree模型初始化
     */
    private void init() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        File[] disks = File.listRoots();
        for (File f : disks) {
            DefaultMutableTreeNode fn = new DefaultMutableTreeNode(
                    f.getAbsolutePath());
            root.add(fn);
            // Each drive's children are loaded right away so the drive shows as expandable before
            // anyone opens it.
            addChildren(fn);
        }
        this.setModel(new DefaultTreeModel(root));
        this.setRootVisible(false);
        this.addTreeExpansionListener(new TreeExpansionListener() {

            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                treeExpand(event);
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
            }

        });
    }

    /**
     * 增加子节点
     * Add all the child tree nodes
     * @param parent
     *              父节点
     */
    private void addChildren(final DefaultMutableTreeNode parent) {
        // The listing runs on a separate thread so that slow disks do not block the caller; the
        // tree nodes are changed on the event thread, and the model is told of the change.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = getPath(getTreePath(parent));
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    final File[] files = file.listFiles();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeAllChildren();
                            // listFiles returns null for unreadable directories
                            if (files != null) {
                                for (File f : files) {
                                    DefaultMutableTreeNode child = new DefaultMutableTreeNode(
                                            f.getName());
                                    parent.add(child);
                                }
                            }
                            getTreeModel().nodeStructureChanged(parent);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * tree节点拓展
     * @param event
     */
    private void treeExpand(TreeExpansionEvent event) {
        TreePath tp = event.getPath();
        DefaultMutableTreeNode dmtn = getTreeNode(tp);
        int n = dmtn.getChildCount();
        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) dmtn
                    .getChildAt(i);
            // Loads the next level down for each child, so that a child directory shows as
            // expandable before it is opened.
            addChildren(child);
        }
    }
}
