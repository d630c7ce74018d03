package com.cyrovia.md5.vip;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points from reward videos (mine tab "watchVideo", the parse dialog's "观看广告"). */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoActivityTest extends VipTestSupport {

    @Test
    public void eachWatchedVideoAddsOnePoint() {
        RewardVideoActivity screen = open(RewardVideoActivity.class, new Intent());
        // The screen plays one video as it opens; the ad stand-in ends it as watched.
        assertEquals("当前积分：1", screen.pointsText.getText().toString());
        screen.findViewById(R.id.refreshGame).performClick();
        assertEquals("当前积分：2", screen.pointsText.getText().toString());
        assertEquals(2, APP.context.getSharedPreferences("award", Context.MODE_PRIVATE).getInt("jifen", 0));
    }
}
