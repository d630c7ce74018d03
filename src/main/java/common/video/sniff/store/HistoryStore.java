package common.video.sniff.store;

import android.content.Context;

import com.app.core.db.HistoryDao;

/** The browser's side of the history (save(title, url)): the same table XtHistoryActivity lists. */
public class HistoryStore extends HistoryDao {

    public HistoryStore(Context context) {
        super(context);
    }
}
