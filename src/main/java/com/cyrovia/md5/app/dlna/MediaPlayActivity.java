package com.cyrovia.md5.app.dlna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dlna.cast.bean.CastInfo;
import com.dlna.cast.manager.DlnaManager;

/** The remote-control screen for what is being cast: shows its title and link. */
public class MediaPlayActivity extends AppCompatActivity {

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, MediaPlayActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        CastInfo castInfo = DlnaManager.getInstance().getCastInfo();
        if (castInfo != null) {
            info.setText(castInfo.title + "\n" + castInfo.url);
        }
        setContentView(info);
    }
}
