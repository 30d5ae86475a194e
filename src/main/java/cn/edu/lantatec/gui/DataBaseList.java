package cn.edu.lantatec.gui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A class representing a dataBase list
 * 
 * 数据库列表类显示选择
 */
public class DataBaseList extends JList implements ListCellRenderer,
        MouseListener {

    /**
     * One flag per list item, indexed the same way as the items in the list.
     */
    private boolean[] selected;

    /**
     * The constructor registers no check-box renderer, so the list starts in normal mode.
     */
    private boolean normal = true;

    public DataBaseList(String[] v) {
        super(v);
        // All items start out checked.
        selected = new boolean[v.length];
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (int i = 0; i < selected.length; i++)
            selected[i] = true;
    }

    /**
     * Checks whether the data base at the given index is selected.
     * 
     * @param n
     *          DNA数据库下标
     * @return boolean 
     *          数据库状态
     */
    public boolean hasSelected(int n) {
        // locationToIndex gives -1 when there is no item under the point, so negative indexes are
        // ignored; indexes past the end are not checked.
        if (n < 0)
            return false;
        return selected[n];
    }

    public void addSelected(int n) {
        if (n < 0)
            return;
        selected[n] = true;
    }

    public void removeSelected(int n) {
        if (n < 0)
            return;
        selected[n] = false;
    }

    /**
     * Gets the selected data bases.  
     * 获取被选中数据库
     * @return boolean[]
     */
    public boolean[] getSelected() {
        // Returns the live array, so changes the caller makes affect the list.
        return selected;
    }

    /**
     * Reloads the data base config.
     * 重新加载数据库配置
     * @param v
     *          数据库列表
     */
    public void reload(String[] v) {
        // After a reload every item is unchecked, unlike the constructor, which checks them all.
        selected = new boolean[v.length];
    	this.setListData(v);
    }

    /**
     * Transform the list into normal or check box mode.
     * 列表的转换，在普通模式和复选框模式之间切换
     * @param ml
     *           普通模式下使用的鼠标监听器
     * @return {@link Boolean} 转换后是否处于普通模式
     */
    public boolean transform(MouseListener ml) {
        // normal set to true means the default renderer is in use. Switching back to checkbox mode
        // removes the ml listener that was added earlier.
        if (normal) {
            // This class is not registered as its own listener or renderer in the constructor;
            // this method does that registration.
            this.removeMouseListener(ml);
            this.addMouseListener(this);
            this.setCellRenderer(this);
            normal = false;
        } else {
            this.removeMouseListener(this);
            if (ml != null)
                this.addMouseListener(ml);
            this.setCellRenderer(new DefaultListCellRenderer());
            normal = true;
        }
        return normal;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // A new checkbox is made for each cell; it reflects the flags, not the selection model.
        JCheckBox c = new JCheckBox();
        c.setText(value.toString());
        c.setSelected(hasSelected(index));
        c.setBackground(list.getBackground());
        c.setForeground(list.getForeground());
        return c;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        int n = this.locationToIndex(e.getPoint());
        if (hasSelected(n))
            removeSelected(n);
        else
            addSelected(n);
        // The selection is cleared so that only the checkbox flag shows which items are chosen.
        this.clearSelection();
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

}
