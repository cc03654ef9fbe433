/*
 * The Builder gathers the items, the cancel text, one listener and the cancelable flag. The
 * constructor routes any cancel to report(-1), and onCreate builds a padded bottom column with the
 * items in one card and a separate cancel card below it. Every tap and every cancel goes through
 * report, which passes the result to the listener at most once per showing; onStart clears that
 * flag so a dialog shown again can report again.
 */
package com.zendemex.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendemex.base.R;

/**
 * A bottom action sheet: a list of items and a cancel entry under them. The item listener gets
 * the item's index, or -1 for cancel, a tap outside or back.
 */
public class UIAlertController extends Dialog {
    private final Builder builder;
    private boolean reported;

    private UIAlertController(Builder builder) {
        super(builder.context, R.style.BaseTransparentDialog);
        this.builder = builder;
        setCancelable(builder.cancelable);
        // The same flag controls both back and touch-outside; either one cancels the dialog, which
        // the cancel listener reports as -1.
        setCanceledOnTouchOutside(builder.cancelable);
        // A plain dismiss does not fire the cancel listener, which is why entry taps report for
        // themselves before dismissing.
        setOnCancelListener(d -> report(-1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * dp);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundResource(R.drawable.base_dialog_bg);
        // Items are added in array order, and each loop index is the value reported for that item.
        // A null or empty array leaves the item card empty.
        if (builder.items != null) {
            for (int i = 0; i < builder.items.length; i++) {
                items.addView(entry(builder.items[i], i, dp));
            }
        }
        root.addView(items);
        if (builder.negative != null) {
            // The cancel entry also reports -1, the same as back or a tap outside, so the listener
            // cannot tell these apart.
            TextView cancel = entry(builder.negative, -1, dp);
            cancel.setBackgroundResource(R.drawable.base_dialog_bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * dp));
            // An 8 dp gap (24 px at density 3) separates the cancel card from the item card.
            lp.topMargin = pad;
            root.addView(cancel, lp);
        }
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView entry(StyledText text, int which, float dp) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text));
        text.applyTo(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * dp)));
        // report runs before dismiss so the listener receives the chosen index. Because of the
        // reported flag, a second tap before the sheet closes reports nothing.
        view.setOnClickListener((View v) -> {
            report(which);
            dismiss();
        });
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting on each start lets the same instance report once for every showing.
        reported = false;
    }

    private void report(int which) {
        // Without a listener, taps only close the sheet.
        if (!reported && builder.listener != null) {
            reported = true;
            builder.listener.onClick(this, which);
        }
    }

    public static class Builder {
        private final Context context;
        private StyledText[] items;
        private StyledText negative;
        private DialogInterface.OnClickListener listener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(StyledText[] items) {
            this.items = items;
            return this;
        }

        public Builder setNegativeButton(StyledText text) {
            negative = text;
            return this;
        }

        public Builder setOnItemClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public UIAlertController create() {
            return new UIAlertController(this);
        }

        /**
         * Builds and shows the sheet in one step, returning the dialog so the caller can dismiss
         * it later.
         */
        public UIAlertController show() {
            UIAlertController dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
