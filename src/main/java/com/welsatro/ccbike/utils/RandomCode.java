/*
 * Produces captcha bitmaps from one lazily created shared instance that keeps a single Random and
 * the current code. createBitmap first replaces the code and then paints it, and getCode reads it
 * back. Both lock the instance, so getCode never runs in the middle of a redraw. The constructor
 * already draws a code, so getCode before the first createBitmap returns a code that no image has
 * shown.
 */
package com.welsatro.ccbike.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Image captcha. The single instance remembers the code of the bitmap it created last.
 */
public class RandomCode {
    // no 0/O, 1/I/l, which look alike
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static RandomCode instance;

    private final Random random = new Random();
    private String code;

    private RandomCode() {
        code = newCode();
    }

    public static synchronized RandomCode getInstance() {
        if (instance == null) {
            instance = new RandomCode();
        }
        return instance;
    }

    /**
     * Draws a new random code with noise lines; getCode returns it from now on.
     */
    public synchronized Bitmap createBitmap() {
        code = newCode();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // The width is split into LENGTH + 1 slots of 40 px. Character i starts at 20 + 40·i plus
        // 0 to 12 px of jitter, so the last one starts at 152 at most and a right-hand margin
        // stays free.
        int step = WIDTH / (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            // The baseline lies between 52 and 67 px (0.65·80 plus 0..15), leaving room above it
            // for the 48 px text.
            float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 5);
            canvas.drawText(String.valueOf(code.charAt(i)), step / 2 + i * step + random.nextInt(step / 3), y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public synchronized String getCode() {
        return code;
    }

    private String newCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private int randomColor() {
        // Each channel stays below 160, so every colour is darker than the EEEEEE background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
