package com.cyrovia.md5.util;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sets the cover picture shown for an mp4 (its "covr" box): the file is rewritten through the
 * FFmpeg runner with the picture as an attached picture, streams copied, any old cover dropped.
 */
public class CoverSaver {

    /** Replaces the video's cover with the JPEG bytes; throws when the file can't be rewritten. */
    public void writeCover(String videoPath, byte[] jpeg) throws IOException {
        File cover = TempFileUtils.createFile("jpg");
        File out = TempFileUtils.createFile("mp4");
        try {
            try (FileOutputStream os = new FileOutputStream(cover)) {
                os.write(jpeg);
            }
            int rs = FFmpeg.execute("-y -i \"" + videoPath + "\" -i \"" + cover + "\" -map 0:V -map 0:a? -map 1 -c copy"
                    + " -disposition:v:1 attached_pic \"" + out + "\"");
            if (rs != 0 || !FileUtils.copyFile(out, new File(videoPath))) {
                throw new IOException("cover not written: " + rs);
            }
        } finally {
            cover.delete();
            out.delete();
        }
    }
}
