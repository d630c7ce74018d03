package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;

import org.junit.Test;
import org.robolectric.Robolectric;


public class EditorEnterActivityTest extends EditorTestBase {

    @Test
    public void eachRowShowsItsNameAndItsOwnDescription() {
        EditorEnterActivity list = Robolectric.buildActivity(EditorEnterActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertEquals(16, rv.getAdapter().getItemCount());
        // Rows 13 and 14: the vertical and the horizontal flip, each with its own description.
        TextView[] vertical = row(rv, 13);
        assertEquals("视频垂直翻转", vertical[0].getText().toString());
        assertEquals("画面上下翻转", vertical[1].getText().toString());
        TextView[] horizontal = row(rv, 14);
        assertEquals("视频水平翻转", horizontal[0].getText().toString());
        assertEquals("画面左右翻转", horizontal[1].getText().toString());
    }

    private static TextView[] row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        idle();
        android.view.View item = rv.findViewHolderForAdapterPosition(pos).itemView;
        return new TextView[]{item.findViewById(R.id.nameTv), item.findViewById(R.id.sizeTv)};
    }

    @Test
    public void flipRowOpensRotateWithItsAction() {
        Intent intent = fromList(R.string.videorotatev);
        assertEquals(RotateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("videorotatev", intent.getStringExtra("action"));
        assertEquals(R.string.videorotatev, ((DemoInfo) intent.getSerializableExtra("info")).mHintId);
    }

    @Test
    public void pickedVideoOpensItsMediaInfo() throws Exception {
        File video = video("clip.mp4", "red", "blue", 2);
        EditorEnterActivity list = Robolectric.buildActivity(EditorEnterActivity.class).setup().get();
        pick(list, R.id.fab, video);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(video.getPath(), next.getStringExtra("filePath"));

        InfoActivity info = open(InfoActivity.class, next);
        assertEquals("分辨率:160x120", text(info, R.id.resolutionTv));
        assertEquals("时长:2.00秒", text(info, R.id.durationTv));
        assertEquals("帧率:10.0 fps", text(info, R.id.frameTv));
        assertEquals("视频编码:h264", text(info, R.id.vCodeTv));
        assertEquals("音频编码:aac\t通道数:1", text(info, R.id.aCodeTv));
        assertEquals("文件名称:clip.mp4", text(info, R.id.nameTv));
    }

    @Test
    public void infoOfAFileThatIsNoMediaSaysSo() throws Exception {
        File junk = tmp.newFile("notes.mp4");
        java.nio.file.Files.write(junk.toPath(), "not a video".getBytes());
        InfoActivity info = open(InfoActivity.class, new Intent().putExtra("filePath", junk.getPath()));
        assertEquals("获取信息失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("", text(info, R.id.resolutionTv));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
