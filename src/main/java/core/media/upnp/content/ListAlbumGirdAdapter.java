package core.media.upnp.content;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dlna.cast.manager.DlnaManager;
import com.dlna.cast.parser.ItemParser;
import com.dlna.cast.server.MediaServer;

import org.fourthline.cling.support.model.item.Item;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The media store's audio as UPnP items served to the TV, each under its media-store id. */
public class ListAlbumGirdAdapter {
    private final Context context;

    public ListAlbumGirdAdapter(Context context) {
        this.context = context;
    }

    public List<Item> getItems() throws IOException {
        List<Item> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                items.add(ItemParser.item(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)),
                        MediaServer.url(new File(path)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE)),
                        DlnaManager.time((int) (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)) / 1000)),
                        "audio/*"));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
