// Stand-in for the phone's camera in front of a bike's QR code: the scan screen's open Camera
// (its field mCamera) gets a preview frame in NV21 of the camera's preview size, showing a QR code
// of the text (made with zxing) on white, through Robolectric's ShadowCamera.invokePreviewCallback.
package host;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ScanCamera {

    /** Shows a QR code of text to the camera of the screen (a scanning screen with a Camera in mCamera). */
    public static void show(Activity screen, String text) throws ReflectiveOperationException, WriterException {
        Field field = screen.getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);
        if (camera == null) {
            throw new IllegalStateException("the camera of " + screen.getClass().getSimpleName() + " is not open");
        }
        Shadows.shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), text));
    }

    /** An NV21 frame: the luminance plane holds the code (dark 16, light 235), chroma is neutral. */
    private static byte[] frame(Camera.Size size, String text) throws WriterException {
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 235);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    nv21[(top + y) * size.width + left + x] = 16;
                }
            }
        }
        return nv21;
    }
}
