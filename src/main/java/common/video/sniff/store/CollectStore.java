package common.video.sniff.store;

import android.content.Context;

import com.app.core.db.CollectDao;

/** The browser's side of the favourites: the same table XtCollectActivity lists. */
public class CollectStore extends CollectDao {

    public CollectStore(Context context) {
        super(context);
    }

    public boolean isCollected(String url) {
        return contains(url);
    }

    public void add(String title, String url) {
        save(title, url);
    }

    public void remove(String url) {
        delete(url);
    }
}
