/*
 * Keeps a submit button enabled only while every input registered for it passes its check.
 * Checkers that share one button are collected in a list held by a static weak map keyed by that
 * button. Each checker listens to its own input. On every text change, and once when watch is
 * called, it re-checks the whole list and sets the button's enabled state. watch must be called
 * for each input before the button reflects it.
 */
package app.consult.prefs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Enables a button only while every input watched for it is filled in as its label asks:
 * a mobile number ("手机号"), a 4 to 6 digit code ("验证码"), or any text.
 */
public class InputChecker implements TextWatcher {
    private static final Map<View, WeakReference<List<InputChecker>>> GROUPS = new WeakHashMap<>();

    private final View button;
    private final TextView input;
    private final String label;
    private List<InputChecker> group;

    public InputChecker(View button, TextView input, String label) {
        this.button = button;
        this.input = input;
        this.label = label == null ? "" : label;
    }

    public void watch() {
        // Reuses the list already kept for this button, or starts one when none exists or it has
        // been collected.
        WeakReference<List<InputChecker>> ref = GROUPS.get(button);
        group = ref == null ? null : ref.get();
        if (group == null) {
            group = new ArrayList<>();
            GROUPS.put(button, new WeakReference<>(group));
        }
        group.add(this);
        input.addTextChangedListener(this);
        update();
    }

    boolean isValid() {
        // Trimmed, so an input of only spaces fails the plain non-empty check.
        String text = input.getText() == null ? "" : input.getText().toString().trim();
        if (label.contains("手机")) {
            return AuthChecker.isMobileValid(text);
        }
        if (label.contains("验证码")) {
            return text.matches("\\d{4,6}");
        }
        return !text.isEmpty();
    }

    private void update() {
        boolean ok = true;
        for (InputChecker checker : group) {
            ok &= checker.isValid();
        }
        button.setEnabled(ok);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
