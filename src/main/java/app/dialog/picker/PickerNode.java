/*
 * Tree node for pickers, with a name, children and a parent link, plus a helper that joins a
 * node's text with all its ancestors' text.
 */
package app.dialog.picker;

import com.zendemex.doctor.dialog.time.PickerView;

import java.util.List;

public interface PickerNode extends PickerView.PickerItem {
    String getName();

    List<PickerNode> getChildren();

    PickerNode getParent();

    class PickerNodePath {
        public static String buildPath(PickerNode node) {
            // Prepends each ancestor's text with no separator, root first. Example: node "B" under
            // "A" gives "AB".
            StringBuilder builder = new StringBuilder(node.getText());
            while (node.getParent() != null) {
                node = node.getParent();
                builder.insert(0, node.getText());
            }
            return builder.toString();
        }
    }
}
