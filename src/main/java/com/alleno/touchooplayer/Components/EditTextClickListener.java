/*
 * Opens an in-place text editor when an editable text component is tapped. A tap first tries to
 * close an open editor; only when none was open does it build an EditText with a
 * RoundedBackgroundView behind it, add both to the root view and show the soft keyboard. It then
 * attaches the listeners that save the entry and keep the overlay sized to the text.
 */
package com.alleno.touchooplayer.Components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

final class EditTextClickListener implements View.OnClickListener {
	final EditTextComponent owner;
	private final int gravity;
	private final String componentName;

	EditTextClickListener(final EditTextComponent owner, final int gravity,
			final String componentName) {
		this.owner = owner;
		this.gravity = gravity;
		this.componentName = componentName;
	}

	/**
	 * Measures the current text with the field's typeface and size, clamps the result, and sizes
	 * the overlay and the field's padding from it. With the default limits height always ends at
	 * 40, since minHeight and maxHeight are both 40.
	 */
	final void sizeOverlay(RoundedBackgroundView overlay) {
		Paint paint = new Paint();
		Rect bounds = new Rect();
		paint.setTypeface(owner.editText.getTypeface());
		paint.setTextSize(owner.editText.getTextSize());
		String currentText = owner.editText.getText().toString();

		paint.getTextBounds(currentText, 0, currentText.length(), bounds);
		float width = bounds.width();
		float height = bounds.height();

		// Resize overlay between text to stay set minWidth and maxWidth.
		float newWidth = (owner.editText.getWidth() < width) ? width
				: owner.editText.getWidth();
		if (width > newWidth) {
			width = newWidth;
		}
		if (width < owner.minWidth) {
			width = owner.minWidth;
		}
		// Resize overlay between text to stay between minHeight and maxHeight.
		if (height < owner.minHeight) {
			height = owner.minHeight;
		}
		if (height > owner.maxHeight) {
			height = owner.maxHeight;
		}

		// Example with defaults: text 150 pixels wide is raised to minWidth 200, so setSize gets
		// 220 by 88, which the overlay then grows by its own padding and topOffset.
		overlay.setSize((float) (1.1 * width), (float) (2.2 * height));
				
		// With padding 24 and height 40 each side gets 12 + 20 = 32 pixels, and the top adds
		// topOffset for 47, matching the overlay's downward shift.
		owner.editText.setPadding(
				(int) (owner.padding * .5 + .5 * height),
				(int) (owner.padding * .5 + .5 * height + 1
						* RoundedBackgroundView.topOffset),
				(int) (owner.padding * .5 + .5 * height),
				(int) (owner.padding * .5 + .5 * height));

		owner.editText.setMaxEms(20);
		overlay.invalidate();

	}

	@Override
	public void onClick(View v) {
		final boolean closed = owner.closeEditor();

		if (!closed) {

			owner.editText = new EditText(owner.getContext());

			FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutparams.gravity = gravity;
			owner.editText.setLayoutParams(layoutparams);

			owner.editText.setOnEditorActionListener(new EditorActionListener(
					owner, componentName));

			// create the background
			owner.overlay = new RoundedBackgroundView(owner.context);
			owner.overlay.setLayoutParams(layoutparams);
			((ViewGroup) owner.getRootView()).addView(owner.overlay);
			owner.applyStyle(owner.editText, layoutparams, Gravity.CENTER_HORIZONTAL, componentName);
			owner.editText.setFocusable(true);
			((ViewGroup) owner.getRootView()).addView(owner.editText);

			InputMethodManager imm = (InputMethodManager) owner.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Replaces whatever applyStyle wrote, so each edit starts from an empty field.
			owner.editText.setText("");
			owner.editText.requestFocus();
			imm.showSoftInput(owner.editText, 0);

			owner.editText.setTypeface(owner.typeface);
			owner.editText.setTextSize(owner.padding);

			owner.editText.setCursorVisible(true);
			owner.editText.invalidate();
			this.sizeOverlay(owner.overlay);

			owner.editText.addTextChangedListener(new EditTextWatcher(this));

		}

	}
}
