/*
 * Process-wide entry point for audio playback that keeps the bound play service, the current
 * playlist, a list of open activities and a lazily built caching HTTP proxy on one singleton.
 * Calls that need the service check isServiceConnected first and otherwise do nothing or return
 * null. Listeners registered before a service is set are parked in MusicListenerRegistry by tag.
 * In that state playById starts the service with the id as an extra instead of calling it
 * directly.
 */
package app.audio.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendemex.doctor.MyApplication;
import com.zendemex.doctor.audio.play.PlayService;
import com.zendemex.doctor.bean.MusicBean;

import com.danikula.videocache.HttpProxyCacheServer;
import app.consult.prefs.DisplayConfig;
import app.consult.prefs.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频管理
 */

public class PlayerManager {

    /**
     * Double-checked locking in getInstance relies on this field being volatile, so another thread
     * never sees a partly built instance.
     */
    public static volatile PlayerManager instance;

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stays null until setPlayService is called; isServiceConnected treats null as not connected,
     * and every service call below is guarded by that check.
     */
    public PlayService playService;

    public final List<MusicBean> playlist = new ArrayList<>();
    public final List<Activity> activities = new ArrayList<>();

    public static void finishAllActivities() {
        List<Activity> activityList = PlayerManager.getInstance().activities;
        // Walks from the last entry to the first and finishes only activities not already
        // finishing; the list is emptied only after the loop, so indices stay valid throughout.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (!(activity.isFinishing())) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    public Context context;

    /**
     * Cache file names come from FileNameUtils.fromUrl applied to the source URL.
     */
    public static class CacheKeyGenerator implements com.danikula.videocache.file.FileNameGenerator {

        @Override
        public String generate(String url) {
            return FileNameUtils.fromUrl(url);
        }
    }

    public HttpProxyCacheServer proxy;

    /**
     * Builds the proxy on the application context, storing files under DisplayConfig's cachePath
     * and naming them with CacheKeyGenerator.
     */
    private HttpProxyCacheServer createProxy() {
        return new HttpProxyCacheServer.Builder(MyApplication.getAppInstance())
                .cacheDirectory(new File(DisplayConfig.getInstance().cachePath))
                .fileNameGenerator(new CacheKeyGenerator())
                .build();
    }



    public HttpProxyCacheServer getProxy() {
        // Creates the proxy on the first call and reuses the stored one afterwards; reads and
        // writes go through getInstance(), so the singleton holds the proxy even if this is called
        // on another instance.
        return getInstance().proxy == null ? (getInstance().proxy = getInstance().createProxy()) : getInstance().proxy;

    }


    public MusicBean getCurrentMusic() {
        if (isServiceConnected()) {
            return getPlayService().getCurrentMusic();
        } else {
            return null;
        }
    }

    /**
     * Unlike getCurrentMusic, this returns null while a track is loaded but not playing.
     */
    public MusicBean getPlayingMusic() {
        if (isServiceConnected() && this.getPlayService().isPlaying()) {
            return getPlayService().getCurrentMusic();
        } else {
            return null;
        }
    }


    public PlayService getPlayService() {
        return getInstance().playService;
    }

    public void setPlayService(PlayService playService) {
        getInstance().playService = playService;
    }


    public boolean isServiceConnected() {
        return getPlayService() != null;
    }


    public boolean isCurrentMusic() {
        if (isServiceConnected()) {
            String currentMusicId = getPlayService().getCurrentMusic().getMusicId();
            String musicId = getPlayService().getCurrentMusic().getMusicId();
            if (this.getPlayService().isPlaying()) {
                return currentMusicId.equals(musicId);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Null or empty ids are ignored. With a connected service the listener goes straight to it and
     * playback is requested by id. Otherwise the listener is parked in the registry and
     * PlayService is started with the id in the musicId extra.
     */
    public void playById(String targetId, Context activity, String tag, PlayerListener listener) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        if (isServiceConnected()) {
            // Registration happens only when both tag and listener are present; if either is
            // missing, registration is skipped but playback still proceeds.
            if (!TextUtils.isEmpty(tag) && listener != null) {
                this.registerListener(tag, listener);
            }

            this.getPlayService().playById(targetId);
        } else {
            if (!TextUtils.isEmpty(tag) && listener != null) {
                MusicListenerRegistry.Companion.getInstance().addListener(tag, listener);
            }

            Intent intent = new Intent(activity, PlayService.class);
            intent.putExtra("musicId", targetId);
            activity.startService(intent);
        }
    }

    /**
     * Replaces the playlist with this single track before handing it to PlayService; the static
     * call does not depend on isServiceConnected.
     */
    public void playMusic(MusicBean music) {
        clearPlaylist();
        getInstance().playlist.add(music);
        PlayService.playMusic(music);
    }

    public void playAll(List<MusicBean> musicBeans) {
        clearPlaylist();
        getInstance().playlist.addAll(musicBeans);
        // The list's elements were copied into playlist above, so later changes to musicBeans do
        // not alter the manager's playlist.
        PlayService.playAll(musicBeans);
    }


    public void clearPlaylist() {
        getInstance().playlist.clear();
    }


    public void seekTo(int progress) {
        if (isServiceConnected()) {
            this.getPlayService().seekTo(progress);
        }

    }

    public void pause() {
        if (isServiceConnected()) {
            this.getPlayService().pause();
        }

    }

    public void stop() {
        if (isServiceConnected()) {
            this.getPlayService().stop();
        }
    }

    /**
     * When connected, tag and listener are passed to the service without checks; when not
     * connected, they are parked only if both are present.
     */
    public void registerListener(String tag, PlayerListener listener) {
        if (isServiceConnected()) {
            this.getPlayService().registerListener(tag, listener);
        } else if (!TextUtils.isEmpty(tag) && listener != null) {
            MusicListenerRegistry.Companion.getInstance().addListener(tag, listener);
        }
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change the manager's playlist.
     */
    public List<MusicBean> getPlaylist() {
        return getInstance().playlist;
    }

    public void selectMusic(String musicId) {
        if (isServiceConnected()) {
            this.getPlayService().selectMusic(musicId);
        }

    }

    public Context getContext() {
        return getInstance().context;
    }


}
