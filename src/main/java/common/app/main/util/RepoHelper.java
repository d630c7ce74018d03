package common.app.main.util;

import android.util.Log;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.util.RetrofitSingleton;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * The licence server's data: git repositories of card-key and invite records (one file per key
 * or device under data/), cloned into the app's files and written back by push. The remote
 * addresses go through the app's network setting like every other request; here nothing serves
 * them, so a clone fails, nothing is pushed and every key is refused.
 */
public class RepoHelper {
    private static final String TAG = "RepoHelper";

    private final String remote;
    private final File dir;

    public RepoHelper(String remote, String name) {
        this.remote = remote;
        this.dir = new File(APP.context.getFilesDir(), "repo/" + name);
    }

    /** Keys of the current format. */
    public static RepoHelper getPrimaryRepo() {
        return new RepoHelper("https://git.example/md5/keys.git", "keys");
    }

    /** The agents' keys. */
    public static RepoHelper getSecondaryRepo() {
        return new RepoHelper("https://git.example/md5/agent-keys.git", "agent-keys");
    }

    /** Keys of the old format. */
    public static RepoHelper getTertiaryRepo() {
        return new RepoHelper("https://git.example/md5/old-keys.git", "old-keys");
    }

    /** Who invited whom. */
    public static RepoHelper getInviteRepo() {
        return new RepoHelper("https://git.example/md5/invites.git", "invites");
    }

    public String getDirectoryPath() {
        return dir.getPath();
    }

    /** A clone is in place. */
    public boolean isReady() {
        return new File(dir, ".git").isDirectory();
    }

    /** Clones the remote afresh; false (and nothing left behind) when it cannot be reached. */
    public boolean checkRemoteClone() {
        delete(dir);
        try (Git git = Git.cloneRepository().setURI(remoteUrl()).setDirectory(dir).call()) {
            return true;
        } catch (Exception e) {
            Log.w(TAG, "clone " + remote + ": " + e);
            delete(dir);
            return false;
        }
    }

    public boolean pull() {
        try (Git git = Git.open(dir)) {
            return git.pull().call().isSuccessful();
        } catch (Exception e) {
            Log.w(TAG, "pull: " + e);
            return false;
        }
    }

    public boolean fetch() {
        try (Git git = Git.open(dir)) {
            git.fetch().call();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "fetch: " + e);
            return false;
        }
    }

    /** Drops local changes that were not pushed. */
    public boolean reset() {
        try (Git git = Git.open(dir)) {
            git.reset().setMode(org.eclipse.jgit.api.ResetCommand.ResetType.HARD).setRef("origin/master").call();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "reset: " + e);
            return false;
        }
    }

    /** The history of the clone; empty without one. */
    public List<RevCommit> getCommits() {
        List<RevCommit> commits = new ArrayList<>();
        if (!isReady()) {
            return commits;
        }
        try (Git git = Git.open(dir)) {
            for (RevCommit c : git.log().call()) {
                commits.add(c);
            }
        } catch (Exception e) {
            Log.w(TAG, "log: " + e);
        }
        return commits;
    }

    public boolean addAndCommit(String path, String message) {
        try (Git git = Git.open(dir)) {
            git.add().addFilepattern(path).call();
            git.commit().setMessage(message).call();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "commit: " + e);
            return false;
        }
    }

    /** True only when the remote took every ref. */
    public boolean push() {
        try (Git git = Git.open(dir)) {
            for (PushResult result : git.push().call()) {
                for (RemoteRefUpdate update : result.getRemoteUpdates()) {
                    if (update.getStatus() != RemoteRefUpdate.Status.OK && update.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "push: " + e);
            return false;
        }
    }

    private String remoteUrl() {
        return RetrofitSingleton.redirect(HttpUrl.get(remote)).toString();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
