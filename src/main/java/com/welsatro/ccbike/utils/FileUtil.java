package com.welsatro.ccbike.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /** Longest side of a compressed photo, in pixels. */
    private static final int MAX_IMAGE_SIZE = 1280;

    /**
     * Root of the external storage without a trailing "/". Falls back to the temp dir.
     */
    public static String getSDCardPath() {
        String path = null;
        try {
            File dir = Environment.getExternalStorageDirectory();
            path = dir == null ? null : dir.getAbsolutePath();
        } catch (RuntimeException e) {
            path = null;
        }
        if (TextUtils.isEmpty(path)) {
            path = System.getProperty("java.io.tmpdir", "/tmp");
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Makes the directory (with parents) but not the file itself.
     */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name);
    }

    /**
     * Copies the stream into the file and closes both. A failure deletes the partial file and is
     * rethrown unchecked.
     */
    public static void save(InputStream in, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
            out.flush();
        } catch (IOException e) {
            closeQuietly(out);
            file.delete();
            throw new RuntimeException(e);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Decodes the photo scaled down (by powers of two) to about MAX_IMAGE_SIZE on its longest
     * side and writes it as a JPEG (quality 80) to a new temp file, whose path is returned.
     */
    public static String compressImage(String path) throws IOException {
        if (path == null || !new File(path).canRead()) {
            throw new FileNotFoundException("Cannot read image " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longest / (sample * 2) >= MAX_IMAGE_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + path);
        }
        File out = File.createTempFile("compress_", ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os)) {
                throw new IOException("Cannot compress image " + path);
            }
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    /**
     * Path of a new (not yet created) jpg in the app's external pictures dir, or in its files dir
     * when there is none; both are shared by the FileProvider. Null when no dir can be made.
     */
    public static String getCameraFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getFilesDir();
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file;
        long time = System.currentTimeMillis();
        do {
            file = new File(dir, "IMG_" + time++ + ".jpg");
        } while (file.exists());
        return file.getAbsolutePath();
    }

    /**
     * File path of a picked image. A file Uri gives its path; a content Uri gives its _data
     * column when that names a readable file, otherwise its stream is copied to a file in the
     * cache dir. Gives "" (never null) when nothing can be read.
     */
    public static String getPhotoPathByGallery(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index < 0 ? null : cursor.getString(index);
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // no _data column: fall back to copying the stream
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        File file = new File(context.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            out = new FileOutputStream(file);
            copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            file.delete();
            return "";
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * PNG bytes of the bitmap, which is recycled afterwards when asked. Null for a null bitmap.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
