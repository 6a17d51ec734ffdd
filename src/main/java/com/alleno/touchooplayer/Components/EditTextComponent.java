/*
 * Shows a positioned, styled block of text and, when the editable property is true, turns a tap on
 * it into an edit session. showComponent lays the view out from the property map, resolves an
 * optional named style and asset font, restores text saved under the component's name, and builds
 * the TextView once. EditTextClickListener creates the editor, closeEditor removes it, and
 * EditorActionListener writes the result back into text and textView; editText is non-null only
 * while that editor is open.
 */
package com.alleno.touchooplayer.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.MainEngine.PageLayoutParams;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class EditTextComponent extends BaseComponent {
    /**
     * Static and shared by every instance; the click listener reads these to size the editor
     * overlay and padding, and padding also serves as the editor's text size.
     */
    public static int minWidth =   200;
    public static int minHeight =  40;
    public static int maxWidth =   600;
    public static int maxHeight =  40;
    public static int padding = 24;
    //text string for default text
    String text;
    private String name;
    EditText editText = null;
    RoundedBackgroundView overlay;
    private String backgroundColor;
    private String fontColor;
    private Float fontSize;
    private Boolean editable;
    private int textAlignment;
    TextView textView = null;
    Typeface typeface = Typeface.create((String) null, Typeface.NORMAL);
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Null when no style matches the style property; applyStyle then sets no colors or size.
     */
    private HashMap style;
    public EditTextComponent(Context context, HashMap properties) {
        super(context, properties);
    }

    /**
     * Styling shared by the display TextView and the editor field. Colors and the scaled font size
     * apply only when a style was found, and single-line mode follows editable, so editable must
     * be set before the first call.
     */
    final void applyStyle(TextView pageText,
                                    FrameLayout.LayoutParams layoutParams, int gravity, CharSequence displayedText) {
        pageText.setCursorVisible(true);
        pageText.setSingleLine(editable);
        pageText.setLayoutParams(layoutParams);
        pageText.setGravity(gravity);
        if (style != null) {
            pageText.setBackgroundColor(AppContext.parseColor(backgroundColor));        //set style here when created
            pageText.setTextColor(AppContext.parseColor(fontColor));
            pageText.setTextSize(AppContext.getInstance().scaleTextSize(fontSize));
        }
        pageText.setTypeface(typeface);
        pageText.setText(displayedText);
    }

    /**
     * Returns true only when an attached editor was removed; the click listener uses this to
     * choose between closing and opening. The keyboard is hidden first because a detached view has
     * no window token.
     */
    final boolean closeEditor() {
        InputMethodManager imm;
        boolean changed=false;
        if (editText!=null && editText.getParent() != null) {
            imm = (InputMethodManager) this.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            this.getRootView().requestFocus();
            ViewGroup parent = (ViewGroup)editText.getParent();
            parent.removeView(editText);
            editText = null;
            parent = (ViewGroup)overlay.getParent();
            parent.removeView(overlay);
            changed=true;
        }
        return changed;

    }

    @Override
    public final void showComponent(HashMap parameters) {
        super.showComponent(parameters);

        // Layout, style and text are rebuilt on each show, but only while no editor is open, so an
        // edit in progress is not overwritten.
        if (editText == null) {

            String styleName;

            int posx, posy, width, height, gravity = Gravity.TOP;

            posx =          ((NumericValue) getProperties().get("posX")).asInteger();
            posy =          ((NumericValue) getProperties().get("posY")).asInteger();
            width=          ((NumericValue) getProperties().get("width")).asInteger();
            width = (int) AppContext.getInstance().scaleWidth(width);
            height =        ((NumericValue) getProperties().get("height")).asInteger();
            height = (int) AppContext.getInstance().scaleHeight(height);
            ViewGroup.LayoutParams params;
            params = new PageLayoutParams(width, height, posx, posy);
            this.setLayoutParams(params);
            styleName = (String) getProperties().get("style");

            style =  AppContext.getInstance().getStyle(styleName);
            if (style != null) {
                backgroundColor =   (String) style.get("BackgroundColor");
                fontColor=          (String) style.get("FontColor");
                // A found style must carry Size and TextAlignment, since both are dereferenced
                // without a null check.
                fontSize=           ((NumericValue) style.get("Size")).asFloat();
                textAlignment=      ((NumericValue) style.get("TextAlignment")).asInteger();
                Object fontName = style.get("FontName");
                if (fontName !=null)
                {
                    Boolean haveFont=false;
                    try {
                        // A font is used only if fonts/<FontName>.ttf is among the assets;
                        // otherwise, or if listing fails, the default typeface stays.
                        List<String> assetItems= Arrays.asList(this.getResources().getAssets().list("fonts"));
                        haveFont=(assetItems.contains(fontName + ".ttf"));
                    } catch (IOException e) {
                        // assets could not be listed; keep the default typeface
                    }
                    if (haveFont)
                        typeface=Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                }


            }


            //does this have EditText functionality?
            editable = (Boolean) getProperties().get("editable");
            if (editable == null)
                editable = false;

            this.name = (String) getProperties().get("name");
            String savedText = null;
            // Without a name there is no saved text, so the text property is always shown.
            if (name != null)
                savedText = BookSettings.getInstance().getValue("savedText", name);

            if (savedText == null || savedText.length() ==0)   // fall back to the default text when nothing was saved
                savedText = (String) getProperties().get("text");

            AppContext.getInstance().updateLocale();

            //setup the initial text with logic.
            text = AppContext.resolveText(savedText);
            text = AppContext.formatText(text);

            final boolean isRtl = AppContext.getInstance().isRightToLeft();
            // right-to-left text keeps the top gravity only
            if (!isRtl) {
                // Without a style textAlignment stays 0, giving TOP | LEFT for left-to-right text.
                if(textAlignment==0) {
                    gravity = Gravity.TOP | Gravity.LEFT;
                }else if (textAlignment==2) {
                    gravity = Gravity.TOP | Gravity.RIGHT;
                }
            }
            // Applies in both directions, e.g. alignment 1 with right-to-left text yields TOP |
            // CENTER_HORIZONTAL.
            if (textAlignment==1) {
            	gravity = gravity | Gravity.CENTER_HORIZONTAL;
            }
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = gravity;

            // The TextView is created and added once; later shows only update its text and click
            // listener.
            if (textView == null)
            {
                if (style != null && style.get("AutoScale") != null &&  (Boolean) style.get("AutoScale"))
                    textView = new FontFitTextView(this.getContext());
                else
                    textView = new TextView(this.getContext());

                this.applyStyle(textView, layoutParams, gravity, text);

                textView.setFocusable(false);

                textView.setSingleLine(editable);
                this.addView(textView);
            }


            // The component name is passed to the listener. EditorActionListener uses it
            // as the saved-text key, not as content.
            if (editable != null && editable) {
                // setOnClickListener replaces the earlier listener, so repeated shows leave only
                // one.
                textView.setOnClickListener(new EditTextClickListener(this, gravity, name));
            }
            textView.setText(this.text);
        }
    }
}
