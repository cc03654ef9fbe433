package com.zendemex.doctor.bean;

import java.util.List;

/**
 * Song lists of the music request: the current list, liked and recently played.
 */
public class SongsListMusicBean {

    public List<MusicBean> nowList;
    public List<MusicBean> likeList;
    public List<MusicBean> latelyList;

    public List<MusicBean> getNowList() {
        return nowList;
    }
}
