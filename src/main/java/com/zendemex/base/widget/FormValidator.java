/*
 * Keeps a button's enabled state in step with a group of text fields. The group is a list stored
 * in the button's tag under a fixed id, so every attach on the same button adds to one shared
 * list. A text change in any member's field rechecks the whole list and enables the button only if
 * all members pass.
 */
package com.zendemex.base.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zendemex.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Enables a submit button only while every field attached to it is valid. The rule names what the
 * field holds: "手机号" an 11-digit mobile number starting with 1, "验证码位数" a 4 to 6 digit code;
 * any other rule only needs some text.
 */
public class FormValidator {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern CODE = Pattern.compile("\\d{4,6}");

    private final View button;
    private final EditText field;
    private final String rule;

    public FormValidator(View button, EditText field, String rule) {
        this.button = button;
        this.field = field;
        this.rule = rule;
    }

    /**
     * Call this once per validator. A second call adds the validator to the group again and
     * registers a second watcher.
     */
    public void attach() {
        @SuppressWarnings("unchecked")
        List<FormValidator> group = (List<FormValidator>) button.getTag(R.id.base_form_validators);
        if (group == null) {
            group = new ArrayList<>();
            button.setTag(R.id.base_form_validators, group);
        }
        group.add(this);
        // A final copy for the anonymous watcher, because group may be reassigned above.
        List<FormValidator> all = group;
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update(all);
            }
        });
        // Checks at once, so the button starts disabled when any attached field is already
        // invalid, such as an empty field under the default rule.
        update(all);
    }

    private void update(List<FormValidator> group) {
        boolean ok = true;
        for (FormValidator v : group) {
            // &= calls isValid on every member instead of stopping at the first failure; the
            // result is the same.
            ok &= v.isValid();
        }
        button.setEnabled(ok);
    }

    private boolean isValid() {
        // The text is trimmed, so surrounding spaces neither break a pattern nor count as text: "
        // " is empty.
        String text = field.getText().toString().trim();
        if ("手机号".equals(rule)) {
            // matches() needs the whole text to fit the pattern, so 12 digits or any extra
            // character fails.
            return MOBILE.matcher(text).matches();
        }
        if ("验证码位数".equals(rule)) {
            return CODE.matcher(text).matches();
        }
        return !text.isEmpty();
    }
}
