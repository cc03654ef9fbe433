package com.zendemex.doctor.audio.play;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zendemex.doctor.bean.MusicBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.audio.cache.MusicListenerRegistry;
import app.audio.cache.PlayerListener;
import app.audio.cache.PlayerManager;

/**
 * Plays the music list with one MediaPlayer. A music id is played from its downloaded file when there is
 * one, else through the cache proxy when it is a URL. Listeners live in MusicListenerRegistry.
 */
public class PlayService extends Service {
    public static final String ACTION_MEDIA_PLAY_PAUSE = "example.music.ACTION_MEDIA_PLAY_PAUSE";
    private static final Map<String, String> DOWNLOADED = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MusicBean> list = new ArrayList<>();
    private MediaPlayer player;
    private MusicBean current;
    private boolean prepared;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                int duration = player.getDuration();
                int position = player.getCurrentPosition();
                for (PlayerListener l : listeners()) {
                    l.onTimeChanged(position);
                    l.onProgressChanged(duration > 0 ? position * 100 / duration : 0);
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static void addDownloadedFile(String url, String path) {
        DOWNLOADED.put(url, path);
    }

    public static void sendAction(Context context, String action) {
        context.startService(new Intent(context, PlayService.class).setAction(action));
    }

    public static void playMusic(MusicBean music) {
        List<MusicBean> one = new ArrayList<>();
        one.add(music);
        playAll(one);
    }

    public static void playAll(List<MusicBean> musicBeans) {
        PlayService service = PlayerManager.getInstance().getPlayService();
        if (service != null) {
            service.setList(musicBeans);
        } else if (!musicBeans.isEmpty()) {
            Context context = PlayerManager.getInstance().getContext();
            if (context == null) context = com.zendemex.base.BaseApplication.instance;
            context.startService(new Intent(context, PlayService.class).putExtra("musicId", musicBeans.get(0).getMusicId()));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerManager.getInstance().setPlayService(this);
        setList(PlayerManager.getInstance().getPlaylist());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MEDIA_PLAY_PAUSE.equals(intent.getAction())) {
                if (isPlaying()) pause();
                else resume();
            } else if (intent.getStringExtra("musicId") != null) {
                playById(intent.getStringExtra("musicId"));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        release();
        if (PlayerManager.getInstance().getPlayService() == this) PlayerManager.getInstance().setPlayService(null);
        super.onDestroy();
    }

    private void setList(List<MusicBean> musicBeans) {
        if (musicBeans != list) {
            list.clear();
            list.addAll(musicBeans);
        }
        if (!list.isEmpty()) play(list.get(0));
    }

    private Iterable<PlayerListener> listeners() {
        return new ArrayList<>(MusicListenerRegistry.Companion.getInstance().getListeners().values());
    }

    public MusicBean getCurrentMusic() {
        return current;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void playById(String musicId) {
        for (MusicBean bean : list) {
            if (musicId.equals(bean.getMusicId())) {
                play(bean);
                return;
            }
        }
        MusicBean bean = new MusicBean();
        bean.musicId = musicId;
        list.add(bean);
        play(bean);
    }

    public void selectMusic(String musicId) {
        playById(musicId);
    }

    private void play(MusicBean bean) {
        release();
        current = bean;
        for (PlayerListener l : listeners()) l.onMusicChanged(bean);
        String id = bean.getMusicId();
        String source = DOWNLOADED.get(id);
        if (source == null && id != null && id.startsWith("http")) source = PlayerManager.getInstance().getProxy().getProxyUrl(id);
        if (source == null) {
            for (PlayerListener l : listeners()) l.onStop();
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            for (PlayerListener l : listeners()) l.onPrepared();
            resume();
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            for (PlayerListener l : listeners()) l.onBufferChanged(percent);
        });
        player.setOnCompletionListener(mp -> next());
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    private void next() {
        int i = list.indexOf(current);
        if (i >= 0 && i + 1 < list.size()) play(list.get(i + 1));
        else stop();
    }

    private void resume() {
        if (player == null || !prepared) return;
        player.start();
        current.setPlaying(true);
        for (PlayerListener l : listeners()) l.onStart();
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void seekTo(int progress) {
        if (player != null && prepared) player.seekTo(player.getDuration() * progress / 100);
    }

    public void pause() {
        if (!isPlaying()) return;
        player.pause();
        current.setPlaying(false);
        for (PlayerListener l : listeners()) l.onPause();
    }

    public void stop() {
        release();
        if (current != null) current.setPlaying(false);
        for (PlayerListener l : listeners()) l.onStop();
    }

    public void closeMusic() {
        stop();
        list.clear();
        current = null;
        stopSelf();
    }

    public void registerListener(String tag, PlayerListener listener) {
        MusicListenerRegistry.Companion.getInstance().addListener(tag, listener);
    }

    public void unregisterListener(String tag) {
        MusicListenerRegistry.Companion.getInstance().removeListener(tag);
    }

    private void release() {
        handler.removeCallbacks(ticker);
        if (player != null) player.release();
        player = null;
        prepared = false;
    }
}
