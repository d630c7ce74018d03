package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordTextTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        Device.canCapture(RuntimeEnvironment.getApplication());
    }

    private static RecordAnimalActivity record(Intent intent) {
        RecordAnimalActivity screen = Robolectric.buildActivity(RecordAnimalActivity.class, intent).setup().get();
        Device.show(screen);
        Device.allow(screen);
        return screen;
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        T next = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        Device.frame();
        return next;
    }

    @Test
    public void linesWithTheirStylesAppearOneByOneWhileRecorded() throws Exception {
        EnterRecordActivity menu = Robolectric.buildActivity(EnterRecordActivity.class).setup().get();
        Device.frame();
        ((RecyclerView) menu.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        RecordAnimalSetActivity set = open(RecordAnimalSetActivity.class, menu);
        for (int i = 0; i < 7; i++) {
            ((EditText) set.findViewById(R.id.editText)).setText(" line " + i + " ");
            set.findViewById(R.id.addBtn).performClick();
        }
        Device.frame();

        // The first line's font: the third colour, 2 sp larger, bold.
        ((RecyclerView) set.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.setBtn).performClick();
        Intent fontIntent = shadowOf(set).peekNextStartedActivity();
        FontSetActivity font = open(FontSetActivity.class, set);
        ((RecyclerView) font.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        font.findViewById(R.id.addSizeBtn).performClick();
        font.findViewById(R.id.checkbox).performClick();
        font.onBackPressed();
        shadowOf(set).receiveResult(fontIntent, Activity.RESULT_OK, shadowOf(font).getResultIntent());

        // Lines to the right, 40 px from the edge.
        set.findViewById(R.id.styleBtn).performClick();
        StyleActivity style = open(StyleActivity.class, set);
        style.findViewById(R.id.rightRb).performClick();
        ((EditText) style.findViewById(R.id.valueEt)).setText("40");
        shadowOf(style).clickMenuItem(R.id.action_done);

        set.findViewById(R.id.goBtn).performClick();
        RecordAnimalActivity screen = record(shadowOf(set).getNextStartedActivity());
        Device.clickDialog(AlertDialog.BUTTON_POSITIVE);
        File output = Device.encode(RecordHelper.getInstance().getOutputFile());

        LinearLayout lines = screen.findViewById(R.id.textLl);
        Device.idle(200);
        assertEquals(1, lines.getChildCount());
        Device.idle(1400);
        assertEquals(2, lines.getChildCount());
        Device.idle(12000);
        assertEquals(7, lines.getChildCount());
        TextView first = (TextView) lines.getChildAt(0);
        assertEquals("line 0", first.getText().toString());
        assertEquals(Color.parseColor("#BE0000"), first.getCurrentTextColor());
        assertEquals(22f * screen.getResources().getDisplayMetrics().scaledDensity, first.getTextSize(), 0.01f);
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());
        assertEquals(Gravity.RIGHT, first.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(40, ((LinearLayout.LayoutParams) first.getLayoutParams()).rightMargin);
        // Six lines stay; the older ones have faded.
        assertEquals(0f, lines.getChildAt(1).getAlpha(), 0f);
        assertEquals(1f, lines.getChildAt(2).getAlpha(), 0f);
        assertEquals(output.getPath(), shadowOf(screen).getResultIntent().getStringExtra("videoFile"));
    }

    @Test
    public void byKeyTheVolumeKeyStartsAndShowsEachLineThenEnds() {
        RecordAnimalActivity screen = record(new Intent().putExtra("isAuto", false)
                .putExtra("list", new ArrayList<>(Arrays.asList(new StyleEntity("a"), new StyleEntity("b")))));
        LinearLayout lines = screen.findViewById(R.id.textLl);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        assertTrue(RecordHelper.getInstance().isRecording());
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        assertEquals(2, lines.getChildCount());
        // The third press ends it; the device wrote nothing, so the recording counts as failed.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        Device.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyTextIsNotAdded() {
        RecordAnimalSetActivity set = Robolectric.buildActivity(RecordAnimalSetActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.editText)).setText("   ");
        set.findViewById(R.id.addBtn).performClick();
        assertEquals(0, ((RecyclerView) set.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("添加内容不可为空", ShadowToast.getTextOfLatestToast());
    }
}
