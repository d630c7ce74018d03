/*
 * Picks video files, computes and shows their MD5, and changes that MD5 by rewriting bytes in the
 * file in place, one file or a whole folder at a time. It also loads a remote config page whose
 * first textarea holds JSON, which drives an update prompt and cached ad settings. Each slow step
 * runs in an AsyncTask: the work happens in doInBackground, and dialogs, toasts and callbacks run
 * afterwards on the UI thread. The SharedPreferences key "plan" chooses which of the three
 * in-place rewrite methods is used for a single file.
 */
package com.cyrovia.md5;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.util.Path;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.AlipayZeroSdk;
import com.cyrovia.md5.util.Cons;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.Utils;
import com.pellarex.baselib.util.SpUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds no fields, so every call works only from its arguments, preferences and static helpers,
 * and instances can be created freely.
 */
public class Model {

    /**
     * 显示文件选择器
     */
    public void showFileChooser(Activity activity) {
        //选择视频 Intent
        new AlertDialog.Builder(activity)
                .setTitle("选择视频")
                .setItems(new String[]{"方式一","方式二"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item in the two-entry list, so 0 is the
                        // first option and 1 is the second.
                        switch (which){
                            case 0:
                                Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                videoIntent.setType("video/*");
                                videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                try {
                                    // The chosen file comes back through the activity's
                                    // onActivityResult with request code 101, so that handler must
                                    // match this number.
                                    activity. startActivityForResult(Intent.createChooser(videoIntent, "选择视频文件"), 101);
                                } catch (ActivityNotFoundException e) {
                                    // Thrown when no installed app can handle ACTION_GET_CONTENT
                                    // for video.
                                    ToastUtils.show("请安装一个文件管理器");
                                }
                                break;
                            case 1:
                                // The second option hands the activity and request code 162 to the
                                // project's own selector.
                                FileUtils.selectVideo(activity,162);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Compares the config's version numbers with the installed version code and shows an upgrade
     * dialog when needed. It returns true only when maxV is newer.
     */
    private boolean showUpdateDialog(JSONObject jo, final Activity activity, boolean isShowHint) {
        int maxV=jo.optInt("maxV");
        int forceV=jo.optInt("forceV");
        String hint=jo.optString("hint");
        final String downUrl=jo.optString("downUrl");
        boolean hasUpdate=false;
        // optInt gives 0 for a missing key, so a config without maxV never reports an update.
        if(maxV>Utils.getVersionCode(APP.context)) {
            hasUpdate=true;
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downApk(downUrl, activity);
                }
            });
            // When forceV is also above the installed version, the dialog cannot be cancelled and
            // has no cancel button, leaving only the upgrade action.
            if(forceV>Utils.getVersionCode(APP.context)){
                builder.setCancelable(false);
                builder.setMessage(hint+"\n请升级，否则无法使用");
            } else {
                builder.setCancelable(true);
                builder.setNegativeButton("取消",null);
                builder.setMessage(hint);
            }
            Dialog dialog=builder.create();
            dialog.show();
        } else {
            // Only a manual check passes true here, so background checks stay silent when the app
            // is current.
            if(isShowHint) {
                ToastUtils.show("已是最新版本");
            }
        }
        return hasUpdate;
    }

    /**
     * Downloads the APK to the public Downloads folder as md5.apk while a progress dialog is
     * shown, then starts installation.
     */
    private void downApk(final String downUrl, final Activity activity) {
        new AsyncTask<Void,Void,File>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.showDialog(activity,"开始下载...");
            }

            @Override
            protected File doInBackground(Void... params) {
                String fileDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                // The download runs in doInBackground, off the UI thread.
                final File file= HttpUtil.downFile(downUrl,fileDir,"md5.apk");
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                ProgressDialogUtil.dismiss();
                // A null file means the download failed, so only a failure toast is shown.
                if(file!=null){
                    FileDownloader.install(activity,file);
                }else{
                    ToastUtils.showLong("下载失败");
                }
            }
        }.execute();
    }

    /**
     * 请求广告配置
     */
    public void reqConfig(final Activity activity) {
        // Fetches the config at startup, saves valid JSON under "config" in the "setting"
        // preferences, then refreshes the ad settings and runs a silent update check.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    SharedPreferences setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    String html = HttpUtil.get(Cons.config_url, true);
                    Element pre = Jsoup.parse(html);
                    // The config is the trimmed inner HTML of the first textarea in the fetched
                    // page; any other markup is ignored.
                    Elements datas = pre.getElementsByTag("textarea");
                    if (datas != null && datas.size() > 0) {
                        String content = datas.get(0).html().trim();
                        try {
                            // new JSONObject throws on text that is not JSON, and the empty catch
                            // swallows that, so only parseable content is saved.
                            if(!TextUtils.isEmpty(content) && new JSONObject(content)!=null){
                                setting.edit().putString("config",content).commit();
                            }
                        }catch (Exception e){
                        }
                        // Content is returned even when it failed to parse; onPostExecute then
                        // parses it again and only logs the JSONException.
                        return content;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String content) {
                super.onPostExecute(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        final JSONObject jo = new JSONObject(content);
                        updateAdView(jo, activity);
                        // false keeps the "already latest" toast from appearing during this
                        // automatic check.
                        showUpdateDialog(jo,activity,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }.execute();
    }

    /**
     * Copies adImgUrl and adLink from the config into the activity's own preferences.
     */
    @NonNull
    private void updateAdView(JSONObject jo, Activity activity) {
        if (activity != null) {
            String adImgUrl = jo.optString("adImgUrl", "");
            String adLink = jo.optString("adLink", "");
            String srcAdImgUrl = activity.getPreferences(Context.MODE_PRIVATE).getString("adImgUrl", "");
            String srcAdLink = activity.getPreferences(Context.MODE_PRIVATE).getString("adLink", "");
            // Saves only when the new image URL is non-empty and both the image URL and the link
            // differ from the stored values. For example, a new image with an unchanged link is
            // not saved.
            if (!TextUtils.isEmpty(adImgUrl) && !adImgUrl.equals(srcAdImgUrl) && !srcAdLink.equals(adLink)) {
                activity.getPreferences(Context.MODE_PRIVATE).edit().putString("adImgUrl", adImgUrl).commit();
                activity.getPreferences(Context.MODE_PRIVATE).edit().putString("adLink", adLink).commit();
            }
        }
    }

    /**
     * Runs the same fetch as reqConfig, but saves nothing and skips the ad step.
     */
    public void checkUpdate(final Activity activity, final boolean isShowDialog) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // isShowDialog controls the progress dialog here and is also passed to
                // showUpdateDialog as isShowHint, so a manual check also reports "already latest".
                if(isShowDialog){
                    ProgressDialogUtil.showDialog(activity,"玩命加载中...");
                }

            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    String html = HttpUtil.get(Cons.config_url, false);
                    Element pre = Jsoup.parse(html);
                    Elements datas = pre.getElementsByTag("textarea");
                    if (datas != null && datas.size() > 0) {
                        String content = datas.get(0).html().trim();
                        return content;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String content) {
                super.onPostExecute(content);
                // Dismissed unconditionally, including when no dialog was shown because
                // isShowDialog was false.
                ProgressDialogUtil.dismiss();
                if (!TextUtils.isEmpty(content)) {
                    try {
                        final JSONObject jo = new JSONObject(content);
                        showUpdateDialog(jo,activity,isShowDialog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }.execute();
    }

    /**
     * 获取视频md5
     */
    public void getMd5(final File vfile, final Activity activity) {
        // Hashes the file in the background and shows the result in a dialog, or a failure toast.
        new AsyncTask<Void, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                ProgressDialogUtil.showDialog(activity, "正在获取MD5...");
            }

            @Override
            protected String doInBackground(Void... params) {
                String md5 = FileUtils.getMD5(vfile);
                return md5;
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                ProgressDialogUtil.dismiss();
                // isEmpty covers both a null and an empty hash from FileUtils.getMD5.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(APP.context, "获取md5失败", Toast.LENGTH_LONG).show();
                } else {
                    showMd5Info(vfile, result, activity);
                }
            }
        }.execute();
    }

    /**
     * Shows the file name with its MD5. The negative button copies the hash to the clipboard under
     * the label "MD5".
     */
    private void showMd5Info(File vfile, final String result, final Activity activity) {
        final String name = vfile.getName();
        new AlertDialog.Builder(activity)
                .setTitle("结果")
                .setMessage("文件" +name + "的MD5值为\n" + result)
                .setPositiveButton("知道了",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("复制MD5", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ClipboardManager cm;
                        cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("MD5", result);
                        cm.setPrimaryClip(clipData);
                        Toast.makeText(APP.context, "MD5值已复制", Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }

    /**
     * 修改单个视频文件的md5
     */
    public void modifyMd5(final File vfile, final Activity activity) {
        // Rewrites one file's bytes so its MD5 changes. On success it offers to play the file,
        // show its new MD5, or open the donation link.
        new AsyncTask<Void, String, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The short-file check only chooses between a toast and the progress dialog;
                // doInBackground still runs afterwards.
                if (vfile.length() < 10) {
                    ToastUtils.show(APP.context, "文件不合法");
                } else {
                    ProgressDialogUtil.showDialog(activity, "正在修改MD5...");
                }
            }

            /**
             * 视频md5转换
             * @param params
             * @return 1 转换成功, 0 转换失败
             */
            @Override
            protected Integer doInBackground(Void... params) {
                int rs = 0;
                // The "plan" preference picks the method: 0 tries modify and falls back to
                // modify3, 1 uses modify2, and 2 uses modify3.
                int modifyPlan = (int) SpUtil.get("plan", 0);
                switch (modifyPlan) {
                    case 0:
                        if (modify(vfile)) {
                            rs = 1;
                        } else {
                            if (modify3(vfile)) {
                                rs = 1;
                            }
                        }
                        break;
                    case 1:
                        if (modify2(vfile)) {
                            rs = 1;
                        }
                        break;
                    case 2:
                        if (modify3(vfile)) {
                            rs = 1;
                        }
                        break;
                }
                // Any other plan value matches no case, so rs stays 0 and the failure toast is
                // shown.
                return rs;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                ProgressDialogUtil.dismiss();
                if (result == 1) {
                    new AlertDialog.Builder(activity)
                            .setTitle("恭喜")
                            .setMessage("成功修改文件的MD5值，已覆盖原文件，且可以正常播放")
                            .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The authority is the package name plus ".fileprovider",
                                        // so it must match the FileProvider declared for this app.
                                        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", vfile), "video/*");
                                        // Grants the player read access to the content URI, which
                                        // it would otherwise lack.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .setNeutralButton("查看MD5值", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getMd5(vfile, activity);
                                }
                            })
                            .setNegativeButton("打赏作者", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checks for the Alipay client first, because starting it
                                    // without the client installed cannot work.
                                    boolean isInstall=AlipayZeroSdk.hasInstalledAlipayClient(APP.context);
                                    if(isInstall){
                                        AlipayZeroSdk.startAlipayClient(activity,Cons.alipay_url);
                                    } else {
                                        ToastUtils.show(APP.context,"您还没有安装支付宝");
                                    }
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(APP.context, "转换失败", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    /**
     * 改法3：在尾部填充0（修改后可以播放）
     *
     * @param vfile
     * @return
     */
    public static boolean modify3(File vfile) {
        // Returns true once the padding is written. Any exception from opening or writing the file
        // is logged and leaves the result false.
        boolean rs = false;
        long len = vfile.length();
        try {
            RandomAccessFile raf = new RandomAccessFile(vfile, "rw");
            // Seeking to the current length makes the following writes append rather than
            // overwrite.
            raf.seek(len);
            // r runs from 1 to 10 based on the last digit of the clock in milliseconds. For
            // example, a time ending in 7 gives r = 8, which appends 32 zero bytes.
            int r = (int) (System.currentTimeMillis() % 10l) + 1;//1~10个int,4~40个0byte
            for (int i = 0; i < r * 4; i++) {
                raf.writeByte(0);
            }
            raf.close();
            rs = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return rs;
    }

    /**
     * 改法2：文件中后部某个字节+1（修改后可以播放）
     *
     * @param vfile
     * @return
     */
    public static boolean modify2(File vfile) {
        // Increments one byte somewhere between the middle of the file and about five sixths of
        // its length.
        boolean result = false;
        long len = vfile.length();
        try {
            RandomAccessFile raf = new RandomAccessFile(vfile, "rw");
            Random random = new Random();
            // nextInt(88) returns 0 to 87, so r ranges from 3 to 90.
            int r = random.nextInt(88) + 3;
            // For example, with len = 1000 and r = 4, modifyPos = 500 + 250 = 750. With r = 3 it
            // is 500 + 333 = 833.
            long modifyPos = len / 2l + len / r;
            raf.seek(modifyPos);
            byte b = raf.readByte();
            // Seeks back because readByte advanced the pointer one byte past modifyPos.
            raf.seek(modifyPos);
            // The cast wraps on overflow, so 127 becomes -128.
            byte[] c = {(byte) (b + 1)};
            raf.write(c);
            raf.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 改法1（修改后可以播放）
     * 更新moov中mvhd的创建/修改时间，并把moov原位写回文件
     *
     * @param vfile
     * @return
     */
    public static boolean modify(File vfile) {
        // Rewrites the MP4 movie box in place with the mvhd creation and modification times set to
        // now. It returns false, so the caller can fall back, when the header check fails or any
        // step throws.
        boolean result = false;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(vfile));
            // The stream is used only to read the first box's 32-bit size and type, which gate the
            // parse below.
            int size = dis.readInt();
            // In ISO BMFF a size of 1 means a 64-bit size follows. Such files, and first boxes
            // larger than 100 bytes, are skipped.
            if (size != 1 && size <= 100) {
                int type = dis.readInt();
                if (type == 1718909296) { //"ftyp" 原子头
                    IsoFile isoFile = new IsoFile(vfile.getAbsolutePath());
                    long currentOffset = 0;
                    // Sums the sizes of the top-level boxes before moov to get moov's byte offset.
                    // For example, ftyp 32 + free 8 + mdat 1000 puts moov at 1040.
                    for (Box box : isoFile.getBoxes()) {
                        if ("moov".equals(box.getType())) {
                            break;
                        }
                        currentOffset += box.getSize();
                    }
                    List<MovieBox> movieBoxs = isoFile.getBoxes(MovieBox.class);
                    // get(0) throws when the file has no moov. The outer catch turns that into a
                    // false result.
                    MovieBox movieBox = movieBoxs.get(0);
                    MovieHeaderBox mhb = ((MovieHeaderBox) Path.getPath(movieBox, "mvhd"));
                    Date date = new Date(System.currentTimeMillis());
                    mhb.setCreationTime(date);
                    mhb.setModificationTime(date);
                    BetterByteArrayOutputStream baos = new BetterByteArrayOutputStream();
                    // Serializes the whole updated moov, header included, into the in-memory
                    // buffer.
                    movieBox.getBox(Channels.newChannel(baos));
                    isoFile.close();
                    RandomAccessFile raf = new RandomAccessFile(vfile, "rw");
                    FileChannel fc = raf.getChannel();
                    fc.position(currentOffset);
                    // Writes baos.size() bytes starting at moov's old offset. This replaces the
                    // box exactly only when the reserialized moov keeps its original length.
                    fc.write(ByteBuffer.wrap(baos.getBuffer(), 0, baos.size()));
                    fc.close();
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dis != null)
                try {
                    dis.close();
                } catch (IOException e) {
                }
        }
        return result;
    }

    /**
     * Exposes the internal array so the serialized box can be wrapped without the copy that
     * toByteArray makes.
     */
    private static class BetterByteArrayOutputStream extends ByteArrayOutputStream {

        byte[] getBuffer() {
            // buf may be longer than the data written, which is why the caller limits the wrap to
            // size().
            return buf;
        }
    }

    /******************************** 批量修改 ********************************/

    public void batchModifyMd5(final String dir, final Activity activity) {
        // The folder is checked on the UI thread before any background work starts.
        final File fileDir = new File(dir);
        if (!fileDir.exists()) {
            Toast.makeText(APP.context, "文件夹不存在", Toast.LENGTH_LONG).show();
        } else if (fileDir.isFile()) {
            Toast.makeText(APP.context, "这不是一个文件夹", Toast.LENGTH_LONG).show();
        } else {
            new AsyncTask<Void, String, Integer>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogUtil.showDialog(activity, "正在批量修改MD5...");
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    File[] videoFiles = FileUtils.getVideoFiles(fileDir);
                    // Each video first tries modify and then falls back to modify3, regardless of
                    // the "plan" setting used for single files.
                    for (File videoFile : videoFiles) {
                        boolean rs = modify(videoFile);
                        if (!rs) {
                            rs = modify3(videoFile);
                        }
                        if (!rs) {
                            String path = videoFile.getPath();
                            // publishProgress sends the path of each failed file to
                            // onProgressUpdate on the UI thread, one toast per failure.
                            publishProgress(path);
                        }
                    }
                    // Always returns 1, so the completion toast appears even when some files
                    // failed.
                    return 1;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    super.onProgressUpdate(values);
                    ToastUtils.show(values[0] + " 修改失败");
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    ProgressDialogUtil.dismiss();
                    ToastUtils.show("转换完毕,已覆盖原文件");
                }

            }.execute();
        }
    }


    /**
     * Counts the videos in the folder and asks for confirmation before batch-modifying them.
     */
    public void showListVideoInfo( final String selectedFolder, final Activity activity) {

        final File dir = new File(selectedFolder);
        File[] videos = FileUtils.getVideoFiles(dir);
        // A null or empty list shows a toast and opens no dialog.
        if (videos == null || videos.length == 0) {
            Toast.makeText(APP.context, "没有找到视频文件", Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("文件夹" + dir.getName() + "有" + videos.length + "个视频文件，是否批量修改")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // batchModifyMd5 receives the folder path and lists the videos again
                            // itself, so the count shown can differ if the folder changes in
                            // between.
                            batchModifyMd5(selectedFolder, activity);
                        }
                    })
                    .setNegativeButton("取消",null)
                    .show();
        }
    }


}
