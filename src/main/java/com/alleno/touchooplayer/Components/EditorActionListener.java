/*
 * Finishes an edit session on any editor action: the text is stored in BookSettings under
 * savedText and the component name, shown in the display view, and the editor is closed.
 */
package com.alleno.touchooplayer.Components;

import android.view.KeyEvent;
import android.widget.TextView;

import com.alleno.touchooplayer.util.core.BookSettings;

final class EditorActionListener implements TextView.OnEditorActionListener {
	final EditTextComponent owner;
	private final String componentName;

	EditorActionListener(final EditTextComponent owner, final String componentName) {
		this.owner = owner;
		this.componentName = componentName;
	}

	@Override
	public final boolean onEditorAction(TextView view,
			int actionId, KeyEvent event) {
		String text = owner.editText.getText().toString();
				
		BookSettings.getInstance().setValue("savedText", componentName, text);
		owner.text = text;

		if (owner.textView != null)
			owner.textView.setText(text);

		owner.closeEditor();
		// Returning true consumes the action.
		return true;
	}
}
