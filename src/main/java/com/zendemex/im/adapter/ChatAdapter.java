/*
 * Keeps chat rows as PacketResponseBean wrappers around ChatCommentBean messages and renders them
 * in three view types. getItemViewType sorts each message into a centered system line or a side
 * bubble. onCreateItemViewHolder builds bubbles from a layout and adds an image, a resend button
 * or an option column in code, and onBindItemViewHolder resets the reused holder and fills it by
 * type code. The typing set links addMessage, binding and typeOut: a message enters it when added
 * and leaves when its first bind starts typing, and typed then looks it up again to report its
 * current position.
 */
package com.zendemex.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zendemex.base.bean.CommonCardBean;
import com.zendemex.base.BaseAdapter;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.MusicBean;
import com.zendemex.doctor.bean.RobotChatBean;
import com.zendemex.doctor.data.bean.Card133Bean;
import com.zendemex.doctor.data.bean.Card134Bean;
import com.zendemex.doctor.data.bean.Card146Bean;
import com.zendemex.doctor.im.PacketResponseBean;
import com.zendemex.im.entity.ChatCommentBean;
import com.zendemex.im.entity.MessageExtBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.base.model.card.CardTypes;
import app.im.send.UserCache;

/**
 * The rows of a chat: text, image, voice, link and robot card bubbles, the member's on the right and the other
 * side's on the left, system lines in the middle. A bubble click reports R.id.layout_content, the resend button of a
 * failed message com.zendemex.base.R.id.restart. A text or typing row of the other side added with addMessage is
 * typed out and then reported to onItemSelected, so a robot chat can show its queued rows one after another.
 */
public class ChatAdapter extends BaseAdapter<PacketResponseBean<ChatCommentBean>, ChatAdapter.ChatHolder> {
    /**
     * Kept nonzero, because getItemViewType takes a zero from the base adapter as the signal to
     * choose among these itself.
     */
    private static final int TYPE_SELF = 1;
    private static final int TYPE_OTHER = 2;
    private static final int TYPE_SYSTEM = 3;

    public interface OnCardClickListener {
        void onItemSelected(int position);

        void onCardClick(int position, Card133Bean item);

        void onCardClick(int position, Card134Bean item);

        void onCardClick(int position, Card146Bean item);
    }

    public interface OnPlayListener {
        void onPlayOver(int position);

        void onTextUpdate(int position, String text);

        void onProgressUpdate(int position, String progress, int max);

        void onItemUpdate(int position, String messageId, String voiceText, boolean isPlay);

        void onItemStateChange(int position, String messageId, boolean isPlay, String message);

        void onItemHide(int position);

        void onItemStateChangeAlt(int position, String messageId, boolean isPlay, String message);
    }

    public interface OnAutoReplyListener {
        void onAutoReply(MessageExtBean.DataBean.ReplayBean reply);
    }

    public interface OnCardListClickListener {
        void onCardListClick(List<RobotChatBean> list);
    }

    public interface OnQuickReplyListener {
        void onQuickReply(String title);
    }

    private final Context context;
    /**
     * Messages still to be typed out on their next bind. ChatCommentBean does not override equals
     * or hashCode, so membership is by object identity: only the very instance passed to
     * addMessage matches, not an equal copy.
     */
    private final Set<ChatCommentBean> typing = new HashSet<>();
    private OnCardClickListener cardClickListener;
    private OnPlayListener playListener;
    private OnAutoReplyListener autoReplyListener;
    private OnCardListClickListener cardListClickListener;
    private OnQuickReplyListener quickReplyListener;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    public void setOnCardClickListener(OnCardClickListener listener) {
        cardClickListener = listener;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        playListener = listener;
    }

    public void setOnAutoReplyListener(OnAutoReplyListener listener) {
        autoReplyListener = listener;
    }

    public void setOnCardListClickListener(OnCardListClickListener listener) {
        cardListClickListener = listener;
    }

    public void setOnQuickReplyListener(OnQuickReplyListener listener) {
        quickReplyListener = listener;
    }

