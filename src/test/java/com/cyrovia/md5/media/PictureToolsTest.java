package com.cyrovia.md5.media;

import static com.cyrovia.md5.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.editpic.EditPicActivity;
import com.cyrovia.md5.ui.editpic.EditPicPresenter;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.zhihu.matisse.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The picture tools, opened as Dashboard's "editpic" opens them, on a 90x60 picture of red, green and blue bands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureToolsTest {
    private static final int[] BANDS = {Color.RED, Color.GREEN, Color.BLUE};
    private EditPicActivity screen;
    private File picture;

    @Before
    public void pickPicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 3; i++) {
            canvas.save();
            canvas.clipRect(i * 30, 0, i * 30 + 30, 60);
            canvas.drawColor(BANDS[i]);
            canvas.restore();
        }
        picture = new File(Environment.getExternalStorageDirectory(), "p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        screen = Robolectric.buildActivity(EditPicActivity.class, new Intent()).setup().get();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        Intent picked = new Intent().putStringArrayListExtra("extra_result_selection_path",
                new ArrayList<>(Collections.singletonList(picture.getPath())));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    private static File[] saved(String ext) {
        File[] files = new File(DownloadPathUtils.getDownloadDir()).listFiles((d, n) -> n.endsWith(ext));
        Arrays.sort(files);
        return files;
    }

    private DialogFragment dialog(String tag) {
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void showsThePicturesSizeAndSplitsItIntoThreeTiles() {
        assertTrue(((TextView) screen.findViewById(R.id.info_text)).getText().toString().endsWith("尺寸：90x60"));

        screen.findViewById(R.id.splite_grid_btn).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items, 1, 1); // "三"
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存3张"));

        File[] tiles = saved(".png");
        assertEquals(3, tiles.length);
        for (int i = 0; i < 3; i++) {
            Bitmap tile = BitmapFactory.decodeFile(tiles[i].getPath());
            assertEquals(30, tile.getWidth());
            assertEquals(60, tile.getHeight());
            assertEquals(BANDS[i], tile.getPixel(15, 30));
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(tiles[2].getPath()));
    }

    @Test
    public void alphaSavesAPngWithThatAlphaAndScansIt() {
        screen.findViewById(R.id.alpha_btn).performClick();
        DialogFragment alpha = dialog("alpha");
        ((SeekBar) alpha.getView().findViewById(R.id.seek_bar)).setProgress(50);
        alpha.getView().findViewById(R.id.convert_pic).performClick();
        waitUntil(() -> "转换完毕，相册中可查看".equals(ShadowToast.getTextOfLatestToast()));

        File out = saved(".png")[0];
        int pixel = BitmapFactory.decodeFile(out.getPath()).getPixel(75, 10);
        assertEquals(127, Color.alpha(pixel));
        assertEquals(255, Color.blue(pixel));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
    }

    @Test
    public void cropAsksTheSystemCropperWithTheRatioAndScansItsAnswer() throws Exception {
        screen.findViewById(R.id.crop_btn).performClick();
        DialogFragment sheet = dialog("crop");
        ((Switch) sheet.getView().findViewById(R.id.ratio_enabled)).setChecked(true);
        EditText width = sheet.getView().findViewById(R.id.width_input);
        width.setText("0");
        ((EditText) sheet.getView().findViewById(R.id.height_input)).setText("9");
        sheet.getView().findViewById(R.id.crop_confirm).performClick();
        assertEquals("宽高比不合法", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        width.setText("16");
        sheet.getView().findViewById(R.id.crop_confirm).performClick();
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://com.cyrovia.md5.fileprovider/external/p.png", crop.getData().toString());
        assertEquals(16, crop.getIntExtra("aspectX", 0));
        assertEquals(9, crop.getIntExtra("aspectY", 0));

        String answer = ((Uri) crop.getParcelableExtra("output")).getPath();
        new FileOutputStream(answer).close(); // the device's cropper writes its answer here
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("裁剪成功，相册中查看", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(answer));
    }

    @Test
    public void cropAfterACancelledPickOnlyClosesTheSheet() {
        screen = Robolectric.buildActivity(EditPicActivity.class, new Intent()).setup().get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.crop_btn).performClick();
        DialogFragment sheet = dialog("crop");
        sheet.getView().findViewById(R.id.crop_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertFalse(sheet.isAdded());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aTileCountThatCannotFillRowsIsRefused() {
        new EditPicPresenter().splitGrid(picture.getPath(), 3, 2);
    }
}
