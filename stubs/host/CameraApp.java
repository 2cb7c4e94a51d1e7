// Stand-in for the phone's camera and gallery apps: a photo is a small solid picture, written to the
// Uri the app passes in MediaStore.EXTRA_OUTPUT (capture) or to a new file whose Uri is handed back
// (gallery pick).
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraApp {

    /** Answers ACTION_IMAGE_CAPTURE: writes the photo and returns the result code. */
    public static int capture(Context context, Intent request) throws IOException {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            photo(Color.rgb(70, 130, 180), out);
        }
        return Activity.RESULT_OK;
    }

    /** Answers ACTION_PICK / ACTION_GET_CONTENT for images: the chosen photo's Uri as result data. */
    public static Intent pick(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "gallery-" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo(Color.rgb(205, 133, 63), out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    private static void photo(int color, OutputStream out) {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
}
