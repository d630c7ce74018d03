package common.app.main.module.vip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pellarex.baselib.util.ToastUtils;

import common.app.main.util.RepoHelper;
import common.lib.base.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Invites, kept in the licence server's invite repository: data/<device id> holds the line
 * "inviter:<code>;<time>" of the user who invited that device. Each invited user gives the
 * inviter INVITE_DAYS days of membership counted from the invite. What was read last is kept
 * for the screen; without a reachable repository nothing is read and nothing is submitted.
 */
public class InviteManager {
    public static final long INVITE_DAYS = 7;

    private static int inviteCount;
    private static long vipExpireTime;
    private static String inviterName = "";

    /** Reads the invite records off the main thread, then posts an InviteEvent. */
    public void init(Context context) {
        String myCode = DeviceUtils.getDeviceId(context);
        new Thread(() -> {
            RepoHelper repo = RepoHelper.getInviteRepo();
            if (sync(repo)) {
                read(repo, myCode);
            }
            EventBus.getDefault().post(new InviteEvent(inviteCount));
        }).start();
    }

    public String getInviterName() {
        return inviterName;
    }

    public boolean isVip() {
        return getVipExpireTime() > System.currentTimeMillis();
    }

    public long getVipExpireTime() {
        return vipExpireTime;
    }

    /** Records the inviter's code for this device; a user cannot invite himself. */
    public void submitInviter(Activity activity, String code) {
        String myCode = DeviceUtils.getDeviceId(activity);
        String inviter = code.trim();
        if (inviter.equals(myCode)) {
            ToastUtils.show("不能填写自己的邀请码");
            return;
        }
        new Thread(() -> {
            RepoHelper repo = RepoHelper.getInviteRepo();
            boolean done = false;
            if (sync(repo)) {
                try (PrintStream ps = new PrintStream(new File(dataDir(repo), myCode))) {
                    ps.println("inviter:" + inviter + ";" + System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                done = repo.addAndCommit("data/" + myCode, myCode) && repo.push();
            }
            if (done) {
                inviterName = inviter;
                ToastUtils.show("提交成功");
            } else {
                ToastUtils.show("提交失败，请稍后重试");
            }
        }).start();
    }

    private static boolean sync(RepoHelper repo) {
        if (!repo.isReady()) {
            return repo.checkRemoteClone();
        }
        return repo.pull();
    }

    private static File dataDir(RepoHelper repo) {
        File dir = new File(repo.getDirectoryPath(), "data");
        dir.mkdirs();
        return dir;
    }

    private static void read(RepoHelper repo, String myCode) {
        List<Long> times = new ArrayList<>();
        String myInviter = "";
        File[] files = dataDir(repo).listFiles();
        for (File f : files == null ? new File[0] : files) {
            try (Scanner scanner = new Scanner(f)) {
                String line = scanner.hasNextLine() ? scanner.nextLine() : "";
                if (!line.startsWith("inviter:") || !line.contains(";")) {
                    continue;
                }
                String inviter = line.substring(8, line.indexOf(';'));
                if (f.getName().equals(myCode)) {
                    myInviter = inviter;
                } else if (inviter.equals(myCode)) {
                    times.add(Long.parseLong(line.substring(line.indexOf(';') + 1).trim()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(times);
        long expire = 0;
        for (long time : times) {
            expire = Math.max(expire, time) + INVITE_DAYS * 24 * 60 * 60 * 1000L;
        }
        inviteCount = times.size();
        vipExpireTime = expire;
        if (!TextUtils.isEmpty(myInviter)) {
            inviterName = myInviter;
        }
    }
}
