/*
 * Builds and posts the system notification for a push message, with the payload's title and body,
 * the app icon and a click intent. It adds an optional large icon from icon_data and, on newer
 * devices, an optional big picture from push_image_url. Remote pictures are downloaded once into
 * the app cache under a name derived from a SHA-1 hash of the URL, then decoded from that file.
 * Cached pictures older than an hour are removed on each HTTP open. Failures while loading the
 * picture are swallowed, so the notification still appears without it.
 */
package common.awssnspush.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DefaultPushMessageNotificationUtil extends DefaultPushMessageUtilBase {
    public DefaultPushMessageNotificationUtil(Context context) {
        super(context);
    }

    public void showNotification(Bundle data) {
        Intent intent = createClickIntent(data);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for matching intents
        // and replaces its extras, so a click opens the latest message's data.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String message = data.getString("body");
        CharSequence contentTitle = getTitle(data);
        String tickerText = ResourceUtil.getString(context, "push__message_received");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getIconResId(data))
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(contentTitle)
                .setContentText(message)
                .setContentIntent(contentIntent);
        applyBigPicture(data, builder);
        byte[] icon = getIconBytes(data, "icon_data");
        Bitmap bitmap = null;
        if (icon != null) {
            bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
        Notification notification;
        // Above API 10 the builder takes a large icon; older versions need the bitmap put straight
        // into the view with id icon inside the built content view.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            notification = builder.build();
        } else {
            notification = builder.build();
            if (bitmap != null) {
                int iconId = ResourceUtil.getIdentifier("id", "icon");
                if (iconId > 0) {
                    notification.contentView.setImageViewBitmap(iconId, bitmap);
                } else {
                    // With no such view, the bitmap is recycled at once to free its pixel memory.
                    bitmap.recycle();
                }
            }
        }
        // Because the id is fixed at 1000, each new message replaces the previous notification
        // instead of adding another.
        NotificationManagerCompat.from(context).notify(1000, notification);
    }

    /**
     * Accepts raw bytes or a Base64 string. Malformed Base64 makes decode throw
     * IllegalArgumentException, which is caught and leaves null; any other value type also gives
     * null.
     */
    private byte[] getIconBytes(Bundle data, String key) {
        byte[] iconBytes = null;
        Object value = data.get(key);
        if (value != null) {
            if (value instanceof byte[]) {
                iconBytes = (byte[])value;
            } else  if (value instanceof String) {
                try {
                    iconBytes = Base64.decode((String)value, Base64.DEFAULT);
                } catch (RuntimeException ex) {
                    // nop
                }
            }
        }
        return iconBytes;
    }

    /**
     * The payload is not consulted; the small icon is always the application's icon.
     */
    private int getIconResId(Bundle data) {
        return context.getApplicationInfo().icon;
    }

    private void applyBigPicture(Bundle data, NotificationCompat.Builder builder) {
        // BigPictureStyle is applied only from API 16 up; below that, the picture is not fetched
        // at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String pushImageUrl = data.getString("push_image_url");
            if (!TextUtils.isEmpty(pushImageUrl)) {
                Uri pushImageUri = Uri.parse(pushImageUrl);
                if (pushImageUri != null) {
                    Bitmap bitmap = null;
                    // Any exception from loading or decoding, including an unsupported scheme or a
                    // failed download, is swallowed, so the notification is still posted in its
                    // plain form.
                    try {
                        bitmap = loadBitmap(pushImageUri);
                        if (bitmap != null) {
                            String message = data.getString("body");
                            CharSequence title = getTitle(data);
                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                                    .setBigContentTitle(title)
                                    .setSummaryText(message));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the image bounds without allocating pixels. The
     * second reopens the stream, because the first pass consumed it, and decodes with a sample
     * size chosen from the width. For HTTP images, the second open reads the cached file rather
     * than downloading again.
     */
    private Bitmap loadBitmap(Uri imageUri) throws IOException {
        InputStream in = null;
        BitmapFactory.Options options;
        try {
            in = openInputStream(imageUri);
            if (in != null) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();
            } else {
                return null;
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }

        try {
            in = openInputStream(imageUri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = null;
            // The width limit is 450 dp converted to pixels, for example 900 px at density 2.0.
            final int maxWidth = Math.round(450 * context.getResources().getDisplayMetrics().density);
            if (options.outWidth > maxWidth) {
                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                // The integer division truncates before rounding. A 2000 px image against a 900 px
                // limit gives 2 and decodes about 1000 px wide, while a 1700 px image gives 1 and
                // decodes at full size.
                int scale = Math.round(options.outWidth / maxWidth);
                scaledOptions.inSampleSize = scale;
                bitmap =  BitmapFactory.decodeStream(in, null, scaledOptions);
            } else {
                bitmap = BitmapFactory.decodeStream(in);
            }
            return bitmap;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Content and android.resource URIs go through the content resolver, and http and https go
     * through the download cache. Any other scheme throws IOException, which applyBigPicture
     * swallows.
     */
    private InputStream openInputStream(Uri imageUri) throws IOException {
        InputStream in = null;
        String scheme = imageUri.getScheme();
        if ("android.resource".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme)) {
            in = context.getContentResolver().openInputStream(imageUri);
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            in = openHttpStream(imageUri);
        } else {
            throw new IOException("Unsupported scheme:" + scheme);
        }

        return in;
    }

    /**
     * Returns a stream over the cached file, downloading the file first if it is absent.
     */
    private InputStream openHttpStream(Uri imageUri) throws IOException {
        deleteOldCacheFiles();

        URL url = new URL(imageUri.toString());
        String filename = "Push-PictureImage-";
        try {
            filename += hashUri(imageUri);
        } catch (NoSuchAlgorithmException ex) {
        } catch (UnsupportedEncodingException ex) {
        }
        File cacheFile = new File(context.getCacheDir(), filename);
        if (!cacheFile.exists()) {
            InputStream input = null;
            OutputStream output = null;
            // Redirect following is a process-wide static setting, so the previous value is saved
            // here and restored in finally.
            boolean oldFollow = HttpURLConnection.getFollowRedirects();
            try {
                HttpURLConnection.setFollowRedirects(true);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setUseCaches(true);
                input = new BufferedInputStream(conn.getInputStream());

                // Checked after the input stream is opened; any code other than 200, including
                // other success codes, fails the download.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Request not succeeded. code=" + conn.getResponseCode());
                }

                output = new BufferedOutputStream(new FileOutputStream(cacheFile));
                byte[] data = new byte[1024];
                int count;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while((count = input.read(data, 0, data.length)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (IOException e) {
                // A download cut short leaves no cache file, so the next message fetches it again.
                cacheFile.delete();
                throw e;
            } finally {
                HttpURLConnection.setFollowRedirects(oldFollow);
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
        }

        return new FileInputStream(cacheFile);
    }

    /**
     * SHA-1 over the URL's UTF-8 bytes yields 20 bytes, which toHex turns into 40 uppercase hex
     * characters, giving one cache name per URL.
     */
    private String hashUri(Uri imageUri) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] uriString = imageUri.toString().getBytes("UTF-8");
        digest.update(uriString, 0, uriString.length);
        return toHex(digest.digest());
    }

    private String toHex(byte[] hash) {
        StringBuilder buf = new StringBuilder();
        for (byte b : hash) {
            // The unsigned shift and the 0x0F mask keep negative bytes in range: byte -1 (0xFF)
            // gives F then F, and byte 10 gives 0 then A.
            buf.append("0123456789ABCDEF".charAt((b >>> 4) & 0x0F));
            buf.append("0123456789ABCDEF".charAt(b & 0x0F));
        }
        return buf.toString();
    }

    private void deleteOldCacheFiles() {
        File cacheDir = context.getCacheDir();
        // One hour is 3,600,000 ms; only files with the cache prefix that were last modified
        // before that point are deleted.
        final long oldEnough = System.currentTimeMillis() - 1000 * 60 * 60;
        File[] oldFiles = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return (pathname.getName().startsWith("Push-PictureImage-")
                        && pathname.lastModified() < oldEnough);
            }
        });
        // listFiles returns null when the directory cannot be listed.
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                oldFile.delete();
            }
        }
    }
}