    /** Appends a message as a row; the other side's text and typing rows are typed out first. */
    public void addMessage(ChatCommentBean message) {
        PacketResponseBean<ChatCommentBean> packet = new PacketResponseBean<>();
        packet.setData(message);
        packet.setId(message.getNewMsgId());
        packet.setFromId(message.getFromId());
        packet.setToId(message.getTargetId());
        // Only the other side's rows are typed out: a plain text row of type 0, or a robot row
        // whose first card is the AI typing card. An unparsable type gives -1 from type, so it
        // never counts as text.
        if (!isSelf(message) && (type(message) == 0 || firstCardType(message) == CardTypes.CARD_AI_TYPING)) {
            typing.add(message);
        }
        add(packet);
        // Must follow add so that size() already counts the new row.
        notifyItemInserted(size() - 1);
    }

    /** Appends a system line, e.g. who now serves the chat. */
    public void addSystemMessage(ChatCommentBean message) {
        // Takes the same path as addMessage: the row becomes a centered line only if
        // getItemViewType finds a divider, time or withdraw type, and the other side's type 0 row
        // added here is typed out like any other.
        addMessage(message);
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Any nonzero type from the base adapter wins over the chat's own types.
        if (type != 0) return type;
        ChatCommentBean message = getItem(position).getData();
        int messageType = type(message);
        if (messageType == MessageExtBean.CONTENT_TYPE_DIVIDER || messageType == MessageExtBean.CONTENT_TYPE_TIME
                || messageType == MessageExtBean.CONTENT_TYPE_WITHDRAW) {
            return TYPE_SYSTEM;
        }
        // Everything else is a bubble, placed by comparing the sender id with the current member's
        // id.
        return isSelf(message) ? TYPE_SELF : TYPE_OTHER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A system row is a bare centered TextView with no avatar, image, resend button or
        // options; ChatHolder uses the row itself as content, and binding returns early for this
        // type.
        if (viewType == TYPE_SYSTEM) {
            TextView line = new TextView(context);
            line.setGravity(Gravity.CENTER);
            line.setTextSize(12);
            int padding = dp(8);
            line.setPadding(padding, padding, padding, padding);
            line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ChatHolder(line, null);
        }
        View row = LayoutInflater.from(context).inflate(viewType == TYPE_SELF ? R.layout.layout_chat_self_text : R.layout.layout_chat_other_text, parent, false);
        // Both layouts must contain tv_content; if sdv_header is absent, header stays null and
        // binding skips the avatar.
        ChatHolder holder = new ChatHolder(row, row.findViewById(R.id.tv_content));
        holder.header = row.findViewById(R.id.sdv_header);
        // The extra views go into tv_content's own parent, so their order there is fixed: the
        // image directly after the text, then the options.
        ViewGroup bubbleParent = (ViewGroup) holder.content.getParent();
        int index = bubbleParent.indexOfChild(holder.content);
        holder.image = new SimpleDraweeView(context);
        holder.image.setVisibility(View.GONE);
        // The image shares the text's slot and starts hidden at 120 dp square; binding shows one
        // of the two, and bindImage resizes it.
        bubbleParent.addView(holder.image, index + 1, new LinearLayout.LayoutParams(dp(120), dp(120)));
        if (viewType == TYPE_SELF) {
            holder.restart = new ImageView(context);
            holder.restart.setId(com.zendemex.base.R.id.restart);
            holder.restart.setImageResource(android.R.drawable.stat_notify_error);
            holder.restart.setVisibility(View.GONE);
            holder.restart.setOnClickListener(v -> onItemClick(0, holder, v));
            // Index 0 puts the resend button before the bubble, and its id is what lets a click be
            // told apart from a bubble tap.
            bubbleParent.addView(holder.restart, 0, new LinearLayout.LayoutParams(dp(24), dp(24)));
        } else {
            holder.options = new LinearLayout(context);
            holder.options.setOrientation(LinearLayout.VERTICAL);
            // index + 2 lands after the image only because the image was inserted at index + 1
            // first; swapping the two inserts would put the options before the image.
            bubbleParent.addView(holder.options, index + 2);
        }
        // Overwriting tv_content's id makes bubble taps report layout_content.
        holder.content.setId(R.id.layout_content);
        holder.content.setOnClickListener(v -> onItemClick(0, holder, v));
        // The image passes content, not itself, so an image tap reports the same layout_content id
        // as a text tap.
        holder.image.setOnClickListener(v -> onItemClick(0, holder, holder.content));
        return holder;
    }

