/*
 * Shows a compact music control panel: it inflates a layout with play/pause, next and previous
 * buttons plus title and artist text, and paints a half-transparent black rounded rectangle behind
 * them. Button taps go out as MediaAction events on the default EventBus. TrackMetadata and
 * MusicPlaybackState events delivered on the main thread update the text and the play/pause icon.
 * The view registers with the bus once, during construction, and unregisters when it is detached
 * from its window.
 */
package com.zalvabex.slidingpanel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.zalvabex.musicservice.model.MediaAction;
import com.zalvabex.musicservice.model.MusicPlaybackState;
import com.zalvabex.musicservice.model.TrackMetadata;
import com.zalvabex.musicservice.model.VisibilityState;

import de.greenrobot.event.EventBus;

public class MusicView extends RelativeLayout implements View.OnClickListener {

    /**
     * Compares the clicked view by identity against the three buttons wired in findViews, and
     * posts the matching MediaAction constant on the default bus. A view that matches none of them
     * posts nothing.
     */
    @Override
    public void onClick(View v) {
        Log.e("MusicView", "selected: " + songNameView.isSelected());
        if (v == playPauseButton) {
            EventBus.getDefault().post(MediaAction.PLAY_PAUSE);
        }
        if (v == nextButton) {
            EventBus.getDefault().post(MediaAction.NEXT);
        }
        if (v == previousButton) {
            EventBus.getDefault().post(MediaAction.PREVIOUS);
        }
    }

    /**
     * A quarter of the sliding_layout_button_size dimension, used as both the x and y corner
     * radius of the background rectangle.
     */
    private float buttonRadius;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView songNameView;
    private TextView artistView;
    private Paint paint;
    /**
     * Rebuilt on each draw, so it stays null until the first onDraw.
     */
    RectF clipBounds;
    TrackMetadata currentSong;

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        buttonRadius = getResources().getDimension(R.dimen.sliding_layout_button_size) / 4;
        // A ViewGroup skips onDraw by default, so without this the rounded background would never
        // be painted. The inflate must come before findViews so the control ids exist.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.v_sliding_music_view, this);
        setupPaint();
        registerForBus();
        findViews();
    }

    private void findViews() {
        playPauseButton = findViewById(R.id.control_play_pause);
        previousButton = findViewById(R.id.control_previous_song);
        nextButton = findViewById(R.id.control_next_song);
        songNameView = findViewById(R.id.control_song_name);
        artistView = findViewById(R.id.control_song_artist);
        // A TextView runs a marquee only while it is selected, so the title is kept selected from
        // the start.
        songNameView.setSelected(true);

        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void registerForBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void setupPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        // Alpha 130 of 255 makes the black fill roughly half opaque.
        paint.setAlpha(130);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The bounds are taken on every draw, from the view's own size.
        updateClipBounds(canvas);

        // Children are drawn after onDraw, so the rectangle always sits behind the controls. A 300
        // by 120 pixel view gets a 300 by 120 rectangle with corners of buttonRadius.
        canvas.drawRoundRect(clipBounds, buttonRadius, buttonRadius, paint);
        super.onDraw(canvas);
    }

    private void updateClipBounds(Canvas canvas) {
        clipBounds = new RectF(0, 0, getWidth(), getHeight());

    }

    public void onEventMainThread(TrackMetadata trackMetadata) {
        this.currentSong = trackMetadata;
        songNameView.setText(trackMetadata.getTitle());
        artistView.setText(trackMetadata.getArtist());
    }

    /**
     * PLAYING shows the pause icon. PAUSED and STOPPED both end on the play icon, and any other
     * state leaves the icon unchanged.
     */
    public void onEventMainThread(MusicPlaybackState state) {
        switch (state) {
            case PLAYING:
                playPauseButton.setImageResource(R.drawable.ic_toolbar_pause);
                break;
            case PAUSED:
                playPauseButton.setImageResource(R.drawable.ic_toolbar_play);
            case STOPPED:
                playPauseButton.setImageResource(R.drawable.ic_toolbar_play);
                break;
        }
    }

    public void onEventMainThread(VisibilityState visibility) {
        visibility.ordinal();
    }

}
