package com.zendemex.doctor.ui.circle.media;

import android.content.Intent;

import com.zendemex.base.BaseFragment;

/**
 * Media viewer page that reports its outcome back to the caller: a result intent and whether
 * anything was changed.
 */
public abstract class BigMediaFragment extends BaseFragment {

    public abstract Intent getResultIntent();

    public abstract boolean isChanged();
}
