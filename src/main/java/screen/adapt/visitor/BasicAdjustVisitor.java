/*
 * Visitor that scales size (with text size), padding and margin of one view, skipping views
 * without layout params because adaptSize reads them.
 */
package screen.adapt.visitor;

import android.view.View;

import screen.adapt.ScreenAdapter;

/**
 * 基础适配访问者
 * 只适配：尺寸、内边距、外边距
 */
public class BasicAdjustVisitor implements ViewVisitor {
    @Override
    public void visit(View view, ScreenAdapter adapter) {
        if (view.getLayoutParams() == null) return;
        
        // 适配View自身尺寸
        adapter.adaptSize(view);
        // 适配内边距
        adapter.adaptPadding(view);
        // 适配外边距
        adapter.adaptMargin(view);
    }
}
