package com.cyrovia.md5.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.cyrovia.md5.app.parse.PicFilterListActivity;
import com.cyrovia.md5.app.parse.down.DownloadService;
import com.cyrovia.md5.app.parse.shortvideo.BatchRsActivity;
import com.cyrovia.md5.app.parse.shortvideo.BatchRsDyActivity;
import com.cyrovia.md5.app.parse.shortvideo.ParseShortVideoActivity;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.pellarex.baselib.util.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest extends ParseTestBase {

    private ParseShortVideoActivity open() {
        return Robolectric.buildActivity(ParseShortVideoActivity.class).setup().get();
    }

    private static List<?> results(FragmentActivity activity) {
        CustomFragmentDialog d = await(() -> (CustomFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("rs"));
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) d.getView().findViewById(R.id.rv_results)).getAdapter()).getData();
    }

    @Test
    public void shareTextGoesThroughTheWatermarkAndAlternativeApisAndTheMembersParseIsGated() {
        ParseShortVideoActivity activity = open();
        activity.linkInput.setText("1.23 复制打开抖音，看看【示例短视频】 https://v.douyin.com/abc/ 好看");
        activity.findViewById(R.id.md5).performClick();
        assertEquals(Arrays.asList("https://media.example/short/abc.mp4"), results(activity));
        ((CustomFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("rs")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.rs).performClick();
        assertEquals(Arrays.asList("https://media.example/short/abc.mp4"), results(activity));

        activity.findViewById(R.id.md5_no_watermark).performClick();
        dialogSaying("您还不是VIP会员");
        activity.findViewById(R.id.batch).performClick();
        assertEquals("为减少服务器压力，此功能只对VIP会员开放", ShadowToast.getTextOfLatestToast());

        setVip();
        activity.linkInput.setText("https://v.douyin.com/pic/");
        activity.findViewById(R.id.md5_no_watermark).performClick();
        Intent pics = nextStarted(activity);
        assertEquals(PicFilterListActivity.class.getName(), pics.getComponent().getClassName());
        assertEquals(2, pics.getStringArrayListExtra("list").size());
    }

    @Test
    public void batchParseListsTheWorksAndDownloadsThemAll() throws Exception {
        setVip();
        ParseShortVideoActivity activity = open();
        activity.batchInput.setText("https://v.douyin.com/user1/");
        activity.findViewById(R.id.batch).performClick();
        Intent grid = nextStarted(activity);
        assertEquals(BatchRsActivity.class.getName(), grid.getComponent().getClassName());
        BatchRsActivity batch = Robolectric.buildActivity(BatchRsActivity.class, grid).setup().get();
        assertEquals(25, batch.adapter.getItemCount());

        Field stack = ActivityStack.class.getDeclaredField("instance");
        stack.setAccessible(true);
        stack.set(null, null);
        ActivityStack.getInstance();
        Robolectric.buildActivity(HomeActivity.class).create();
        batch.onOptionsItemSelected(new RoboMenuItem(R.id.all_download));
        dialogSaying("要下载全部25个作品吗").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent start = await(() -> shadowOf(batch).getNextStartedService());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        String first = batch.items.get(0).getString("playAddr");
        File file = new File(DownloadPathUtils.getDownloadDir(), first.hashCode() + ".mp4");
        assertArrayEquals(served(first.replace("https://", "")), Files.readAllBytes(file.toPath()));
        assertEquals(25, new File(DownloadPathUtils.getDownloadDir()).list((d, n) -> n.endsWith(".mp4")).length);
    }

    @Test
    public void accountFeedIsReadPageByPage() {
        setVip();
        ParseShortVideoActivity activity = open();
        activity.batchInput.setText("https://v.douyin.com/user1/");
        activity.findViewById(R.id.batch_rs).performClick();
        Intent feed = nextStarted(activity);
        assertEquals("https://v.douyin.com/user1/", feed.getStringExtra("url"));
        BatchRsDyActivity dy = Robolectric.buildActivity(BatchRsDyActivity.class, feed).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("已全部加载完毕"));
        assertEquals(25, dy.adapter.getData().size());
        assertEquals(2, dy.page);
    }
}
