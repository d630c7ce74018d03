package lib.update.core.util;

import android.os.Handler;
import android.os.Looper;

/** Hands the update's messages to the dialog on the main thread. */
public class UpdateHandler extends Handler {

    public UpdateHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    /** At once on the main thread (so it stays ahead of what the caller posts next), else queued. */
    public void send(int what) {
        if (Looper.myLooper() == getLooper()) {
            dispatchMessage(obtainMessage(what));
        } else {
            sendEmptyMessage(what);
        }
    }
}
