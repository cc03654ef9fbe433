/*
 * PickerView adapter over a list of PickerNode items. setItems replaces the list and tells the
 * view to refresh.
 */
package app.dialog.picker;

import com.zendemex.doctor.dialog.time.PickerView;

import java.util.List;

public class PickerAdapter extends PickerView.Adapter<PickerNode> {
    public List<? extends PickerNode> items;

    public PickerAdapter() {
    }

    public void setItems(List<? extends PickerNode> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PickerNode getItem(int position) {
        // Callers index only below getItemCount, which is 0 until setItems supplies a list.
        return items.get(position);
    }
}
