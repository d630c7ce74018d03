package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cyrovia.md5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Reverse, replace the sound, cut a video or an audio, split the tracks. */
public class TrackToolsTest extends EditorTestBase {

    @Test
    public void reversedVideoStartsWithItsLastPicture() throws Exception {
        File redThenBlue = make("rb.mp4", new String[]{"color=red:s=160x120:r=10:d=1", "color=blue:s=160x120:r=10:d=1"},
                "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0,format=yuv420p", "-c:v", "libx264");
        ReverseActivity a = open(ReverseActivity.class, fromList(R.string.demo_id_videoreverse));
        pick(a, R.id.selectBtn, redThenBlue);
        Intent result = assertResult(run(a, R.id.handleBtn));
        assertEquals(redThenBlue.getPath(), result.getStringExtra("srcVideo"));
        String rs = result.getStringExtra("rsVideo");
        assertTrue(isBlue(pixel(rs, 0, 80, 60)));
        assertTrue(isRed(pixel(rs, 1.8, 80, 60)));
    }

    @Test
    public void replacedAudioIsThePickedOne() throws Exception {
        File video = video("v.mp4", "red", "blue", 2);
        File tone = make("tone.mp3", new String[]{"sine=frequency=1000:d=2"}, "-c:a", "libmp3lame");
        ReplaceAudioActivity a = open(ReplaceAudioActivity.class, fromList(R.string.demo_id_avmerge));
        pick(a, R.id.selectVideo, video);
        pick(a, R.id.selectAudio, tone);
        String rs = assertResult(run(a, R.id.replaceAudioBtn)).getStringExtra("rsVideo");
        assertEquals("mp3", probe(rs, "a:0", "stream=codec_name"));
        assertEquals("h264", probe(rs, "v:0", "stream=codec_name"));
    }

    @Test
    public void cutVideoKeepsBeginToEnd() throws Exception {
        CutVideoActivity a = open(CutVideoActivity.class, fromList(R.string.demo_id_cutvideo));
        pick(a, R.id.selectBtn, video("v.mp4", "red", "blue", 4));
        assertEquals("4.0", ((EditText) a.findViewById(R.id.endEt)).getText().toString());
        ((EditText) a.findViewById(R.id.beginEt)).setText("");
        a.findViewById(R.id.handleBtn).performClick();
        assertEquals("请输入正确的开始和结束时间", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.beginEt)).setText("1");
        ((EditText) a.findViewById(R.id.endEt)).setText("3");
        String rs = assertResult(run(a, R.id.handleBtn)).getStringExtra("rsVideo");
        assertEquals(2.0, duration(rs), 0.25);
    }

    @Test
    public void cutAudioEndsAtTheAudiosEnd() throws Exception {
        File tone = make("tone.mp3", new String[]{"sine=frequency=1000:d=4"}, "-c:a", "libmp3lame");
        CutVideoActivity a = open(CutVideoActivity.class, fromList(R.string.demo_id_cutaudio));
        pick(a, R.id.selectBtn, tone);
        ((EditText) a.findViewById(R.id.beginEt)).setText("1");
        ((EditText) a.findViewById(R.id.endEt)).setText("10");
        Intent result = assertResult(run(a, R.id.handleBtn));
        assertEquals(tone.getPath(), result.getStringExtra("srcAudio"));
        assertEquals(3.0, Double.parseDouble(probe(result.getStringExtra("rsAudio"), "a:0", "format=duration")), 0.25);
    }

    @Test
    public void fileWithoutPictureCannotBeCut() throws Exception {
        File tone = make("tone.mp4", new String[]{"sine=frequency=1000:d=2"}, "-c:a", "aac");
        CutVideoActivity a = open(CutVideoActivity.class, fromList(R.string.demo_id_cutvideo));
        pick(a, R.id.selectBtn, tone);
        assertFalse(a.findViewById(R.id.handleBtn).isEnabled());
    }

    @Test
    public void splitGivesPictureAndSoundApart() throws Exception {
        AvSplitActivity a = open(AvSplitActivity.class, fromList(R.string.demo_id_avsplit));
        pick(a, R.id.selectBtn, video("v.mp4", "red", "blue", 2));
        Intent result = assertResult(run(a, R.id.handleBtn));
        String rsVideo = result.getStringExtra("rsVideo");
        String rsAudio = result.getStringExtra("rsAudio");
        assertEquals("h264", probe(rsVideo, "v:0", "stream=codec_name"));
        assertEquals("", probe(rsVideo, "a:0", "stream=codec_name"));
        assertEquals("aac", probe(rsAudio, "a:0", "stream=codec_name"));
        assertEquals("", probe(rsAudio, "v:0", "stream=codec_name"));
    }
}
