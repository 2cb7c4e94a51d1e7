/*
 * Custom View that draws a horizontal track with a gradient-filled bar, a round marker at the
 * current position, elapsed seconds under the left end and a percentage under the right end.
 * onMeasure sizes the view, onSizeChanged computes the line geometry and builds the paints, and
 * onDraw renders from those points. Progress changes only through startAnimation. Its
 * ValueAnimator updates currentPercent, both labels and the marker x on each frame, then
 * invalidates. An optional ProgressBarListener hears start, end and cancel. start() runs from
 * empty to full, and setCurrentSize animates between the old and the new value.
 */
package com.welsatro.ccbike.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.welsatro.ccbike.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 水平方向的进度条
 */
public class HorizontalProgressBar extends View {
    /**
     * Width used for UNSPECIFIED specs, and for AT_MOST specs capped by the available size.
     */
    private final int widthMinDefault = 200;//View的最小宽度，用于处理wrap_content
    /**
     * Gradient stops on a 0..positionMax scale. setupPosotions divides each by positionMax and
     * reads one entry per colour, so this array needs at least as many entries as colors.
     */
    private final float[] positionLines = new float[]{0f,18.5f,24f,28f,35f};//横坐标连续的分割线值
    private final float positionMax = 50f;//横坐标最大值
    private Paint rimPaint = new Paint(), barPaint = new Paint(), littlePaint = new Paint(), titlePaint = new Paint();//画笔
    /**
     * dipToPx works in field initialisers because they run after super(context) has set the
     * context.
     */
    private int barWidth = dipToPx(5);
    private int littleRadius = dipToPx(5);
    private int textSizeTitle = dipToPx(15);
    private int paddingTitle = dipToPx(10);
    private int padding = dipToPx(5);
    private Point startPoint, stopPoint, leftTextPoint, rightTextPoint, currentPoint;
    private float currentPercent = 0;
    /**
     * Starting value for start(). Nothing in this class changes it from 0, so start() always
     * animates from empty.
     */
    private float startPercent=0;
    /**
     * Value the bar held before the latest setCurrentSize call, used as the start of that
     * animation.
     */
    private float lastPercent=0;
    /**
     * Time for a full 0-to-1 run. startAnimation scales it by the distance covered.
     */
    private int animationDuration=30000;//默认30*1000ms
    private String titleLeft = "0s";
    private String titleRight = "0%";
    private int length = 0;
    int colorRim = Color.parseColor("#DEDEDE");
    int colorLittle = Color.parseColor("#FFF5F5F5");
    int colorTitle = Color.parseColor("#FF000000");
    private int[] colors = new int[]{Color.parseColor("#5bb5eb"), Color.parseColor("#8bd07c"), Color.parseColor("#e8dd5f"), Color.parseColor("#e97e5a"), Color.parseColor("#ea4646")};
    /**
     * Filled by setupPosotions. Its length equals colors.length, because LinearGradient needs the
     * colour and position arrays to match.
     */
    private float[] positions = new float[colors.length];//barPaint渐变色的百分比区间
    private ValueAnimator progressAnimation;
    /**
     * One listener shared by every animation this view starts. It is read when each callback
     * fires.
     */
    private ProgressBarListener listener;

    public interface ProgressBarListener {
        void onFinish();

        void onStart();

        void onCancel();
    }

    public HorizontalProgressBar(Context context) {
        super(context);
        startPoint = new Point();
        stopPoint = new Point();
        leftTextPoint = new Point();
        rightTextPoint = new Point();
        currentPoint = new Point();
        setupPosotions();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        startPoint = new Point();
        stopPoint = new Point();
        leftTextPoint = new Point();
        rightTextPoint = new Point();
        currentPoint = new Point();
        setupPosotions();
        parseAttributes(context.obtainStyledAttributes(attrs,
                R.styleable.GHorizontalProgressBar));
    }

