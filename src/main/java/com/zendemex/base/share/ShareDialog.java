/*
 * Builds a bottom sheet entirely in code. onCreate stacks the rows from addEntries and then a
 * cancel row in one vertical column, and pins the window to the bottom at full width. Tapping a
 * share row turns its bean into a plain-text ACTION_SEND intent, opens it through the system
 * chooser and then closes the sheet. The activity and name kept at construction are read only when
 * a row is tapped.
 */
package com.zendemex.base.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendemex.base.R;
import com.zendemex.base.bean.ShareInfoBean;

import java.util.List;

/**
 * Bottom sheet listing the share entries of a page; picking one hands its title, text and link to
 * the system share sheet.
 */
public class ShareDialog extends Dialog {
    private final Activity activity;
    private final List<ShareInfoBean> shareInfo;
    private final String name;

    /**
     * type, title and id name the shared page; name is the subject when an entry has no title.
     */
    public ShareDialog(Context context, Activity activity, int themeResId, List<ShareInfoBean> shareInfo,
                       String type, String title, String id, String name) {
        super(context, themeResId);
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density converts dp sizes to pixels; at density 3, a 52 dp row is 156 px high.
        float dp = getContext().getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.base_dialog_bg);
        addEntries(root, dp);
        TextView cancel = entry(getContext().getString(R.string.base_cancel), dp);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);
        setContentView(root);
        // The bottom gravity and the full-width, content-height layout make the dialog sit as a
        // sheet along the bottom edge. This step is skipped when there is no window.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Rows above 取消; subclasses put their own. */
    protected void addEntries(LinearLayout root, float dp) {
        if (shareInfo != null) {
            for (ShareInfoBean info : shareInfo) {
                // The row label prefers the channel name and falls back to the title, so an entry
                // with neither shows an empty row.
                String label = !TextUtils.isEmpty(info.channel) ? info.channel : info.title;
                TextView entry = entry(label, dp);
                // share runs before dismiss and uses the activity captured at construction, so the
                // chooser is launched even though the sheet then closes.
                entry.setOnClickListener(v -> {
                    share(info);
                    dismiss();
                });
                root.addView(entry);
            }
        }
    }

    protected TextView entry(String text, float dp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * dp)));
        return view;
    }

    private void share(ShareInfoBean info) {
        // The subject falls back to the dialog's name when the entry has no title, and it also
        // serves as the chooser's title.
        String subject = !TextUtils.isEmpty(info.title) ? info.title : name;
        // The body joins content and URL with a newline: "A" and "B" give "A\nB". When only one is
        // present, the body is that one alone; when neither is, it is an empty string.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(info.content)) {
            text.append(info.content);
        }
        if (!TextUtils.isEmpty(info.url)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(info.url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        // With a null activity, the dialog's own context starts the chooser. A context that is not
        // an Activity needs FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        Context starter = activity != null ? activity : getContext();
        Intent chooser = Intent.createChooser(send, subject);
        if (!(starter instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.startActivity(chooser);
    }
}
