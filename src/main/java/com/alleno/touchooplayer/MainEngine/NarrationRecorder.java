/*
 * Builds a full-screen view where the reader records their own narration, one text segment at a
 * time, from the recorder configuration held by AppContext. The constructor lays out a thumbnail,
 * the segment text, the record, play and stop buttons, segment navigation and an optional done
 * button, then shows segment 0. showSegment points outputPath at the segment's 3gp file and stops
 * any media. RecordClickListener and PlayClickListener set the recorder and player fields
 * directly, so they always work on the current segment's file. releaseMedia is the one teardown
 * path and also marks the stop button as selected, and selectButton keeps only one of the three
 * media buttons selected.
 */
package com.alleno.touchooplayer.MainEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alleno.touchooplayer.Components.FontFitTextView;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;
import com.alleno.touchooplayer.util.core.BookStore;
import com.alleno.touchooplayer.util.core.Direction;
import com.alleno.touchooplayer.util.core.EventKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * the narration recorder.
 * each segment can be recorded, played and stopped.
 * after stopping , the recording can be played.
 */
public final class NarrationRecorder extends PageLayout
{
    /**
     * Path of the current segment's recording file, rebuilt by showSegment; recording writes to it
     * and playback reads from it.
     */
    String outputPath;
    /**
     * Set by RecordClickListener and PlayClickListener only after releaseMedia has cleared both,
     * so at most one of recorder and player exists at a time; null when idle.
     */
    MediaRecorder recorder;
    MediaPlayer player;
    /**
     * Set by the click listeners when prepare fails, so releaseMedia skips stop and only resets
     * and releases; releaseMedia clears it again.
     */
    boolean playerFailed = false;
    boolean recorderFailed = false;
    /**
     * Recorder configuration from AppContext; keys read include Segments, BackgroundColor, the
     * frame strings, the button maps, imageType and, in RecordClickListener, ErrorMessage.
     */
    HashMap pageConfig;
    private FontFitTextView narrationText;
    Button recordButton;
    Button playButton;
    Button stopButton;
    private ImageView thumbnailView;
    /**
     * Raw list of segment maps, each read for AudioFile, Text and Thumbnail.
     */
    private ArrayList segments;

    /**
     * Index into segments of the segment on screen; the next and previous listeners move it by one
     * through showSegment.
     */
    int segmentIndex;
    private Button nextButton;
    private Button previousButton;