    private void parseAttributes(TypedArray a) {
        // littleRadius is always recomputed from barWidth, e.g. barWidth 10 px gives radius 10 px.
        barWidth = (int) a.getDimension(R.styleable.GHorizontalProgressBar_ghp_size_bar, barWidth);
        littleRadius = barWidth / 2 + 5;
        textSizeTitle = (int) a.getDimension(R.styleable.GHorizontalProgressBar_ghp_size_title, textSizeTitle);

        colorLittle = a.getColor(R.styleable.GHorizontalProgressBar_ghp_color_little, colorLittle);
        colorTitle = a.getColor(R.styleable.GHorizontalProgressBar_ghp_color_title, colorTitle);

        colorRim = a.getColor(R.styleable.GHorizontalProgressBar_ghp_color_rim, colorRim);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMin = widthMinDefault;
        // Minimum height is the title gap, plus a fixed 100 px, plus the title text size.
        int heightMin = paddingTitle + 100 + textSizeTitle;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        log("width=" + widthSize + "  height=" + heightSize);
        int width;
        int height;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // For wrap_content, 500 px available gives 200 px wide, and 150 px available gives
                // 150 px.
                width = Math.min(widthSize, widthMin);
                break;
            default:
                width = widthMin;
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(heightSize, heightMin);
                break;
            default:
                height = heightMin;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry must be set first because setupPaints builds the gradient from stopPoint.
        setupBounds(w, h);
        setupPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order matters: the full rim goes first, then the gradient bar over it up to the
        // marker, then the labels, and last the marker circle on top.
        canvas.drawLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, rimPaint);
        canvas.drawLine(startPoint.x, startPoint.y, currentPoint.x, currentPoint.y, barPaint);
        // The title paint is centre-aligned. So the left label is centred one text size right of
        // the left end, and the right label one text size left of the right end.
        canvas.drawText(titleLeft, (float) leftTextPoint.x + textSizeTitle, leftTextPoint.y, titlePaint);
        canvas.drawText(titleRight, (float) rightTextPoint.x-textSizeTitle, rightTextPoint.y, titlePaint);
        canvas.drawCircle(currentPoint.x, currentPoint.y, littleRadius, littlePaint);
    }

    private void setupBounds(int layoutWidth, int layoutHeight) {
        // Each side uses at least the 5 dp default padding, even when the view's own padding is
        // smaller.
        int paddingTop = Math.max(padding, getPaddingTop());
        int paddingBottom = Math.max(padding, getPaddingBottom());
        int paddingLeft = Math.max(padding, getPaddingLeft());
        int paddingRight = Math.max(padding, getPaddingRight());
        startPoint.x = paddingLeft;
        // The line's y is barWidth below the top padding. The labels sit a further paddingTitle
        // plus one text size lower.
        startPoint.y = paddingTop + (barWidth);
        // The marker is reset to the left end here, so after a resize the bar shows empty until
        // the next animation frame moves it.
        currentPoint.x = paddingLeft;
        currentPoint.y = paddingTop + (barWidth);
        stopPoint.x = layoutWidth - paddingRight;
        stopPoint.y = paddingTop + (barWidth);
        leftTextPoint.x = paddingLeft;
        leftTextPoint.y = paddingTop + (barWidth) + paddingTitle + textSizeTitle;
        rightTextPoint.x = layoutWidth - paddingRight;
        rightTextPoint.y = paddingTop + (barWidth) + paddingTitle + textSizeTitle;
        // Pixel span that maps progress from 0 to 1 onto the line.
        length = stopPoint.x - startPoint.x;
    }

    private void setupPaints() {
        rimPaint.setColor(colorRim);
        rimPaint.setStrokeCap(Paint.Cap.SQUARE);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setAntiAlias(true);
        rimPaint.setStrokeWidth(barWidth);
        // The gradient runs from x 0 to the right end of the line, so a stop at fraction p lands
        // at p of that span. CLAMP repeats the end colours beyond it.
        Shader shader = new LinearGradient(0, 0, stopPoint.x, stopPoint.y, colors, positions, Shader.TileMode.CLAMP);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setShader(shader);
        barPaint.setStrokeCap(Paint.Cap.SQUARE);
        littlePaint.setStyle(Paint.Style.FILL);
        littlePaint.setAntiAlias(true);
        littlePaint.setColor(colorLittle);
        titlePaint.setColor(colorTitle);
        titlePaint.setTextSize(textSizeTitle);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    private void setupPosotions() {
        // Locale.US keeps the decimal point as '.', which Float.parseFloat needs. Each stop is
        // rounded to one decimal: 18.5/50 = 0.37 becomes 0.4, 24/50 = 0.48 becomes 0.5, 28/50 =
        // 0.56 becomes 0.6, and 35/50 stays 0.7.
        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        for (int i = 0; i < positions.length; i++) {
            positions[i] = Float.parseFloat(df.format(positionLines[i] / positionMax));
        }
    }

    public void setAnimationDuration(int animationDuration) {
        // Negative values become 1 ms, and zero is kept.
        this.animationDuration = animationDuration<0?1:animationDuration;
    }

    public void addListener(ProgressBarListener listener){
        this.listener = listener;
    }

    public void removeListener(){
        this.listener =null;
    }

    public void start() {
        // Full run from startPercent to 1 that lasts the whole animationDuration, 30000 ms by
        // default.
        startAnimation(startPercent,1f);
    }

    public void start(int duration,ProgressBarListener listener) {
        // The duration is stored as given, without the negative check in setAnimationDuration, and
        // any earlier listener is replaced.
        this.animationDuration=duration;
        this.listener = listener;
        startAnimation(startPercent,1f);
    }

    public void stop(){
        if (progressAnimation!=null){
            // If the animation has started, cancel() reports onCancel and then onFinish to the
            // listener, because Animator fires onAnimationEnd after onAnimationCancel.
            progressAnimation.cancel();
            progressAnimation=null;
        }
    }

    public void setCurrentSize(float size) {
        // The update listener overwrites currentPercent on every frame, so a call made
        // mid-animation starts from the value currently shown.
        lastPercent =currentPercent;
        // The value is clamped into 0..1, so 1.3 animates to 1 and -0.2 animates to 0.
        if (size > 1) {
            size =1;
        } else if (size < 0) {
            size = 0;
        }
        this.currentPercent = size ;
        startAnimation(lastPercent,currentPercent);
    }

    private void startAnimation(float start,float end) {
        // Cancelling the previous animation fires its cancel and end callbacks on the current
        // listener before the new animation starts.
        if (progressAnimation!=null){
            progressAnimation.cancel();
        }
        progressAnimation = ValueAnimator.ofFloat(start, end);
        // The duration is proportional to the distance. Going from 0.2 to 0.5 at 30000 ms takes
        // 9000 ms, and equal start and end values give 0 ms.
        progressAnimation.setDuration((long) (animationDuration * Math.abs(end-start)));
        progressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentPercent = (float) valueAnimator.getAnimatedValue();
                // Elapsed seconds use integer division, so 2500 ms shows "2s". The percentage is
                // truncated, so 0.999 shows "99%".
                titleLeft = valueAnimator.getCurrentPlayTime() / 1000 + "s";
                titleRight = (int) (currentPercent * 100) + "%";
                // The marker x is interpolated along length. For example, 0.5 on a 300 px line
                // that starts at 10 puts the marker at 160.
                currentPoint.x = (int) (startPoint.x + length * currentPercent);
                invalidate();
            }
        });
        progressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        progressAnimation.start();
    }

    private int dipToPx(float dip) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    private void log(String str) {
        Log.i("HorizontalProgressBar", str);
    }
}
