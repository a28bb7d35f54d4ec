/*
 * Stand-in for the material-dialogs library's MaterialDialogCompat (not served by any registry).
 * Only the Builder members this app calls; each hands on to android.app.AlertDialog.Builder.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Each setter returns the same Builder for chaining, and create and show return the platform's
 * AlertDialog, so dialogs get the default Android look rather than the library's own material
 * styling.
 */
public class MaterialDialogCompat {

	public static class Builder {
		private final AlertDialog.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			mBuilder.setTitle(title);
			return this;
		}

		public Builder setTitle(int titleId) {
			mBuilder.setTitle(titleId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mBuilder.setMessage(message);
			return this;
		}

		public Builder setMessage(int messageId) {
			mBuilder.setMessage(messageId);
			return this;
		}

		public Builder setView(View view) {
			mBuilder.setView(view);
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mBuilder.setItems(items, listener);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mBuilder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mBuilder.setNegativeButton(textId, listener);
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			mBuilder.setNeutralButton(textId, listener);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mBuilder.setCancelable(cancelable);
			return this;
		}

		public AlertDialog create() {
			return mBuilder.create();
		}

		public AlertDialog show() {
			return mBuilder.show();
		}
	}
}
