package com.zenvimex.filemanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

/**
 * First-run intro of two pages in a ViewSwitcher. Next shows only on the first page, while
 * previous and dismiss show only on the second.
 */
public class AFirstRun extends Activity {

	private ViewSwitcher vsIntro;
	private Button btnDismiss;
	private Button btnNext;
	private Button btnPrevious;

	/** Listener for dismiss button pressed */
	private final View.OnClickListener btnIntroDismiss_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Listener for previous button pushed. Switches to the previous view in the
	 * switcher and modifies the visible buttons
	 */
	private final View.OnClickListener btnIntroPrevious_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Going back always lands on the first page, so only next stays visible.
			vsIntro.showPrevious();
			btnNext.setVisibility(View.VISIBLE);
			btnPrevious.setVisibility(View.GONE);
			btnDismiss.setVisibility(View.GONE);
		}
	};

	/**
	 * Listener for next button pushed. Switches to the next view in the switcher
	 * and modifies visible buttons
	 */
	private final View.OnClickListener btnIntroNext_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After next the second page is showing, so next hides and previous and dismiss
			// appear.
			vsIntro.showNext();
			btnNext.setVisibility(View.GONE);
			btnPrevious.setVisibility(View.VISIBLE);
			btnDismiss.setVisibility(View.VISIBLE);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstrun);

		// Get views
		vsIntro = (ViewSwitcher) findViewById(R.id.vsIntro);
		btnDismiss = (Button) findViewById(R.id.btnIntroDismiss);
		btnNext = (Button) findViewById(R.id.btnIntroNext);
		btnPrevious = (Button) findViewById(R.id.btnIntroPrevious);

		// Set listeners
		btnDismiss.setOnClickListener(btnIntroDismiss_OnClick);
		btnNext.setOnClickListener(btnIntroNext_OnClick);
		btnPrevious.setOnClickListener(btnIntroPrevious_OnClick);

		// Set visibility
		btnPrevious.setVisibility(View.GONE);
		btnDismiss.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not handed to super, so it never closes the activity. finish() in the dismiss
		// listener is the only exit here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Do nothing, they must hit dismiss
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
