package com.cyrovia.md5.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A media store for the tests (rows by URI), and waiting for work the screens do off the main thread. */
final class MediaTestSupport {
    private MediaTestSupport() {}

    public static class FakeMediaStore extends ContentProvider {
        static final Map<Uri, String[]> columns = new HashMap<>();
        static final Map<Uri, List<Object[]>> rows = new HashMap<>();

        static void install() {
            columns.clear();
            rows.clear();
            Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        }

        static void add(Uri uri, String[] cols, Object... values) {
            columns.put(uri, cols);
            rows.computeIfAbsent(uri, k -> new ArrayList<>()).add(values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = columns.getOrDefault(uri, new String[]{"_id", "_data"});
            MatrixCursor cursor = new MatrixCursor(cols);
            for (Object[] row : rows.getOrDefault(uri, new ArrayList<>())) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Runs the main looper (frames included) until cond holds; fails after 10 s. */
    static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** The row shown at position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
