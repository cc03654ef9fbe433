/*
 * Renders system messages as RecyclerView rows. Each row shows the author's avatar or a fallback
 * URL given at construction, a relative time, a title, and an optional cover image, body text and
 * jump label. onCreateItemViewHolder inflates each row into a MessageViewHolder, which looks up
 * its child views once and forwards whole-row clicks to the base adapter's onItemClick.
 * onBindItemViewHolder then fills those views for the item at the position. Because holders are
 * recycled, a bind that completes sets each optional view to VISIBLE or GONE, so a previous item's
 * state does not linger.
 */
package com.zendemex.doctor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zendemex.base.BaseAdapter;
import com.zendemex.base.bean.UserBean;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.MessageDetailBean;

import java.util.List;

public class SystemMessageAdapter extends BaseAdapter<MessageDetailBean, SystemMessageAdapter.MessageViewHolder> {

    /**
     * Fallback avatar URL, set once by the constructor and used when the item has no author or the
     * author has no avatar.
     */
    public String defaultAvatarUrl;


    public SystemMessageAdapter(String url){
        defaultAvatarUrl = url;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_system_message_item,parent,false));
    }

    @Override
    public void onBindItemViewHolder(@NonNull MessageViewHolder holder, int viewType, int position, @NonNull List<Object> payload) {

        MessageDetailBean item = getItem(position);

        // A null item leaves the recycled row untouched, so it keeps showing whatever it last
        // displayed.
        if(item == null){
            return;
        }

        // The avatar image comes from getS on the author's avatar. If either the author or the
        // avatar is missing, defaultAvatarUrl is used instead.
        UserBean author = getItem(position).getAuthor();
        if(author != null && author.getAvatar() != null) {
            holder.getAvatarView().setImageURI(author.getAvatar().getS());
        } else{
            holder.getAvatarView().setImageURI(defaultAvatarUrl);
        }
        // The time is set here, outside the try block, so it is written before getContent or any
        // later call can throw.
        holder.getTimeView().setText(TimeUtils.dateAgo(item.getCreateTime()));
        // Any exception while binding is printed and swallowed. Views set before the throw keep
        // their new values and later ones keep old values.
        try{
            MessageDetailBean.ContentBean content = item.getContent();

            holder.getTimeView().setText(TimeUtils.dateAgo(item.getCreateTime()));
            holder.getTitleView().setText(item.getTitle());

            // With null content, the cover, content and jump views are hidden.
            if(content != null){
                // Only the first cover is shown, and only when the list is non-null and non-empty
                // and its first image string is non-empty. For example, covers ["", "b.jpg"] hide
                // the cover even though a second image exists.
                if(content.getCovers() != null && !content.getCovers().isEmpty() && !TextUtils.isEmpty(content.getCovers().get(0).getImage())){
                    holder.getCoverView().setVisibility(View.VISIBLE);
                    holder.getCoverView().setImageURI(content.getCovers().get(0).getImage());
                }else {
                    holder.getCoverView().setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(content.getText())) {
                    holder.getContentView().setVisibility(View.VISIBLE);
                    holder.getContentView().setText(content.getText());
                } else {
                    holder.getContentView().setVisibility(View.GONE);
                }

                // The jump label shows when either a jump URL or a scheme is present. Its text is
                // not set here, only its visibility.
                if(!TextUtils.isEmpty(content.getJumpUrl())){
                    holder.getJumpView().setVisibility(View.VISIBLE);
                }else if(!TextUtils.isEmpty(content.getScheme())) {
                    holder.getJumpView().setVisibility(View.VISIBLE);
                }else {
                    holder.getJumpView().setVisibility(View.GONE);
                }
            } else {
                holder.getCoverView().setVisibility(View.GONE);
                holder.getContentView().setVisibility(View.GONE);
                holder.getJumpView().setVisibility(View.GONE);
            }


        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * This is an inner class rather than a static one, so its click listener can call the
     * enclosing adapter's onItemClick.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView avatarView;
        public FrameLayout containerView;
        public TextView timeView;
        public TextView titleView;
        public SimpleDraweeView coverView;
        public TextView contentView;
        public TextView jumpView;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.siv_avatar);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            coverView = itemView.findViewById(R.id.iv_cover);
            containerView = itemView.findViewById(R.id.fl_icv);
            timeView = itemView.findViewById(R.id.tv_time);
            jumpView = itemView.findViewById(R.id.tv_jump_url);
            // Every row click reports 0 as the first argument, together with this holder and the
            // clicked view.
            itemView.setOnClickListener(v -> {onItemClick(0,MessageViewHolder.this,v);});
        }

        public SimpleDraweeView getAvatarView() {
            return avatarView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public SimpleDraweeView getCoverView() {
            return coverView;
        }

        public TextView getContentView() {
            return contentView;
        }

        public TextView getJumpView() {
            return jumpView;
        }
    }
}
