/*
 * Bottom sheet with an input field prefilled from the "text" argument, plus confirm and cancel
 * buttons. onCreateView inflates the layout, reads the argument, fills the field and binds the
 * buttons, in that order.
 */
package com.cyrovia.md5.record.template;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.md5.R;

public class SetTextSheetDialog extends BottomSheetDialogFragment {

    public String text;
    public EditText textInput;

    public final void bindClicks(View v) {
        // Both buttons end in dismiss().
        v.findViewById(R.id.btn_confirm).setOnClickListener(v1 -> confirmAndDismiss());
        v.findViewById(R.id.btn_cancel).setOnClickListener(v2 -> dismissSheet());
    }

    public final void initInput(View view) {
        textInput = view.findViewById(R.id.text_input);
        // An empty or missing argument leaves the field as inflated.
        if (!TextUtils.isEmpty(text)) textInput.setText(text);
    }

    public final void loadArguments() {
        // Arguments must be set before the view is created. This call has to run before initInput,
        // which reads text.
        text = getArguments().getString("text");
    }

    public final void dismissSheet() {
        this.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_set_text, container, false);

        loadArguments();

        initInput(v);

        bindClicks(v);
        return v;
    }

    public final void confirmAndDismiss() {
        this.dismiss();
    }
}
