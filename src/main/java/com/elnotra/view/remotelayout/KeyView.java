/*
 * Draws one rounded key as a frame of three stacked children that fill it: a ring used only for
 * the wave, an icon and a label. refresh rebuilds the background, colours and content from the
 * current key and style. It runs from the constructor and again after setKey and setStyle, so
 * those two may be called in either order. A shape key shows the icon with the label gone, and
 * every other key shows the label with the icon gone. startWaterWave and stopWaterWave touch only
 * the ring child.
 */
package com.elnotra.view.remotelayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.remote.entity.RemoteKey;

/**
 * One key of a remote layout: a rounded button in the key skin (white or black keys) showing the
 * key's label, or its shape for a custom key without a name. A key with nothing to send is shown
 * faded.
 * <p>
 * The water wave is a ring that keeps growing and fading behind the key; matching uses it to show
 * which key to test.
 */
public class KeyView extends FrameLayout {

    /**
     * Length of one grow-and-fade cycle of the wave, in milliseconds.
     */
    private static final int WAVE_MILLIS = 1000;

    /**
     * Null until setKey. A null key is drawn fully opaque.
     */
    private RemoteKey key;
    /**
     * Never null: setStyle turns null into the white skin.
     */
    private KeyStyle style = KeyStyle.white;

    private View waveView;
    private ImageView iconView;
    private TextView labelView;

    public KeyView(Context context) {
        this(context, null);
    }

    public KeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clipping is off so the wave ring, scaled up to 135%, can draw past the key's own bounds.
        setClipChildren(false);
        setClickable(true);

        // The ring is added first so it draws behind the icon and the label.
        waveView = new View(context);
        waveView.setVisibility(View.INVISIBLE);
        addView(waveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setMaxLines(2);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Drawn once without a key, so the view has a background and colours before setKey.
        refresh();
    }

    public void setKey(RemoteKey key) {
        this.key = key;
        refresh();
    }

    public RemoteKey getKey() {
        return key;
    }

    public void setStyle(KeyStyle style) {
        this.style = style == null ? KeyStyle.white : style;
        refresh();
    }

    /**
     * Draws the key again from its key and style.
     */
    protected void refresh() {
        boolean black = style == KeyStyle.black;
        // A new drawable on every call, so a change of style never alters a drawable that is
        // already shown.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp(12));
        background.setColor(black ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xF4, 0xF4, 0xF4));
        // The floor of 1 px keeps the border visible where 1 dp truncates to 0, for example at a
        // density of 0.75.
        background.setStroke(Math.max(1, dp(1)), black ? Color.rgb(0x11, 0x11, 0x11) : Color.rgb(0xC8, 0xC8, 0xC8));
        setBackground(background);

        labelView.setTextColor(black ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
        if (RemoteLayoutUtil.isShapeKey(key)) {
            iconView.setImageResource(RemoteLayoutUtil.getKeyIcon(key));
            iconView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
            labelView.setText(RemoteLayoutUtil.getKeyLabel(key));
            labelView.setVisibility(View.VISIBLE);
        }
        // Only a real key without a signal is faded to 40%.
        setAlpha(key == null || RemoteLayoutUtil.hasSignal(key) ? 1f : 0.4f);
    }

    /**
     * Starts the water wave around the key; it runs until stopWaterWave.
     */
    public void startWaterWave() {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.RECTANGLE);
        // The ring uses the same 12 dp corner radius as the key, so it grows out of the key's
        // outline.
        ring.setCornerRadius(dp(12));
        ring.setStroke(Math.max(2, dp(3)), Color.rgb(0x2E, 0x9B, 0xF0));
        waveView.setBackground(ring);
        waveView.setVisibility(View.VISIBLE);

        // The set's duration applies to both animations, so the ring scales from 100% to 135%
        // about its centre while fading from opaque to clear. Both repeat without end until
        // clearAnimation.
        AnimationSet wave = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1f, 1.35f, 1f, 1.35f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setRepeatCount(Animation.INFINITE);
        wave.addAnimation(scale);
        wave.addAnimation(alpha);
        wave.setDuration(WAVE_MILLIS);
        waveView.startAnimation(wave);
    }

    public void stopWaterWave() {
        // Clearing the animation ends the endless repeat, and hiding the ring keeps it from
        // staying drawn at its last frame.
        waveView.clearAnimation();
        waveView.setVisibility(View.INVISIBLE);
    }

    /**
     * The float result is truncated: 12 dp at a density of 1.5 gives 18 px, and 1 dp at a density
     * of 0.75 gives 0, which the stroke widths guard with Math.max.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
