/*
 * Shows one tab's fragment at a time in a container, hiding the previous one instead of removing
 * it. Fragments are found again by a tag built from the container id and the tab index, and new
 * ones are taken from the tab's RainTabBottomInfo.
 */
package app.tab;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendemex.doctor.health_ui.tab.bottom.RainTabBottomInfo;

import java.util.List;

/**
 * 切换Tab对应的Fragment内容
 */
public class TabFragmentSwitcher {
    public final FragmentManager fragmentManager;
    // 存放所有底部tab信息的集合
    public final List<RainTabBottomInfo<?>> tabInfos;

    // 标记正被显示的fragment
    public Fragment currentFragment;

    public TabFragmentSwitcher(FragmentManager fragmentManager, List<RainTabBottomInfo<?>> tabBottomInfos) {
        this.fragmentManager = fragmentManager;
        this.tabInfos = tabBottomInfos;
    }

    /**
     * 跳转第n个tab
     */
    public void switchTo(View containerView, int index) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 隐藏正在显示的fragment
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        // Example: a container with id 100 and index 2 gives the tag "100:2". Tab fragments in one
        // container therefore never clash.
        String tag = containerView.getId() + ":" + index;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {     // 如果之前已经被add过
            fragmentTransaction.show(fragment);
        } else {
            // Throws IllegalArgumentException if the tab has no fragment, and
            // IndexOutOfBoundsException for an index outside tabInfos.
            fragment = createFragment(index);
            // 如果没有被添加
            if (!fragment.isAdded()) {
                fragmentTransaction.add(containerView.getId(), fragment, tag);
            }
        }

        currentFragment = fragment;

        // The commit is asynchronous, and state loss is allowed, so switching after
        // onSaveInstanceState does not throw. currentFragment is already updated when this runs.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * 根据tab的下标，获取要显示的fragment
     */
    private Fragment createFragment(int index) {
        RainTabBottomInfo<?> tabBottomInfo = tabInfos.get(index);
        Fragment fragment = tabBottomInfo.getFragment();

        if (fragment == null) {
            throw new IllegalArgumentException("Please set fragment in RainTabBottomInfo first");
        }

        return fragment;
    }

    public int getCount() {
        return tabInfos == null ? 0 : tabInfos.size();
    }
}