    public NarrationRecorder(Context context){
        super(context);
        ((AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
         pageConfig = AppContext.getInstance().getRecorderConfig();
         segments = (ArrayList) pageConfig.get("Segments");


        ///initial settings
        this.setMinimumHeight(AppContext.getInstance().getScreenHeight());
        this.setMinimumWidth(AppContext.getInstance().getScreenWidth());
        this.setLayoutParams(new PageLayoutParams(AppContext.getInstance().getScreenWidth(), AppContext.getInstance().getScreenHeight(),0,0));

        String backgroundColor = (String) pageConfig.get("BackgroundColor");
        // A missing or empty BackgroundColor falls back to this comma-separated colour string for
        // AppContext.parseColor.
        if (backgroundColor == null || backgroundColor.length() == 0)
            backgroundColor = "207,60,58,1";

        this.setBackgroundColor(AppContext.parseColor(backgroundColor));

        ///the thumbnail of the current segment
        thumbnailView = new ImageView(this.getContext());
        Rect thumbnailViewFrame =
                AppContext.parseRect((String) pageConfig.get("ScreenThumbnailFrame"));
        // The frame's position is used as given, while its width and height are scaled to the
        // screen.
        int x=thumbnailViewFrame.left;
        int y=thumbnailViewFrame.top;
        int w=(int) AppContext.getInstance().scaleWidth(thumbnailViewFrame.width());
        int h=(int) AppContext.getInstance().scaleHeight(thumbnailViewFrame.height());
        PageLayoutParams pageLayoutParams = new PageLayoutParams(w, h, x, y);
        thumbnailView.setLayoutParams(pageLayoutParams);
        addView(thumbnailView);

        ///prepare a text view for displaying the text of the current segment
        narrationText = new FontFitTextView(this.getContext());
        Rect textViewframe =
                AppContext.parseRect((String) pageConfig.get("NarrationText"));
        int textX=textViewframe.left;
        int textY=textViewframe.top;
        int textWidth=(int) AppContext.getInstance().scaleWidth(textViewframe.width());
        int textHeight=(int) AppContext.getInstance().scaleHeight(textViewframe.height());
        PageLayoutParams textLayoutParams = new PageLayoutParams(textWidth, textHeight,textX, textY);
        narrationText.setLayoutParams(textLayoutParams);
        narrationText.setTypeface(Typeface.DEFAULT_BOLD);
        narrationText.setTextSize(AppContext.getInstance().scaleTextSize(32.0F));
        narrationText.setTextColor(Color.WHITE);
        narrationText.setSingleLine(false);
        // Text aligns to the start edge of the book's reading direction: left for LTR, right
        // otherwise.
        narrationText.setGravity(AppContext.getInstance().getDirection() == Direction.LTR ? Gravity.LEFT : Gravity.RIGHT);
        addView(narrationText);


        //////buttons
        HashMap buttonsConfig = (HashMap) pageConfig.get("RecorderControls");

        // The done button is optional; when configured it is sized from its own image through
        // applyButtonLayout and posts the done notification when tapped.
        HashMap doneConfig=(HashMap)pageConfig.get("DoneButton");
        if(doneConfig!=null){

            Button doneButton = new Button(this.getContext());
            Bitmap doneImage=
                    BookStore.getInstance().getBitmap((String)doneConfig.get("Image"), "png");
            doneButton.setBackgroundDrawable(new BitmapDrawable(doneImage));
            applyButtonLayout(doneButton, doneConfig, doneImage);

            doneButton
                    .setOnClickListener(new RecorderDoneClickListener(NarrationRecorder.this));

            addView(doneButton);
        }

        // RecorderControls must supply Record, Play and Stop maps; each becomes a SegmentButton
        // that loads its image and sets its layout when drawn.
        recordButton = createButton((HashMap) buttonsConfig.get("Record"));
        recordButton.setOnClickListener(new RecordClickListener(NarrationRecorder.this));
        addView(recordButton);
        playButton = createButton((HashMap) buttonsConfig.get("Play"));
        playButton.setOnClickListener(new PlayClickListener(NarrationRecorder.this));
        addView(playButton);
        stopButton = createButton((HashMap) buttonsConfig.get("Stop"));
        stopButton.setOnClickListener(new StopClickListener(NarrationRecorder.this));
        addView(stopButton);

        ///next and previous
        nextButton = createButton((HashMap) pageConfig.get("NextSegmentButton"));
        nextButton.setOnClickListener(new NextSegmentClickListener(NarrationRecorder.this));
        addView(nextButton);

        previousButton = createButton((HashMap) pageConfig.get("PreviousSegmentButton"));
        previousButton.setOnClickListener(new PreviousSegmentClickListener(NarrationRecorder.this));
        addView(previousButton);

        // Must stay after all buttons exist: showSegment calls stopAll, which selects the stop
        // button and walks the record, play and stop buttons.
        showSegment(0);




    }//end of constructor


    /**
     * Buttons start unselected; SegmentButton picks the normal or selected image from that state
     * at draw time.
     */
    private Button createButton(HashMap config) {
        Button button = new SegmentButton(this, getContext(), config);
        button.setSelected(false);
        return button;
    }

    /**
     * Shows segment i and makes it current; an index outside 0..size-1 is ignored, so next on the
     * last segment or previous on the first does nothing.
     */
    void showSegment(int i){

        if (segments.size() <= i || i < 0) {
            return;
        }

        segmentIndex = i;
        HashMap<String, String> segment = (HashMap) segments.get(segmentIndex);


        // Recordings live under external storage, and the directory is created on each call before
        // the file name is appended; for example, AudioFile "p1" gives a path ending in
        // TC-XX_p1.3gp.
        outputPath=Environment.getExternalStorageDirectory().getAbsolutePath()
                +EventKeys.getRecordingsPath();

        (new File(outputPath)).mkdirs();
        outputPath += "TC-XX_" + segment.get("AudioFile") + ".3gp";
        String segmentText = segment.get("Text");

        segmentText= AppContext.formatText(segmentText);


        AppContext.prepareTextDisplay();
        narrationText.setText(AppContext.toDisplayText(segmentText));


        // Thumbnails default to jpg when imageType is absent.
        String imageType  = (String)pageConfig.get("imageType");
        if(imageType==null)imageType="jpg";

        Bitmap thumbnail=
                BookStore.getInstance().getBitmap(segment.get("Thumbnail"), imageType);
        this.thumbnailView.setBackgroundDrawable(new BitmapDrawable(thumbnail));


        // Switching segment ends any recording or playback, so neither spans two files.
        stopAll();
        // With 3 segments, index 2 hides next and index 0 hides previous; with a single segment
        // both are hidden.
        nextButton.setVisibility(segments.size() == segmentIndex + 1 ? View.GONE : View.VISIBLE);
        previousButton.setVisibility(segmentIndex == 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * Marks selectedButton as the active media button and clears the other two. It also stores the
     * recorded narration in BookSettings on every call, including the stop selection made by
     * showSegment.
     */
    void selectButton(View selectedButton) {
        BookSettings.getInstance().setValue("Narration", "TCRecordedNarration");
        for (Button button : new Button[] { recordButton, playButton, stopButton })
        {
            if (button != selectedButton && button.isSelected())
            {
                button.setSelected(false);
            }
        }
        selectedButton.setSelected(true);
    }


    /**
     * Sizes a button from its bitmap. The Frame string's third and fourth fields are replaced by
     * the bitmap's scaled width and height, the string is rebuilt and parsed, and only its left
     * and top are kept. For example, Frame "40,600,0,0" with a scaled size of 150 by 75 becomes
     * "40,600,150,75", placing the button at 40,600 with size 150 by 75. Frame needs at least four
     * comma-separated fields.
     */
    static  Button applyButtonLayout(Button button, HashMap buttonConfig, Bitmap bitmap) {
        String s=(String)buttonConfig.get("Frame");
        int w=(int) AppContext.getInstance().scaleWidth(bitmap.getWidth());
        int h=(int) AppContext.getInstance().scaleHeight( bitmap.getHeight());
        String[] parts= s.split(",");
        parts[2]=String.valueOf(w);
        parts[3]=String.valueOf(h);
        int len=parts.length;
        String newFrame=null;
        if(len != 0){
            StringBuilder builder=new StringBuilder();
            builder.append(parts[0]);
            for (int i = 1; i < len; i++)
            {
                String part = parts[i];
                builder.append(",").append(part);
            }
            newFrame= builder.toString();
        }
        Rect frame =
                AppContext.parseRect(newFrame);
        int x=frame.left;
        int y=frame.top;

        PageLayoutParams pageLayoutParams = new PageLayoutParams(w, h, x, y);
        button.setLayoutParams(pageLayoutParams);
        return button;
    }

    /**
     * Ends recording or playback; used on segment change, on playback completion, on recorder info
     * events and by the stop button.
     */
    final void stopAll() {
        releaseMedia();
    }

    /**
     * Releases whichever of recorder and player exists and shows the stop button as selected. stop
     * is called only when the object did not fail to prepare, and reset and release always follow.
     * The field and its failure flag are then cleared so the next click starts fresh.
     */
    public final void releaseMedia()
    {
        selectButton(stopButton);
        if (recorder != null)
        {
            if (!recorderFailed)
            {
                recorder.stop();
            }
            recorder.reset();
            recorder.release();
            recorder = null;
            recorderFailed = false;
        }
        if (player != null)
        {
            if (!playerFailed)
            {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
            playerFailed = false;
        }
    }


}//end of class