    @Override
    public void onBindItemViewHolder(@NonNull ChatHolder holder, int viewType, int position, @NonNull List<Object> payload) {
        ChatCommentBean message = getItem(position).getData();
        // Records which message this holder now shows; a running typeOut compares against it to
        // notice that the holder was recycled.
        holder.bound = message;
        // A message without an extension gets a new empty MessageExtBean, so the getters below
        // always have an object to call.
        MessageExtBean ext = message.getExtBean() != null ? message.getExtBean() : new MessageExtBean();
        if (viewType == TYPE_SYSTEM) {
            String text = ext.getContent();
            // A system line with no text of its own shows the user's nickname with a fixed suffix;
            // with neither, it shows nothing.
            if (TextUtils.isEmpty(text) && message.getUserBean() != null) text = message.getUserBean().getNickname() + " 为您服务";
            holder.content.setText(text);
            return;
        }
        // The message's own profile comes first, then UserCache looked up by sender id; with
        // neither, the avatar URI is set to null.
        ChatCommentBean.UserBean user = message.getUserBean() != null ? message.getUserBean() : UserCache.Companion.getInstance().get(message.getFromId());
        if (holder.header != null) holder.header.setImageURI(user != null ? user.getAvatar() : null);
        // Holders are reused, so every bind resets visibility, alpha, the resend button and the
        // options before filling in this message: status 1 dims the bubble to 60 percent, and
        // status 2 shows the resend button on the member's rows.
        holder.content.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.GONE);
        holder.content.setAlpha(message.getStatus() == 1 ? 0.6f : 1f);
        if (holder.restart != null) holder.restart.setVisibility(message.getStatus() == 2 ? View.VISIBLE : View.GONE);
        if (holder.options != null) holder.options.removeAllViews();
        switch (type(message)) {
            case MessageExtBean.CONTENT_TYPE_IMAGE:
                bindImage(holder, ext);
                break;
            case MessageExtBean.CONTENT_TYPE_VOICE:
                // The duration is read in milliseconds and shown in whole seconds, never below 1:
                // "3500" gives 3, and a missing or unparsable value gives 0 and so 1.
                long seconds = Math.max(1, parseLong(ext.getDuratio()) / 1000);
                holder.content.setText((message.voicePlaying ? "■ " : "▶ ") + seconds + "''");
                break;
            case MessageExtBean.CONTENT_TYPE_CARD:
                // A card shows its content, with the summary on a second line when there is one.
                holder.content.setText(TextUtils.isEmpty(ext.getSummary()) ? ext.getContent() : ext.getContent() + "\n" + ext.getSummary());
                break;
            case MessageExtBean.AUTOREPLY:
                holder.content.setText(ext.getContent());
                if (ext.getData() != null && ext.getData().getAutoReply() != null) {
                    for (MessageExtBean.DataBean.ReplayBean reply : ext.getData().getAutoReply()) {
                        // Each auto reply becomes a colored option line that hands its own
                        // ReplayBean to the listener; on the member's rows options is null, so
                        // addOption drops the lines.
                        addOption(holder, reply.getContent(), () -> {
                            if (autoReplyListener != null) autoReplyListener.onAutoReply(reply);
                        });
                    }
                }
                break;
            case MessageExtBean.CONTENT_TYPE_ROBOT:
                bindRobot(holder, position, ext);
                break;
            default:
                holder.content.setText(ext.getContent());
                break;
        }
        // Typing starts from whatever text the switch left in content, so every type shares this
        // path; a later rebind of the same message shows the full text at once.
        if (typing.contains(message)) typeOut(holder, message, holder.content.getText().toString());
    }

    private void bindImage(ChatHolder holder, MessageExtBean ext) {
        String source = !TextUtils.isEmpty(ext.getFileurl()) ? ext.getFileurl() : ext.getLocalPath();
        if (TextUtils.isEmpty(source)) source = ext.getCover();
        if (source != null && source.startsWith("/")) source = "file://" + source;
        int width = dp(120);
        int height = dp(120);
        String size = ext.getSize();
        // A size of the form "w*h" scales the image so its longer side is 160 dp: "800*400" at
        // density 2 gives a scale of 320 / 800 = 0.4 and 320 × 160 px. A missing size, a bad
        // number or a zero side keeps 120 dp square.
        if (size != null && size.contains("*")) {
            float w = parseLong(size.substring(0, size.indexOf('*')));
            float h = parseLong(size.substring(size.indexOf('*') + 1));
            if (w > 0 && h > 0) {
                float scale = dp(160) / Math.max(w, h);
                width = (int) (w * scale);
                height = (int) (h * scale);
            }
        }
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = width;
        lp.height = height;
        holder.image.setLayoutParams(lp);
        holder.image.setImageURI(source);
        holder.image.setVisibility(View.VISIBLE);
        holder.content.setVisibility(View.GONE);
    }

    /** Robot rows: the text, then the cards, each item one tappable line. */
    @SuppressWarnings("unchecked")
    private void bindRobot(ChatHolder holder, int position, MessageExtBean ext) {
        // A robot row with no text shows an ellipsis so the bubble is not empty.
        holder.content.setText(TextUtils.isEmpty(ext.getContent()) ? "…" : ext.getContent());
        Gson gson = new Gson();
        if (ext.getAiCardList() != null) {
            for (CommonCardBean<Object> card : ext.getAiCardList()) {
                if (card == null || card.getItem() == null) continue;
                String json = gson.toJson(card.getItem());
                // A card's item is either a list, giving one line per element, or a single object,
                // giving one line; each is turned back into JSON and read as the bean for its card
                // type.
                List<Object> items = card.getItem() instanceof List ? (List<Object>) card.getItem() : null;
                int count = items != null ? items.size() : 1;
                for (int i = 0; i < count; i++) {
                    String itemJson = items != null ? gson.toJson(items.get(i)) : json;
                    // Music lines have no action and stay uncolored. Course cards map to
                    // Card134Bean, scale cards to Card146Bean and any other AI card to
                    // Card133Bean, and the listener receives the position at bind time.
                    if (card.getCardType() == CardTypes.CARD_AI_MUSIC) {
                        MusicBean music = gson.fromJson(itemJson, MusicBean.class);
                        addOption(holder, "♪ " + music.getTitle(), null);
                    } else if (card.getCardType() == CardTypes.CARD_AI_COURSE) {
                        Card134Bean bean = gson.fromJson(itemJson, Card134Bean.class);
                        addOption(holder, bean.title, () -> {
                            if (cardClickListener != null) cardClickListener.onCardClick(position, bean);
                        });
                    } else if (card.getCardType() == CardTypes.CARD_AI_SCALE) {
                        Card146Bean bean = gson.fromJson(itemJson, Card146Bean.class);
                        addOption(holder, bean.title, () -> {
                            if (cardClickListener != null) cardClickListener.onCardClick(position, bean);
                        });
                    } else {
                        Card133Bean bean = gson.fromJson(itemJson, Card133Bean.class);
                        addOption(holder, bean.title, () -> {
                            if (cardClickListener != null) cardClickListener.onCardClick(position, bean);
                        });
                    }
                }
            }
        }
        // Question cards are shown only when the message has no AI cards.
        if (ext.getCardList() != null && (ext.getAiCardList() == null || ext.getAiCardList().isEmpty())) {
            for (CommonCardBean<List<RobotChatBean>> card : ext.getCardList()) {
                if (card == null) continue;
                if (!TextUtils.isEmpty(card.getTitle())) addOption(holder, card.getTitle(), null);
                // A card of any other type shows only its title line.
                if (card.getCardType() != CardTypes.CARD_QUESTION || card.getItem() == null) continue;
                List<RobotChatBean> questions = new ArrayList<>();
                // Each item goes through JSON to become a RobotChatBean, whatever type Gson first
                // gave it.
                for (Object item : card.getItem()) questions.add(gson.fromJson(gson.toJson(item), RobotChatBean.class));
                for (RobotChatBean question : questions) {
                    addOption(holder, question.getTitle(), () -> {
                        if (quickReplyListener != null) quickReplyListener.onQuickReply(question.getTitle());
                    });
                }
                // After the questions, a fixed details line hands the whole question list to
                // cardListClickListener.
                if (questions.size() > 0) {
                    addOption(holder, "查看详情", () -> {
                        if (cardListClickListener != null) cardListClickListener.onCardListClick(questions);
                    });
                }
            }
        }
    }

    private void addOption(ChatHolder holder, String text, Runnable action) {
        // System rows and the member's rows have no options column, so nothing is added there;
        // empty texts are skipped too.
        if (holder.options == null || TextUtils.isEmpty(text)) return;
        TextView option = new TextView(context);
        option.setText(text);
        option.setTextSize(14);
        option.setPadding(dp(10), dp(6), dp(10), dp(6));
        // Only lines with an action get the accent color and a click listener, so plain lines look
        // and act as text.
        if (action != null) {
            option.setTextColor(context.getResources().getColor(R.color.color_654EA3));
            option.setOnClickListener(v -> action.run());
        }
        holder.options.addView(option);
    }

    /** Shows the text a few characters at a time, then tells onItemSelected; a row rebound meanwhile finishes at once. */
    private void typeOut(ChatHolder holder, ChatCommentBean message, String text) {
        // Removed before the first tick, so a rebind of the same message shows its full text
        // instead of typing it again.
        typing.remove(message);
        // This makes about 40 ticks of 40 ms at any length: 100 characters give step 2 and 50
        // ticks, and any text under 80 characters types one character per tick. An empty text
        // reports done on the first tick.
        int step = Math.max(1, text.length() / 40);
        // An array, so the runnable can advance the count across ticks.
        int[] shown = {0};
        holder.content.setText("");
        holder.content.post(new Runnable() {
            @Override
            public void run() {
                // If the holder now shows another message, typing stops but is still reported
                // done.
                if (holder.bound != message) {
                    typed(message);
                    return;
                }
                shown[0] = Math.min(text.length(), shown[0] + step);
                holder.content.setText(text.substring(0, shown[0]));
                if (shown[0] < text.length()) {
                    holder.content.postDelayed(this, 40);
                } else {
                    typed(message);
                }
            }
        });
    }

    /**
     * Finds the message's current position by identity and reports it to onItemSelected and
     * onPlayOver; a message already gone from the list reports nothing.
     */
    private void typed(ChatCommentBean message) {
        List<PacketResponseBean<ChatCommentBean>> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getData() == message) {
                if (cardClickListener != null) cardClickListener.onItemSelected(i);
                if (playListener != null) playListener.onPlayOver(i);
                return;
            }
        }
    }

    private static boolean isSelf(ChatCommentBean message) {
        // A null member id means that no message counts as the member's own.
        String me = CurrentData.user().getMemberBean().getId();
        return me != null && me.equals(message.getFromId());
    }

    private static int type(ChatCommentBean message) {
        try {
            // Parsed through Double, so "2" and "2.0" both give 2; null or non-numeric text gives
            // -1.
            return Double.valueOf(message.getMessageTyp()).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    private static int firstCardType(ChatCommentBean message) {
        MessageExtBean ext = message.getExtBean();
        // Only robot messages with at least one card have a first card type; all others give -1.
        if (type(message) != MessageExtBean.CONTENT_TYPE_ROBOT || ext == null || ext.getCardList() == null
                || ext.getCardList().isEmpty()) {
            return -1;
        }
        return ext.getCardList().get(0).getCardType();
    }

    private static long parseLong(String value) {
        try {
            // Fractions are cut off, so "3500.7" gives 3500; null or bad text gives 0.
            return (long) Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, and adding 0.5 gives 11 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Views of one row: header, image, restart and options stay null where onCreateItemViewHolder
     * did not create them, and bound is the message last bound here.
     */
    public static class ChatHolder extends RecyclerView.ViewHolder {
        final TextView content;
        SimpleDraweeView header;
        SimpleDraweeView image;
        ImageView restart;
        LinearLayout options;
        ChatCommentBean bound;

        ChatHolder(View itemView, TextView content) {
            super(itemView);
            // With no separate content view, the row itself is the text, as for system lines.
            this.content = content != null ? content : (TextView) itemView;
        }
    }
}
