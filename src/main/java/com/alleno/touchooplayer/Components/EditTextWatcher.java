/*
 * Keeps the open editor's text within 80% of the field's width and resizes the overlay after every
 * change.
 */
package com.alleno.touchooplayer.Components;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;

final class EditTextWatcher implements TextWatcher {
    final EditTextClickListener owner;
    
    EditTextWatcher(final EditTextClickListener owner) {
        this.owner = owner;
    }

    /**
     * Example: in a 500-pixel field the limit is 400, so text measuring 410 loses its last
     * character. The deletion triggers afterTextChanged again, so trimming repeats until the text
     * fits, and the cut is always at the end, not at the cursor.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.setTypeface(this.owner.owner.editText.getTypeface());
        paint.setTextSize(this.owner.owner.editText.getTextSize());
        String currentText = this.owner.owner.editText.getText().toString();

        paint.getTextBounds(currentText, 0, currentText.length(), rect);

        float widthFraction = 0.8F;

        // drop the last character once the text no longer fits the field
        if (rect.width() > widthFraction * this.owner.owner.editText.getWidth()) {
            int length = editable.length();
            editable.delete(length - 1, length);
        }

        this.owner.sizeOverlay(this.owner.owner.overlay);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int count, int before) {
    }
}
