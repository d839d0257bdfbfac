/*
 * Draws a six-band graphic equalizer: mLevels holds one dB gain per band, setBand changes a gain
 * and requests a redraw, and getBand and findClosest let touch handling read gains and map a pixel
 * x to the nearest band. onLayout must run before drawing or hit-testing, since it records the
 * view size and builds the size-dependent gradients. onDraw models the overall curve with five
 * chained high-shelf biquads, evaluates their combined magnitude at 71 log-spaced frequencies and
 * plots it through projectX and projectY. It then adds grid lines, bars and labels. The gains
 * survive recreation through a Bundle in onSaveInstanceState and onRestoreInstanceState.
 */
package com.jalnoto.mobile.mp3.player.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.jalnoto.mobile.mp3.player.R;

/**
 * Basic graphic equalizer view
 */
public class EqualizerSurface extends SurfaceView {
    private final Paint mFrequencyResponseBg = new Paint();
    private final Paint mFrequencyResponseHighlight = new Paint();
    private final Paint mFrequencyResponseHighlight2 = new Paint();
    private final Paint mControlBar = new Paint();
    private final Paint mControlBarKnob = new Paint();
    private final Paint mControlBarText;
    private final Paint mGridLines = new Paint();
    private final Paint mWhite = new Paint();
    /**
     * The sampling rate is used both to design the shelves and to turn a frequency into an angle
     * on the unit circle. MIN_FREQ and MAX_FREQ bound the logarithmic x axis.
     */
    private static int SAMPLING_RATE = 44100;
    private static int MIN_FREQ = 10;
    private static int MAX_FREQ = 21000;

    /**
     * This is the visible gain range on the y axis. Levels outside it are plotted past the view's
     * edges.
     */
    public static int MIN_DB = -12;
    public static int MAX_DB = 12;

    /**
     * These are band gains in dB. Band i sits at 15.625·4^i Hz, which gives 15.625, 62.5, 250,
     * 1000, 4000 and 16000 Hz.
     */
    private float mLevels[] = new float[6];
    private int mHeight;
    private int mWidth;


    /**
     * The result is the index of the band whose bar x is closest to pixel x. On a tie the lower
     * index is kept. Before onLayout, mWidth is 0, so every bar sits at x 0 and the result is 0.
     */
    public int findClosest(final float x)
    {
        int index = 0;
        // This start value is larger than any pixel distance, so the first band always replaces
        // it.
        float lowDistance = 1000000000;
        for (int i = 0; i < mLevels.length; i++) {
            double freq = 15.625 * Math.pow(4, i);
            float levelX = projectX(freq) * mWidth;
            float distance = Math.abs(levelX - x);
            if (distance < lowDistance) {
                lowDistance = distance;
                index = i;
            }
        }
        return index;
    }

    /**
     * band must be 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
     */
    public float getBand(int band)
    {
        return mLevels[band];
    }
    
    /**
     * This raises value to the power 1/2.2, scales it to 0–255, divides by alpha to premultiply in
     * reverse, and clamps the result. For example, value 0.05 and alpha 0.5 give 255·0.256/0.5,
     * which rounds to 131.
     */
    private static int gamma(final float value, final float alpha) {
        return (int) Math.min(255, Math.max(0, Math.round(255 * Math.pow(value, 1 / 2.2) / alpha)));
    }

    private static int color(final float r, final float g, final float b, final float a) {
        // This packs ARGB into one int, with alpha round(255·a) in the top byte. For example, a =
        // 0.5 gives 128.
        return Math.round(255 * a) << 24 | gamma(r, a) << 16 | gamma(g, a) << 8 | gamma(b, a);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is drawn into a hardware layer, and buildLayer fills that layer straight away.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        buildLayer();
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // state must be the Bundle built by onSaveInstanceState, or the cast throws. The super
        // state is unwrapped from the "super" key.
        super.onRestoreInstanceState(((Bundle) state).getBundle("super"));
        mLevels = ((Bundle) state).getFloatArray("levels");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The superclass state is nested so that the restore step can hand it back unchanged.
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putFloatArray("levels", mLevels);
        return bundle;
    }

    public EqualizerSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SurfaceView skips onDraw by default, so this flag is needed for the curve to appear.
        setWillNotDraw(false);
        mWhite.setColor(getResources().getColor(R.color.white));
        mWhite.setStyle(Paint.Style.STROKE);
        mWhite.setTextSize(13);
        mWhite.setAntiAlias(true);

        mGridLines.setColor(getResources().getColor(android.R.color.holo_blue_light));
        mGridLines.setStyle(Paint.Style.STROKE);

