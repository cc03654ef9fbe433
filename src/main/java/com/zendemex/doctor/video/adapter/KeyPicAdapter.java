package com.zendemex.doctor.video.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of a video's key frames under the trim bar, one 30 x 58 dp picture each. Frames come from a worker
 * thread; each joins the list on the main thread, so the count the list reads changes only with its notice.
 */
public class KeyPicAdapter extends RecyclerView.Adapter<KeyPicAdapter.Holder> {
    private final List<Bitmap> frames = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void add(Bitmap frame) {
        main.post(() -> {
            frames.add(frame);
            notifyItemInserted(frames.size() - 1);
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(dp(parent, 30), dp(parent, 58)));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(frames.get(position));
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    private static int dp(ViewGroup parent, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, parent.getResources().getDisplayMetrics());
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
