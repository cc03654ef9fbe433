/*
 * Visitor that applies all five adapter steps to one view: size, padding and margin, then max and
 * min size. It skips views without layout params because adaptSize reads them.
 */
package screen.adapt.visitor;

import android.view.View;

import screen.adapt.ScreenAdapter;

/**
 * 完整适配访问者
 * 包括：尺寸、内边距、外边距、最大尺寸、最小尺寸等全部适配
 */
public class FullAdjustVisitor implements ViewVisitor {
    @Override
    public void visit(View view, ScreenAdapter adapter) {
        if (view.getLayoutParams() == null) return;
        
        // 适配View自身尺寸
        adapter.adaptSize(view);
        // 适配内边距
        adapter.adaptPadding(view);
        // 适配外边距
        adapter.adaptMargin(view);
        // 适配最大尺寸
        adapter.adaptMaxSize(view);
        // 适配最小尺寸
        adapter.adaptMinSize(view);
    }
}
