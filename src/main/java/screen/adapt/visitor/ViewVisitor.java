/*
 * Callback that ScreenAdapter.adaptView invokes once for each view in the tree.
 */
package screen.adapt.visitor;

import android.view.View;

import screen.adapt.ScreenAdapter;

/**
 * 访问者模式接口，用于遍历 View 树并执行适配操作
 */
public interface ViewVisitor {
    void visit(View view, ScreenAdapter adapter);
}
