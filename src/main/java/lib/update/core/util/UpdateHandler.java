package lib.update.core.util;

import android.os.Handler;
import android.os.Looper;

/** Hands the update's messages to the dialog on the main thread. */
public class UpdateHandler extends Handler {

    public UpdateHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public void send(int what) {
        sendEmptyMessage(what);
    }
}
