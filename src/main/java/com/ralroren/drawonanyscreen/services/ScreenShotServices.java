/*
 * onStartCommand goes to the foreground, turns the consent Intent stored by setResultData into a
 * MediaProjection and mirrors the display into an ImageReader; the reader's first usable frame is
 * cropped into a Bitmap and handed to saveScreenShot. Every path, success or failure, ends in
 * finishCapture, whose finished flag makes the release and the ERROR broadcast happen at most once
 * and makes later frames do nothing. setResultData must run before the service starts, because
 * onStartCommand reads the stored Intent.
 */
package com.ralroren.drawonanyscreen.services;

// Takes one frame of the screen through MediaProjection, saves it as a PNG in "Draw on Screen" and
// opens Viewer on it; on failure it sends "ERROR" so FloatingViewService puts the panel back.

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.ralroren.drawonanyscreen.R;
import com.ralroren.drawonanyscreen.screen.Viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class ScreenShotServices extends Service {
    private static final int NOTIFICATION_ID = 908115;
    /**
     * Static, so it outlives the activity that sets it and is read by whichever service instance
     * starts next.
     */
    private static Intent resultData;
    static ImageReader imageReader;
    MediaProjection mediaProjection;
    VirtualDisplay virtualDisplay;
    boolean finished = false;

    /**
     * Keeps the screen-capture consent Capture got; it is read when the service starts.
     */
    public static void setResultData(Intent data) {
        resultData = data;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The mediaProjection type must be in the foreground before the projection is asked for.
        Notification notification = createNotification(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        try {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // Any exception or a null result counts as a failure.
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, resultData);
        } catch (Exception e) {
            e.printStackTrace();
            mediaProjection = null;
        }
        if (mediaProjection == null) {
            finishCapture(true);
            return START_NOT_STICKY;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Real metrics include the system bars, so the frame covers the whole display.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;

        try {
            // Room for two images; acquireLatestImage below takes the newest and drops any older
            // one.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Once finishCapture has run, later frames are ignored.
                    if (finished) {
                        return;
                    }
                    Bitmap bitmap;
                    Image image = null;
                    try {
                        image = reader.acquireLatestImage();
                        if (image == null) {
                            return;
                        }
                        // Rows may be wider than the screen; the padding is cropped off.
                        Image.Plane plane = image.getPlanes()[0];
                        ByteBuffer buffer = plane.getBuffer();
                        int pixelStride = plane.getPixelStride();
                        int rowPadding = plane.getRowStride() - pixelStride * width;
                        // E.g. width 1080, pixel stride 4 and row stride 4352 give 32 bytes of
                        // padding, so padded is 1088 pixels wide and the crop keeps the left 1080.
                        Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                        padded.copyPixelsFromBuffer(buffer);
                        bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishCapture(true);
                        return;
                    } finally {
                        if (image != null) {
                            // Closing returns the buffer to the reader, which holds at most two
                            // images.
                            image.close();
                        }
                    }
                    // Runs after the finally block, so the image is already closed while the PNG
                    // is written.
                    saveScreenShot(bitmap);
                }
            }, null);
            // A projection must have a callback before it captures; a stop before the frame is a failure.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    finishCapture(true);
                }
            }, null);
            // Auto-mirror shows the default display on this virtual display, whose surface is the
            // reader's.
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenShot", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            finishCapture(true);
        }
        // Not sticky, so the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Writes the frame under a new name, lets the media scanner see it and opens Viewer on it.
     */
    void saveScreenShot(Bitmap bitmap) {
        // Index 0 of getExternalMediaDirs is the app's media directory on primary shared storage.
        File folder = new File(getExternalMediaDirs()[0].getAbsolutePath() + File.separator + "Draw on Screen");
        folder.mkdirs();
        // The millisecond time makes each file name new.
        File file = new File(folder, "Drawing_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false return from compress is handled like an I/O error.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new Exception("PNG not written");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partly written file is removed before the failure is reported.
            file.delete();
            finishCapture(true);
            return;
        }
        // Scanning makes the new PNG visible to media apps such as galleries.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        Intent intent = new Intent(this, Viewer.class);
        intent.putExtra("path", file.getAbsolutePath());
        // Needed because the activity is started from a service rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // false means no ERROR broadcast, only the release and the stop.
        finishCapture(false);
    }

    /**
     * Releases the projection, display and reader once, sends "ERROR" on failure and stops.
     */
    void finishCapture(boolean failed) {
        if (finished) {
            return;
        }
        // Set before anything is released, so the onStop callback that mediaProjection.stop() can
        // trigger returns at the check above.
        finished = true;
        if (failed) {
            Intent intent = new Intent("ERROR");
            // Limited to this app's package, so only its own receivers get "ERROR".
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (imageReader != null) {
            // The listener is cleared first, so the reader stops calling back before it is closed.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        // true also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    private Notification createNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the notification silent; the id "screenshot" must match the one
            // given to the builder below.
            NotificationChannel notificationChannel = new NotificationChannel("screenshot", "Screenshot", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
        }
        return new NotificationCompat.Builder(context, "screenshot")
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Saving drawing")
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
    }
}
