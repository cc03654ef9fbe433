/*
 * Robolectric tests that open two list screens directly by intent and show the home advert dialog,
 * using JobsTestBase's start, click, shown, login and call helpers. The pager test checks which
 * origin-URL parameters are cached for requests, and the ceiling test checks that the page lays
 * out without tabs and survives taps on its tools. The advert test checks that the dialog records
 * its show status and reacts to taps on its image and close button.
 */
package com.zendemex.doctor.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.RemoteEntity;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.dialog.helper.DialogHelper;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.consult.dialog.HomeAdvDialog;

/** The screens with no caller that show lists (CommonPagerActivity, CommonCeilingActivity) and the home advert dialog. */
@RunWith(RobolectricTestRunner.class)
public class CommonListJobsTest extends JobsTestBase {

    @Test
    public void pagerStartsByIntentAndKeepsTheOriginUrlParams() {
        // The origin URL carries its parameters in the query string, and only some of them are
        // cached.
        Intent intent = new Intent().putExtra("originUrl", "zdhealth://app/contentList?appBusinessId=7&pageType=2&tab=music");
        CommonPagerActivity pager = start(CommonPagerActivity.class, intent);
        assertTrue(pager.findViewById(R.id.recycle_list).isShown());
        assertEquals("music", pager.getValueFromCacheMap("tab"));
        assertEquals("7", pager.getValueFromCacheMap("appBusinessId"));
        assertNull(pager.getValueFromCacheMap("pageType")); // the page's own keys are not sent with its requests
    }

    @Test
    public void ceilingStartsByIntentWithoutTabs() throws Exception {
        CommonCeilingActivity ceiling = start(CommonCeilingActivity.class, new Intent());
        shown(ceiling, "音乐列表");
        assertEquals(View.GONE, ceiling.findViewById(R.id.viewPager).getVisibility()); // no ceiling view added: one container, no tabs
        assertEquals(View.VISIBLE, ceiling.findViewById(R.id.fl_container).getVisibility());
        ViewGroup tools = ceiling.findViewById(R.id.ll_tool_wrapper);
        assertEquals(2, tools.getChildCount()); // share and filter
        // Tapping each tool must leave the page open.
        for (int i = 0; i < tools.getChildCount(); i++) click(tools.getChildAt(i));
        assertFalse(ceiling.isFinishing());
    }

    @Test
    public void homeAdvertShowsClosesAndTapsThrough() throws Exception {
        login("13800000001", 1);
        CommonCeilingActivity page = start(CommonCeilingActivity.class, new Intent());
        // The advert comes from the backend's popup advert answer, and its first entry is used.
        RemoteEntity config = call(c -> Api.Companion.getAppHomeApi().getPopupAdvert(c));
        RemoteEntity.AdvertDetailEntity advert = config.getPopupAdvertStr().getPopupAdvertListArray().get(0);
        int[] taps = {0};

        // The callback counts taps through a one-element array, because a lambda cannot change a
        // local int.
        HomeAdvDialog dialog = DialogHelper.INSTANCE.showHomeAdvDialog(page, advert.imageUrl.get(0), advert.downloadUrl, () -> { taps[0]++; return kotlin.Unit.INSTANCE; });
        assertTrue(dialog.isShowing());
        assertEquals("https://app.example/adv/spring.png", dialog.getImageUrl());
        // Showing the dialog stores home_show_status; -1 would only mean the value is missing.
        assertEquals(3, UserDefaults.getInstance().getValue("home_show_status", -1));
        // A tap on an image that has a link calls back once and closes the dialog.
        click(dialog.findViewById(R.id.iv_image));
        assertEquals(1, taps[0]);
        assertFalse(dialog.isShowing());

        dialog = DialogHelper.INSTANCE.showHomeAdvDialog(page, advert.imageUrl.get(0), "", () -> { taps[0]++; return kotlin.Unit.INSTANCE; });
        click(dialog.findViewById(R.id.iv_image)); // no link: the tap is ignored and the advert stays
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.iv_cancel));
        // The cancel button closes the dialog without calling back, so the count stays at 1.
        assertEquals(1, taps[0]);
        assertFalse(dialog.isShowing());
    }
}
