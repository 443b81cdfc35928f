/*
 * Keeps a set of selected adapter positions and refreshes only the rows whose selection changes.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择适配器抽象类
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Only true values are stored, because deselecting deletes the key. So size() equals the
     * number of selected positions.
     */
    private SparseBooleanArray selectedItems;    //存放被点击图片的索引 和数值
    //构造函数
    public SelectableAdapter() {

        selectedItems = new SparseBooleanArray();
    }

    //  pos 从 0 到 你总共的选择图片的数量 -1 反回值：true or false
    public boolean isSelected(int pos) {
        // Builds a fresh list of all the keys on every call.
        return getSelectedItems().contains(pos);
    }

    //判断 pos是否被选上 没有就添加 有的话就删除。 每次点击pos变化
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos); //告诉第几行发生了变化
    }

    //清除数值关于选择图片
    public void clearSelection() {
        List<Integer> selection = getSelectedItems();
        // The snapshot is taken before the clear so the rows that were selected can still be
        // refreshed afterwards.
        selectedItems.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    //被点击图片总数
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys sorted, so positions come back in ascending order. For
        // example, toggling 5 and then 2 yields [2, 5].
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));      //让 items 更新 被点击图片行号
        }
        return items;
    }
}
