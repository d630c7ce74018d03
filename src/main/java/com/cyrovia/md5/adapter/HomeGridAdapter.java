/*
 * Renders the home screen grid from a list of strings, where plain keys name a feature tile and
 * JSON text describes an advertisement image. The multi-type delegate sorts each string into one
 * of two layouts by its first character. convert then either looks the key up in a fixed chain of
 * cases to set icon, title and subtitle, or parses the JSON to load a translucent image with
 * Glide.
 */
package com.cyrovia.md5.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.cyrovia.md5.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.APP;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGridAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HomeGridAdapter(@Nullable List<String> data) {
        super(R.layout.item_home_grid, data);
        setMultiTypeDelegate(new MultiTypeDelegate<String>() {
            @Override
            public int getItemType(String s) {
                // A string counts as an ad only when it is non-empty and begins with "{". For
                // example "md5" gives type 0, while {"adImgUrl":...} gives type 1; null or empty
                // strings fall to type 0.
                if (!TextUtils.isEmpty(s) && s.startsWith("{")) {
                    return 1;
                }
                return 0;
            }
        });
        // Type 0 maps to the same tile layout given to super and type 1 to item_home_ad; these ids
        // must agree with the values returned by getItemType.
        MultiTypeDelegate<String> adapter = getMultiTypeDelegate();
        adapter.registerItemType(0, R.layout.item_home_grid);
        adapter.registerItemType(1, R.layout.item_home_ad);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        int type = helper.getItemViewType();
        if (type == 0) {
            ImageView iconIV = helper.getView(R.id.img);
            TextView titleTV = helper.getView(R.id.text);
            TextView contentTV = helper.getView(R.id.text2);
            // Each branch sets all three views together. Titles come from string resources for
            // some keys and literals for others, and icons come from either the drawable or the
            // mipmap folder, so a new tile must reference its icon in the folder it actually lives
            // in.
            if ("onekey".equals(item)) {
                iconIV.setImageResource(R.drawable.ic_home_onekey);
                titleTV.setText("一键处理");
                contentTV.setText("提高原创率");
            } else if ("shortvideo".equals(item)) {
                iconIV.setImageResource(R.drawable.ic_home_shortvideo);
                titleTV.setText("短视频解析");
                contentTV.setText("去抖音快手等水印");
            } else if ("editor".equals(item)) {
                iconIV.setImageResource(R.drawable.ic_home_editor);
                titleTV.setText("视频编辑");
                contentTV.setText("剪切、修改封面等");
            } else if ("watermark".equals(item)) {
                iconIV.setImageResource(R.drawable.ic_home_watermark);
                titleTV.setText("无水印工厂");
                contentTV.setText("看过即生成(无水印)");
            } else if ("md5".equals(item)) {
                iconIV.setImageResource(R.drawable.ic_home_md5);
                titleTV.setText("MD5");
                contentTV.setText("查看及修改md5");
            }else if ("parse".equals(item)) {
                iconIV.setImageResource(R.drawable.ic_home_parse);
                titleTV.setText(R.string.home_parse);
                contentTV.setText("提取视频、音乐、图片");
            }else if ("m3u8".equals(item)) {
                iconIV.setImageResource(R.mipmap.ic_home_m3u8);
                titleTV.setText(R.string.home_m3u8);
                contentTV.setText("直播|点播下载");
            }else if ("spider".equals(item)) {
                iconIV.setImageResource(R.mipmap.ic_home_spider);
                titleTV.setText(R.string.home_spider);
                contentTV.setText("爬取网站视频链接");
            }else if ("dlna".equals(item)) {
                iconIV.setImageResource(R.mipmap.ic_home_dlna);
                titleTV.setText("无线投屏");
                contentTV.setText("大屏电视在线观看");
            }else if ("onlineVideo".equals(item)) {
                iconIV.setImageResource(R.drawable.ic_home_video);
                titleTV.setText("影视观看下载");
                contentTV.setText("优酷爱奇艺等免费看");
            }else if ("record".equals(item)) {
                iconIV.setImageResource(R.drawable.ic_home_record);
                titleTV.setText(R.string.home_record);
                contentTV.setText("巧妙使用录屏");
            }else if ("xigua".equals(item)) {
                iconIV.setImageResource(R.mipmap.ic_home_xigua);
                titleTV.setText("西瓜视频下载");
                contentTV.setText("电影、电视剧无水印下载");
            }else if ("iqiyi".equals(item)) {
                iconIV.setImageResource(R.mipmap.ic_home_iqiyi);
                titleTV.setText("影视解析");
                contentTV.setText("高清无水印下载");
            }
        } else if (type == 1) {
            try {
                JSONObject jsonObject = new JSONObject(item);
                // Missing fields fall back to defaults: an empty URL, and an alpha of 142 on the 0
                // to 255 scale that setImageAlpha takes, which is about 56 percent opaque (142 /
                // 255 ≈ 0.56).
                String url = jsonObject.optString("adImgUrl", "");
                int alpha = jsonObject.optInt("alpha", 142);
                ImageView focusIV = helper.getView(R.id.focus);
                //设置透明
                focusIV.setImageAlpha(alpha);
                Glide.with(APP.context)
                        .load(url)
                        .into(focusIV);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
