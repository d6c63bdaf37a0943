package com.ralroren.drawonanyscreen.utils;

// The saved drawings: the PNG files ScreenShotServices writes into "Draw on Screen".

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {

    /**
     * The PNG files in the "Draw on Screen" folder under the first external media dir, in the
     * folder's own order; empty when the folder is missing.
     */
    public static ArrayList<File> getScreenShots(Context context) {
        ArrayList<File> screenShots = new ArrayList<>();
        File folder = new File(context.getExternalMediaDirs()[0].getAbsolutePath() + File.separator + "Draw on Screen");
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                    screenShots.add(file);
                }
            }
        }
        return screenShots;
    }
}
