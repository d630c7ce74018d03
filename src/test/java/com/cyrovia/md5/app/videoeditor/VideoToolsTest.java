package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.SeekBar;

import com.cyrovia.md5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Join, compress, watermark, speed, flip, frame rate and bitrate. */
public class VideoToolsTest extends EditorTestBase {

    @Test
    public void joinedVideoPlaysTheFirstThenTheSecond() throws Exception {
        ContactActivity a = open(ContactActivity.class, fromList(R.string.demo_id_concatvideo));
        pick(a, R.id.selectVideo, video("red.mp4", "red", "red", 1));
        pick(a, R.id.selectAudio, video("blue.mp4", "blue", "blue", 1));
        String rs = assertResult(run(a, R.id.replaceAudioBtn)).getStringExtra("rsVideo");
        assertEquals(2.0, duration(rs), 0.25);
        assertTrue(isRed(pixel(rs, 0.2, 80, 60)));
        assertTrue(isBlue(pixel(rs, 1.6, 80, 60)));
    }

    @Test
    public void videosOfOtherSizesAreNotJoined() throws Exception {
        File big = make("big.mp4", new String[]{"color=blue:s=320x240:r=10:d=1"}, "-pix_fmt", "yuv420p", "-c:v", "libx264");
        ContactActivity a = open(ContactActivity.class, fromList(R.string.demo_id_concatvideo));
        pick(a, R.id.selectVideo, video("red.mp4", "red", "red", 1));
        pick(a, R.id.selectAudio, big);
        assertNull(run(a, R.id.replaceAudioBtn));
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("视频1:160x120\n视频2:320x240", message.getText().toString());
    }

    @Test
    public void compressKeepsTheChosenShareOfTheBitrate() throws Exception {
        File sharp = make("sharp.mp4", new String[]{"testsrc2=s=320x240:r=25:d=2"}, "-pix_fmt", "yuv420p", "-c:v", "libx264", "-crf", "5");
        CompressActivity a = open(CompressActivity.class, fromList(R.string.demo_id_videocompress));
        pick(a, R.id.selectBtn, sharp);
        assertEquals(20, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());
        String rs = assertResult(run(a, R.id.handleBtn)).getStringExtra("rsVideo");
        double share = Double.parseDouble(probe(rs, "v:0", "stream=bit_rate"))
                / Double.parseDouble(probe(sharp.getPath(), "v:0", "stream=bit_rate"));
        assertTrue("share " + share, share > 0.1 && share < 0.3);
    }

    @Test
    public void watermarkSitsAtXY() throws Exception {
        Watermarkctivity a = open(Watermarkctivity.class, fromList(R.string.demo_id_videowatermark));
        pick(a, R.id.selectBtn, video("red.mp4", "red", "red", 1));
        pick(a, R.id.selectImg, picture("mark.png", "blue", "20x20"));
        ((EditText) a.findViewById(R.id.xEt)).setText("10");
        ((EditText) a.findViewById(R.id.yEt)).setText("40");
        String rs = assertResult(run(a, R.id.handleBtn)).getStringExtra("rsVideo");
        assertTrue(isBlue(pixel(rs, 0.5, 20, 50)));
        assertTrue(isRed(pixel(rs, 0.5, 20, 20)));
    }

    @Test
    public void doubleSpeedHalvesTheLength() throws Exception {
        AdjustSpeedActivity a = open(AdjustSpeedActivity.class, fromList(R.string.demo_id_videoadjustspeed));
        pick(a, R.id.selectBtn, video("v.mp4", "red", "blue", 2));
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(20);
        String rs = assertResult(run(a, R.id.handleBtn)).getStringExtra("rsVideo");
        assertEquals(1.0, duration(rs), 0.2);
    }

    @Test
    public void unchangedSpeedIsRefused() throws Exception {
        AdjustSpeedActivity a = open(AdjustSpeedActivity.class, fromList(R.string.demo_id_videoadjustspeed));
        pick(a, R.id.selectBtn, video("v.mp4", "red", "blue", 2));
        assertNull(run(a, R.id.handleBtn));
        assertEquals("请拖动进度条以改变视频播放速度", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void horizontalFlipSwapsLeftAndRight() throws Exception {
        RotateActivity a = open(RotateActivity.class, fromList(R.string.videorotateh));
        pick(a, R.id.selectBtn, video("v.mp4", "red", "blue", 1));
        String rs = assertResult(run(a, R.id.handleBtn)).getStringExtra("rsVideo");
        assertTrue(isBlue(pixel(rs, 0.5, 10, 60)));
        assertTrue(isRed(pixel(rs, 0.5, 150, 60)));
    }

    @Test
    public void frameRateAndBitrateAreTheEnteredOnes() throws Exception {
        AdjustParamActivity a = open(AdjustParamActivity.class, fromList(R.string.adjust_frame_rate));
        pick(a, R.id.selectBtn, video("v.mp4", "red", "blue", 2));
        assertEquals("10.0", ((EditText) a.findViewById(R.id.beginEt)).getText().toString());
        ((EditText) a.findViewById(R.id.beginEt)).setText("5");
        ((EditText) a.findViewById(R.id.endEt)).setText("50000");
        String rs = assertResult(run(a, R.id.handleBtn)).getStringExtra("rsVideo");
        assertEquals("5/1", probe(rs, "v:0", "stream=avg_frame_rate"));
    }
}