        // paint for my texts
        mControlBarText = new Paint(mWhite);
        // This paint is copied from mWhite, so it keeps white, size 13 and anti-aliasing, and adds
        // centring and a shadow.
        mControlBarText.setTextAlign(Paint.Align.CENTER);
        mControlBarText.setShadowLayer(2.0f, 0.0f, 0.0f,
                0xff000000);

        // paint for the control bars
        mControlBar.setStyle(Paint.Style.STROKE);
        mControlBar.setColor(getResources().getColor(android.R.color.holo_blue_light));
        mControlBar.setAntiAlias(true);
        mControlBar.setStrokeCap(Paint.Cap.ROUND);
        mControlBar.setShadowLayer(2.0f, 0.0f, 0.0f,
                0xff000000);

        mControlBarKnob.setStyle(Paint.Style.FILL);
        mControlBarKnob.setColor(getResources().getColor(R.color.colorPrimary));
        mControlBarKnob.setAntiAlias(true);

        mFrequencyResponseBg.setStyle(Paint.Style.FILL);
        mFrequencyResponseBg.setAntiAlias(true);

        mFrequencyResponseHighlight.setStyle(Paint.Style.STROKE);
        mFrequencyResponseHighlight.setStrokeWidth(6);
        mFrequencyResponseHighlight.setColor(getResources().getColor(R.color.colorAccent));
        mFrequencyResponseHighlight.setAntiAlias(true);

