/*
 * Pins six resource ids to fixed numbers and checks that the app's ids for the two lifecycle
 * view-tree tags are the very ids the androidx libraries define. The second test stores a
 * LifecycleOwner through ViewTreeLifecycleOwner and reads it back under the app's id, then
 * confirms that id's entry name.
 */
package com.zendemex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ids the first commit names by number keep those numbers in the resources aapt builds. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void numberedIdsKeepTheirValues() {
        assertEquals(2131231374, R.id.iv_avatar);
        assertEquals(2131232107, R.id.iv_image);
        assertEquals(2131232564, R.id.tv_time);
        assertEquals(2131232653, R.id.tv_title);
        assertEquals(2131232761, R.id.picture_widget);
        assertEquals(2131230927, R.id.btn_left);
        assertEquals(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, R.id.view_tree_lifecycle_owner);
        assertEquals(androidx.lifecycle.viewmodel.savedstate.R.id.view_tree_view_model_store_owner,
                R.id.view_tree_view_model_store_owner);
    }

    @Test
    public void lifecycleTagsUseTheCommittedIds() {
        View view = new View(RuntimeEnvironment.getApplication());
        // A lambda is enough as owner because only its identity is compared, never its lifecycle.
        LifecycleOwner owner = () -> null;
        ViewTreeLifecycleOwner.set(view, owner);
        assertSame(owner, view.getTag(R.id.view_tree_lifecycle_owner));
        assertEquals("view_tree_lifecycle_owner",
                view.getResources().getResourceEntryName(R.id.view_tree_lifecycle_owner));
    }
}
