/*
 * Edits a single text style and hands it back to the caller: the incoming StyleEntity extra
 * "entity" seeds the fields fontSize, fontColor, isBold and title, and demoTv previews them live.
 * The bold checkbox, the twelve-swatch colour grid, the hex input and the size buttons each update
 * one of those fields together with the preview. Leaving through back or the toolbar home button
 * builds a new StyleEntity from the fields and returns it with RESULT_OK under the same "entity"
 * key.
 */
package com.cyrovia.md5.record;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.GridColorAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;

import java.util.Arrays;

/**
 * 字体设置
 *
 */
public class FontSetActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    private TextView demoTv;
    private CheckBox checkbox;
    private EditText colorEt;
    private int fontSize = 20;
    private String fontColor = "#000000";
    private String title = "字体效果";
    private boolean isBold = true;
    private RecyclerView recyclerView;
    private GridColorAdapter adapter;
    private String[] colors = {"#000000", "#ffffff", "#BE0000", "#F4B800", "#92D04F", "#01B0F0", "#6D2F9C",
            "#FD0000", "#FEFE00", "#00AF50", "#0071C0", "#012060"};
    private StyleEntity entity;
    /**
     * One result Intent is reused for every back press; its "entity" extra is overwritten each
     * time.
     */
    private Intent data = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_set);
        setTitle("字体设置");
        colorEt = (EditText) findViewById(R.id.colorEt);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        demoTv = (TextView) findViewById(R.id.demoTv);
        entity = (StyleEntity) getIntent().getSerializableExtra("entity");

        // Without an incoming style, StyleEntity's own defaults seed the editor.
        if (entity == null) {
            entity = new StyleEntity();
        }

        // The size, colour and bold initializers above are always replaced here; only the default
        // title survives, and only when the entity has no title.
        fontSize = entity.getFontSize();
        fontColor = entity.getFontColor();
        isBold = entity.isBold();
        if (!TextUtils.isEmpty(entity.getTitle())) {
            title = entity.getTitle();
        }

        initDemoTv();

        checkbox.setChecked(entity.isBold());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isBold = isChecked;
                if (isChecked) {
                    demoTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    demoTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Six columns, so the twelve colours form two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        adapter = new GridColorAdapter(R.layout.item_grid_color, Arrays.asList(colors));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);


        // The text is set before the watcher is attached, so this initial value does not run
        // through it.
        colorEt.setText(entity.getFontColor());

        colorEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String color = s.toString().trim();
                // Accepts only #RRGGBB or #AARRGGBB, e.g. "#01B0F0" recolours the preview while a
                // half-typed "#01B" is ignored and fontColor keeps its last valid value; this
                // keeps Color.parseColor away from partial input.
                if (color.matches("#[0-9a-fA-F]{8}|#[0-9a-fA-F]{6}")) {
                    demoTv.setTextColor(Color.parseColor(color));
                    fontColor = color;
                }
            }
        });


        findViewById(R.id.addSizeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps of 2 sp, e.g. 20 becomes 22; the new value goes back in the result as
                // fontSize.
                fontSize = fontSize + 2;
                demoTv.setTextSize(fontSize);
            }
        });
        findViewById(R.id.reduceSizeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSize = fontSize - 2;
                demoTv.setTextSize(fontSize);
            }
        });

    }

    private void initDemoTv() {
        demoTv.setText(title);
        demoTv.setTextSize(entity.getFontSize());
        if (entity.isBold()) {
            demoTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            demoTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // The incoming colour must be a string Color.parseColor accepts, such as #RRGGBB.
        demoTv.setTextColor(Color.parseColor(entity.getFontColor()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // Routing home through onBackPressed means both ways out return the edited style.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // demoTv only ever shows the title set in initDemoTv, so this returns the incoming title
        // or the default one.
        title = demoTv.getText().toString().trim();
        StyleEntity entity = new StyleEntity(title, fontColor, fontSize, isBold);
        data.putExtra("entity", entity);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        fontColor = colors[i];
        demoTv.setTextColor(Color.parseColor(fontColor));
        // Writing the swatch into colorEt also triggers the watcher, which applies the same valid
        // colour again.
        colorEt.setText(fontColor);
        adapter.setIndex(i);
    }
}
