/*
 * Lets the user place the preview view rsBtn at the left, centre or right of its ConstraintLayout
 * parent, with an editable margin. The choice is saved to the "main" SharedPreferences under
 * "align" and "margin". Saved values are read once here, then the radio group is set to match,
 * which runs the same layout code as a tap. Every change is only staged in one shared editor. Done
 * commits it, while back or home finishes without committing, so the stored values stay as they
 * were.
 */
package com.cyrovia.md5.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.pellarex.baselib.util.ToastUtils;

public class StyleActivity extends BaseActivity {
    private TextView rsBtn;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private int alignFlag = Gravity.CENTER;
    /**
     * A pixel value, since it is written straight into the layout params. It is shared by both
     * sides, so switching from left to right keeps the same number.
     */
    private int margin = 20;
    private EditText valueEt;
    private TextView hintTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style);
        setTitle("对齐方式");
        preferences = getSharedPreferences("main", Context.MODE_PRIVATE);
        editor = preferences.edit();
        alignFlag = preferences.getInt("align", Gravity.CENTER);
        margin = preferences.getInt("margin", 20);
        rsBtn = findViewById(R.id.rsBtn);
        hintTv = findViewById(R.id.hintTv);
        valueEt = findViewById(R.id.valueEt);
        final RadioGroup rg = findViewById(R.id.radioGroup);
        // Registered before the saved alignment is checked further down, so restoring it runs
        // through this listener.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The params are edited in place and set again at the end, so the view lays itself
                // out with the new constraints.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rsBtn.getLayoutParams();
                switch (checkedId) {
                    case R.id.leftRb:
                        editor.putInt("align", Gravity.LEFT);
                        hintTv.setVisibility(View.VISIBLE);
                        hintTv.setText("距离左边的距离:");
                        valueEt.setVisibility(View.VISIBLE);
                        valueEt.setText("" + margin);
                        // Anchoring only the left edge to the parent and clearing the right
                        // constraint makes leftMargin the distance from the left side.
                        layoutParams.leftMargin = margin;
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                        break;
                    case R.id.midRb:
                        editor.putInt("align", Gravity.CENTER);
                        hintTv.setVisibility(View.GONE);
                        valueEt.setVisibility(View.GONE);
                        // Tying both edges to the parent with zero margins centres the view
                        // horizontally.
                        layoutParams.rightMargin = 0;
                        layoutParams.leftMargin = 0;
                        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                        break;
                    case R.id.rightRb:
                        editor.putInt("align", Gravity.RIGHT);
                        hintTv.setVisibility(View.VISIBLE);
                        hintTv.setText("距离右边的距离:");
                        valueEt.setVisibility(View.VISIBLE);
                        valueEt.setText("" + margin);
                        // Mirror of the left case: only the right edge is anchored, so rightMargin
                        // sets the gap.
                        layoutParams.rightMargin = margin;
                        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                        break;
                }
                rsBtn.setLayoutParams(layoutParams);
            }
        });
        // Only LEFT, CENTER and RIGHT map to a button; any other stored value leaves the group
        // unchecked and the view where it was inflated.
        switch (alignFlag) {
            case Gravity.LEFT:
                rg.check(R.id.leftRb);
                break;
            case Gravity.CENTER:
                rg.check(R.id.midRb);
                break;
            case Gravity.RIGHT:
                rg.check(R.id.rightRb);
                break;
        }
        // Attached after the initial check, so restoring saved state does not run it. Later radio
        // switches that call setText do run it and re-stage the same margin.
        valueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only plain digits after trimming are accepted; empty text, "-5" or "1.5" get a
                // toast and leave margin unchanged.
                if (s.toString().trim().matches("\\d+")) {
                    int value;
                    try {
                        // Digits too large for an int, such as "9999999999", still throw here and
                        // get the same toast.
                        value = Integer.valueOf(s.toString().trim());
                    } catch (NumberFormatException e) {
                        ToastUtils.showLong("输入格式不对");
                        return;
                    }
                    margin = value;
                    editor.putInt("margin", margin);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rsBtn.getLayoutParams();
                    // Any selection other than right, including none, applies the margin to the
                    // left edge.
                    if (rg.getCheckedRadioButtonId() == R.id.rightRb) {
                        layoutParams.rightMargin = margin;
                        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    } else {
                        layoutParams.leftMargin = margin;
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    }
                    rsBtn.setLayoutParams(layoutParams);
                } else {
                    ToastUtils.showLong("输入格式不对");
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            // Writes both staged keys synchronously. This is the only place the editor is saved.
            editor.commit();
            finish();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Also reached from home; because commit is never called on this path, the staged edits
        // are not saved.
        super.onBackPressed();
        ToastUtils.showLong("您取消了选择");
    }
}
