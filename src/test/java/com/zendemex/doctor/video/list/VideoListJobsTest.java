package com.zendemex.doctor.video.list;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.zendemex.doctor.R;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** A consultant's video list (no caller; started by its intent), playing a video of it, following the consultant; through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class VideoListJobsTest extends JobsTestBase {
    private static final String LIST = "zdhealth://consultant/video/list?containerId=20109&doctorId=c1001";

    /** The doctor (member 1002) opens consultant c1001's (member 1001) videos; the follow button shows once the consultant is loaded. */
    private VideoListActivity openList() throws Exception {
        login("13800000002", 5);
        VideoListActivity screen = start(VideoListActivity.class, new Intent().putExtra("originUrl", LIST));
        shown(screen, "王老师的视频");
        followShows(screen, "关注");
        return screen;
    }

    private static void followShows(VideoListActivity screen, String text) throws InterruptedException {
        TextView follow = screen.findViewById(R.id.tv_follow);
        waitFor("follow shows " + text, () -> follow.isShown() && text.contentEquals(follow.getText()));
    }

    /** The follow button ignores taps within a second (of real time) of the last (ClickProxy). */
    private static void tapFollowAgain(VideoListActivity screen, String text) throws InterruptedException {
        Thread.sleep(1000);
        tap(screen, text);
    }

    @Test
    public void listPlaysTappedVideoAndFollowReachesBackend() throws Exception {
        VideoListActivity screen = openList();
        tap(screen, "关注");
        followShows(screen, "已关注");
        assertEquals(Set.of("1001"), backend.webPush().follows.get("1002"));
        tapFollowAgain(screen, "已关注");
        followShows(screen, "关注");
        assertEquals(Set.of(), backend.webPush().follows.get("1002"));
        tap(screen, "睡个好觉");
        next(screen, VideoListPlayerActivity.class);
        waitFor("v2102 plays", () -> backend.webPush().counts.containsKey("v2102/70009"));
    }

    // a consultant who follows the viewer: following back is mutual, and a tap then unfollows
    @Test
    public void followBackIsMutualAndUnfollows() throws Exception {
        backend.webPush().follows.put("1001", Set.of("1002"));
        VideoListActivity screen = openList();
        tap(screen, "关注");
        followShows(screen, "相互关注");
        tapFollowAgain(screen, "相互关注");
        followShows(screen, "关注");
        assertEquals(Set.of(), backend.webPush().follows.get("1002"));
    }

    // the video home (no caller either): the consultant's categories as tabs, each page the videos of its category
    @Test
    public void videoHomeShowsCategoryTabsWithTheirVideos() throws Exception {
        login("13800000002", 5);
        VideoHomeActivity home = start(VideoHomeActivity.class, new Intent().putExtra("containerId", "20108").putExtra("originUrl", "zdhealth://consultant/video/home?containerId=20108&doctorId=c1001"));
        shown(home, "认识焦虑");
        tap(home, "睡眠");
        shown(home, "睡个好觉");
    }
}
