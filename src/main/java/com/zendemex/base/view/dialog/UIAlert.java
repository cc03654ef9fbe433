/*
 * The Builder collects the title, the button texts, the positive listener and the cancelable flag.
 * create hands the builder itself to the private constructor, and onCreate reads it later to build
 * the views in code. The card is 280 dp wide, with the optional title above a row of equal-width
 * buttons. Parts that were not set are left out, so an alert with no buttons can only be closed by
 * cancelling.
 */
package com.zendemex.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendemex.base.R;

/**
 * A centred alert: a title and up to two buttons, negative on the left, positive on the right.
 * Every button closes the alert; the positive one first runs its listener.
 */
public class UIAlert extends Dialog {
    private final Builder builder;

    private UIAlert(Builder builder) {
        super(builder.context, R.style.BaseTransparentDialog);
        this.builder = builder;
        // cancelable is applied here at construction, while the texts are read only when onCreate
        // runs.
        setCancelable(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.base_dialog_bg);
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            // Default padding, size and colour are set first, so StyledText only overrides them:
            // bold is always applied, while size and colour apply only when non-zero.
            title.setPadding((int) (24 * dp), (int) (28 * dp), (int) (24 * dp), (int) (28 * dp));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(ContextCompat.getColor(context, R.color.base_text));
            builder.title.applyTo(title);
            root.addView(title);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button is added first so it sits on the left. Each button has weight 1, so
        // a single button fills the row and two buttons share it equally.
        if (builder.negative != null) {
            buttons.addView(button(builder.negative, null, BUTTON_NEGATIVE, dp));
        }
        if (builder.positive != null) {
            buttons.addView(button(builder.positive, builder.positiveListener, BUTTON_POSITIVE, dp));
        }
        root.addView(buttons);
        // The 280 dp width becomes 840 px at density 3; the height follows the content.
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView button(StyledText text, DialogInterface.OnClickListener listener, int which, float dp) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text));
        text.applyTo(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (48 * dp), 1));
        // The listener runs before dismiss and receives BUTTON_NEGATIVE or BUTTON_POSITIVE. The
        // negative button is built without a listener, so it only closes the alert.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismiss();
        });
        return view;
    }

    public static class Builder {
        private final Context context;
        private StyledText title;
        private StyledText negative;
        private StyledText positive;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * Defaults to true, so back closes the alert unless this is turned off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(StyledText title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(StyledText text) {
            negative = text;
            return this;
        }

        public Builder setPositiveButton(StyledText text, DialogInterface.OnClickListener listener) {
            positive = text;
            positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public UIAlert create() {
            return new UIAlert(this);
        }
    }
}
