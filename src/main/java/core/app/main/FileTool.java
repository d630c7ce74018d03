package core.app.main;

import android.os.Environment;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.util.Path;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.Date;

/**
 * Undoes the MD5 changes of Model's plans, from what Md5Presenter recorded: the mp4 header times
 * (plan 0), the position of the byte that was raised by one (plan 1), the length before zeros were
 * appended (plan 2).
 */
public class FileTool {

    /** Makes the folder that saved videos go to (Download/md5). */
    public void prepare() {
        new File(Environment.getExternalStorageDirectory(), "Download/md5").mkdirs();
    }

    /** Puts the mp4 header's creation and modification times back. */
    public static boolean revert(File file, Date creation, Date modification) {
        return writeTimes(file, creation, modification);
    }

    /** Lowers the byte at position by one. */
    public static boolean revert(File file, int position) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            if (position < 0 || position >= raf.length()) return false;
            raf.seek(position);
            byte b = raf.readByte();
            raf.seek(position);
            raf.write(b - 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Cuts the file back to length. */
    public static boolean revert(File file, long length) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            if (length <= 0 || length > raf.length()) return false;
            raf.setLength(length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** {creation, modification} of an mp4's movie header, or null for other files. */
    public static Date[] readTimes(File file) {
        if (!isMp4(file)) return null;
        try (IsoFile isoFile = new IsoFile(file.getAbsolutePath())) {
            MovieHeaderBox mhb = (MovieHeaderBox) Path.getPath(isoFile.getMovieBox(), "mvhd");
            return new Date[]{mhb.getCreationTime(), mhb.getModificationTime()};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Every position Model.modify2 may change in a file of this length (len/2 + len/r, r = 3..90). */
    public static long[] candidates(long length) {
        long[] positions = new long[88];
        for (int r = 3; r <= 90; r++) {
            positions[r - 3] = length / 2 + length / r;
        }
        return positions;
    }

    public static byte[] readBytes(File file, long[] positions) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[positions.length];
            for (int i = 0; i < positions.length; i++) {
                raf.seek(positions[i]);
                bytes[i] = raf.readByte();
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isMp4(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int size = in.readInt();
            return size != 1 && size <= 100 && in.readInt() == 0x66747970; // "ftyp"
        } catch (Exception e) {
            return false;
        }
    }

    /** Sets the movie header times and writes the moov box back in place, as Model.modify does. */
    private static boolean writeTimes(File file, Date creation, Date modification) {
        if (!isMp4(file)) return false;
        try {
            long offset = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (IsoFile isoFile = new IsoFile(file.getAbsolutePath())) {
                for (Box box : isoFile.getBoxes()) {
                    if ("moov".equals(box.getType())) break;
                    offset += box.getSize();
                }
                MovieBox movieBox = isoFile.getMovieBox();
                MovieHeaderBox mhb = (MovieHeaderBox) Path.getPath(movieBox, "mvhd");
                mhb.setCreationTime(creation);
                mhb.setModificationTime(modification);
                movieBox.getBox(Channels.newChannel(out));
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); FileChannel fc = raf.getChannel()) {
                fc.position(offset);
                fc.write(ByteBuffer.wrap(out.toByteArray()));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