        mFrequencyResponseHighlight2.setStyle(Paint.Style.STROKE);
        mFrequencyResponseHighlight2.setStrokeWidth(3);
        // The second highlight is a fixed translucent white drawn over the accent stroke.
        mFrequencyResponseHighlight2.setColor(0x40ffffff);
        mFrequencyResponseHighlight2.setAntiAlias(true);
    }

    private double lin2dB(double v) {
        // Zero would give negative infinity, so a floor of -99.9 dB is returned instead.
        if (v == 0)
            return -99.9;
        // This computes 20·log10(v). For example, v = 2 gives about +6.02 dB.
        return Math.log(v) / Math.log(10) * 20;
    }

    private float projectX(final double freq) {
        // This maps frequency to 0–1 on a log scale: 10 Hz gives 0, 21000 Hz gives 1, and 1000 Hz
        // gives ln(100)/ln(2100), about 0.602.
        return (float) ((Math.log(freq) - Math.log(MIN_FREQ)) / (Math.log(MAX_FREQ) - Math.log(MIN_FREQ)));
    }

    private float projectY(final double db) {
        // The axis is inverted so that +12 dB maps to 0 (top), 0 dB to 0.5 and -12 dB to 1
        // (bottom).
        return (float) (1 - (db - MIN_DB) / (MAX_DB - MIN_DB));
    }

    private double reverseProjectX(final float v) {
        // This is the inverse of projectX. For example, 0 gives 10 Hz and 1 gives 21000 Hz.
        return Math.exp(v * (Math.log(MAX_FREQ) - Math.log(MIN_FREQ)) + Math.log(MIN_FREQ));
    }

    public void setBand(int band, float value)
    {
        mLevels[band] = value;
        // postInvalidate is used so the redraw request also works from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = (right - left);
        mHeight = (bottom - top);

        // mWidth/7 is integer division and happens before the division by 6f. For example, 700 px
        // gives 100/6, about 16.7 px.
        float strokeWidth = mWidth / (mLevels.length + 1) / 6f;
        mControlBar.setStrokeWidth(strokeWidth);
        mControlBarKnob.setShadowLayer(strokeWidth * 0.5f, 0.0f, 0.0f,
                0xffffffff);

        // Both gradients span 0 to mHeight, so they are rebuilt whenever the layout changes.
        mFrequencyResponseBg.setShader(new LinearGradient(0, 0, 0, mHeight, new int[]{
                color(0.7f, 0.05f, 0.07f, 0.5f),
                color(0.05f, 0.07f, 0.09f, 0.9f),
                color(0.05f, 0.07f, 0.09f, 0.7f),
                color(0.09f, 0.07f, 0.05f, 0.9f)

        }, new float[]{0.0f, 0.25f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        mControlBar.setShader(new LinearGradient(0, 0, 0, mHeight, new int[]{
                0xffccffff,
                0x44ccffff,
        }, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRGB(0, 0, 0);

        // one high-shelf filter between each pair of neighbouring bands
        Biquad bq[] = new Biquad[]{
                new Biquad(),
                new Biquad(),
                new Biquad(),
                new Biquad(),
                new Biquad()
        };
        // This is band 0's level as a linear gain. For example, 6 dB gives about 1.995. It sets
        // the base level below the first shelf.
        final double a0 = Math.pow(10, mLevels[0] / 20);
        for (int i = 0; i < bq.length; i++)
        {
            double freq = 15.625 * Math.pow(4, i);
            // Each shelf gets the step in dB between neighbouring levels, with its corner at twice
            // the lower band's frequency. The steps add up, so mLevels[0] plus steps 0 to i equals
            // mLevels[i+1].
            bq[i].setHighShelf(freq * 2, SAMPLING_RATE, (mLevels[i + 1] - mLevels[i]), 1.0);
        }
        // sample the combined response at 71 points
        Path frequencyResponse = new Path();
        // There are 71 points evenly spaced on the normalized log axis, from i/70 = 0 to 1.
        for (int i = 0; i < 70 + 1; i++) {
            double freq = reverseProjectX(i / 70f);
            // This converts frequency to radians per sample. For example, 1000 Hz gives
            // 1000/44100·2π, about 0.1425.
            double w2 = freq / SAMPLING_RATE * Math.PI * 2;
            Complex hc = new Complex(Math.cos(w2), Math.sin(w2));
            Complex y = bq[0].evaluateTransfer(hc);
            Complex y2 = bq[1].evaluateTransfer(hc);
            Complex y3 = bq[2].evaluateTransfer(hc);
            Complex y4 = bq[3].evaluateTransfer(hc);
            Complex y5 = bq[4].evaluateTransfer(hc);
            // Multiplying the magnitudes gives the magnitude of the whole cascade, which is then
            // converted to dB for plotting.
            double db = lin2dB(a0 * y.rho() * y2.rho() * y3.rho() * y4.rho() * y5.rho());
            final float x = projectX(freq) * mWidth;
            final float yy = projectY(db) * mHeight;

            if (i == 0)
                frequencyResponse.moveTo(x, yy);
            else
                frequencyResponse.lineTo(x, yy);
        }

        Path freqShade = new Path();
        freqShade.addPath(frequencyResponse);
        // The copy is raised 4 px and closed along the bottom corners, so the gradient fills the
        // area under the curve.
        freqShade.offset(0, -4);
        freqShade.lineTo(mWidth, mHeight);
        freqShade.lineTo(0, mHeight);
        freqShade.close();
        canvas.drawPath(freqShade, mFrequencyResponseBg);
        // The curve is stroked twice: a 6 px accent line, then a 3 px translucent white line on
        // top.
        canvas.drawPath(frequencyResponse, mFrequencyResponseHighlight);
        canvas.drawPath(frequencyResponse, mFrequencyResponseHighlight2);
        canvas.drawRect(0, 0, mWidth - 1, mHeight - 1, mWhite);

        // logarithmic frequency grid lines
        for (int f = MIN_FREQ; f < MAX_FREQ; ) {
            // Lines fall at 10–90 in steps of 10, then 100–900, 1000–9000, then 10000 and 20000.
            // The next step reaches 30000, which ends the loop.
            float x = projectX(f) * mWidth;
            canvas.drawLine(x, 0, x, mHeight - 1, mGridLines);
            if (f < 100)
                f += 10;
            else if (f < 1000)
                f += 100;
            else if (f < 10000)
                f += 1000;
            else
                f += 10000;
        }
        // Lines run from -9 to +9 dB every 3 dB, leaving out the border values.
        for (int db = MIN_DB + 3; db <= MAX_DB - 3; db += 3) {
            float y = projectY(db) * mHeight;
            canvas.drawLine(0, y, mWidth - 1, y, mGridLines);
            canvas.drawText(String.format("%+d", db), 1, y - 1, mWhite);
        }

        for (int i = 0; i < mLevels.length; i++) {
            double freq = 15.625 * Math.pow(4, i);
            float x = projectX(freq) * mWidth;
            float y = projectY(mLevels[i]) * mHeight;
            canvas.drawLine(x, mHeight, x, y, mControlBar);
            // The knob radius follows the bar stroke width set in onLayout.
            canvas.drawCircle(x, y, 0.66f * mControlBar.getStrokeWidth(), mControlBarKnob);
            canvas.drawText(String.format("%+1.1f", mLevels[i]), x, mHeight - 2, mControlBarText);
            // Below 1000 Hz the label is whole hertz (15.625 gives "16"); at or above 1000 Hz it
            // is kHz (4000 gives "4k").
            canvas.drawText(String.format(freq < 1000 ? "%.0f" : "%.0fk", freq >= 1000 ? freq / 1000 : freq),
                            x, mWhite.getTextSize(), mControlBarText);
        }

    }
}
