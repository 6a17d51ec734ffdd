package com.alleno.touchooplayer.MainEngine;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alleno.touchooplayer.util.DelayedTask;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookStore;
import com.alleno.touchooplayer.util.core.Direction;

import java.util.HashMap;

public final class ControlPanel {

	/**
	 * The book's Controls map; FirstPage and LastPage must be NumericValues.
	 */
	HashMap controls;
	ImageView backButton;
	ImageView nextButton;
	/**
	 * Mirrors the slider progress after each programmatic update.
	 */
	int sliderProgress;

	private static ControlPanel instance = null;
	private RelativeLayout topPanel;
	private RelativeLayout middlePanel;
	private RelativeLayout bottomPanel;
	private ImageView copyrightButton;
	private SeekBar slider;
	private boolean hidden = false;
	/**
	 * FirstPage from setControls; createPanel uses a local with the same name.
	 */
	private int firstPage;
	private int defaultValue = 102;
	private int sliderMargin;
	/**
	 * The slider is visible from this page onwards; it defaults to 0.
	 */
	private int firstPageToShowSlider = 0;
	/**
	 * Evaluated when the instance is built, so the book direction must be known by then; reset
	 * lets a new instance read it again.
	 */
	boolean isLtr = Direction.LTR == AppContext.getInstance().getDirection();
	private View.OnClickListener forwardClickListener = new NextPageClickListener(this);
	private View.OnClickListener backClickListener = new PrevPageClickListener(this);
	private View.OnClickListener copyrightClickListener = new CopyrightsClickListener(this);

	public static ControlPanel getInstance() {
		if (instance == null) {
			instance = new ControlPanel();
		}
		return instance;
	}

	public static void reset() {
		instance = null;
	}
	public final View createPanel(int parentWidth) {
		topPanel = new RelativeLayout(AppContext.getInstance().getContext());
		topPanel.setBackgroundColor(Color.argb(0, 100, 100, 100));
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams((nextButton.getLayoutParams().width + 10),(nextButton.getLayoutParams().height + 10));
		topPanel.addView(nextButton);
		nextButton.setLayoutParams(nextParams);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((backButton.getLayoutParams().width + 10),(backButton.getLayoutParams().height + 10));
		backButton.setLayoutParams(backParams);
		RelativeLayout.LayoutParams copyrightParams;
		if (Direction.LTR == AppContext.getInstance().getDirection()) {
			copyrightParams = new RelativeLayout.LayoutParams(backParams.width, backParams.height);
			copyrightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (copyrightButton != null) {
				copyrightButton.setLayoutParams(copyrightParams);
			}
		}
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		slider = new SeekBar(topPanel.getContext()) ;
		BitmapDrawable sliderThumb = new BitmapDrawable(BookStore.getInstance().getBitmap("slider-thumb" , "png"));
		// Takes 95% of the width left between the buttons. For example, a width of 1024 and 80 px
		// buttons gives 95 * 864 / 100 = 820.
		int sliderWidth = 95 * (parentWidth - backButton.getLayoutParams().width - nextButton.getLayoutParams().width) / 100 ;
		RelativeLayout.LayoutParams sliderParams = new RelativeLayout.LayoutParams(sliderWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sliderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		slider.setLayoutParams(sliderParams);
		slider.setThumb(sliderThumb);
		// Half a thumb of padding on each side keeps the thumb inside the track at both ends.
		slider.setPadding(sliderThumb.getMinimumWidth()/2, 0, sliderThumb.getMinimumWidth()/2, 0);
		BitmapDrawable sliderBkg = new BitmapDrawable(BookStore.getInstance().getBitmap("slider-bkg" , "png"));
		slider.setProgressDrawable(sliderBkg);
		slider.setIndeterminate(false);
		int firstPage = ((NumericValue)controls.get("FirstPage")).asInteger();
		int lastPage = ((NumericValue)controls.get("LastPage")).asInteger();
		// Progress counts pages from FirstPage and is mirrored right to left. For example, with
		// pages 1 to 10 and current page 3, progress is 2, or 9 - 2 = 7 in a right-to-left book.
		slider.setMax(lastPage - firstPage);
		if (Direction.LTR == AppContext.getInstance().getDirection()) {
			slider.setProgress(AppContext.getInstance().getCurrentPage() - firstPage);
		}
		else
			slider.setProgress(slider.getMax() - (AppContext.getInstance().getCurrentPage() - firstPage));
		sliderProgress = slider.getProgress();
		slider.setOnSeekBarChangeListener(new PageSeekListener(this, firstPage));
		topPanel.addView(slider);
		topPanel.addView(backButton);
		if (copyrightButton != null) {
			topPanel.addView(copyrightButton);
		}
		// Applies visibility for the page already loaded.
		updateControlPanelView(null);
		
		return topPanel;
	}
	public final void setControls(HashMap creationParams) {
		controls = creationParams;
		firstPage = ((NumericValue) controls.get("FirstPage")).asInteger();
		String fileType = (String) controls.get("ButtonsImageFileType");
		String backImageFile = (String) controls.get("BackButtonImage");
		String nextImageFile = (String) controls.get("NextButtonImage");
		String copyrightImageFile = (String) controls.get("CopyrightsButtonImage");
		Object firstPageToShowSliderValue = controls.get("FirstPageToShowSlider");
		if (firstPageToShowSliderValue == null) {
			firstPageToShowSlider = 0;
		}
		else {
			firstPageToShowSlider = ((NumericValue) firstPageToShowSliderValue).asInteger();
		}
		int pageWidth = AppContext.getInstance().getPageWidth();
		int pageHeight = AppContext.getInstance().getPageHeight();
		sliderMargin = (pageWidth - pageHeight) / 2;
		
		nextButton = BookStore.getInstance().loadButton(nextImageFile, fileType, true);  
		backButton = BookStore.getInstance().loadButton(backImageFile, fileType, true);
		// In right-to-left books the back image goes forward and the next image goes back.
		if (Direction.LTR == AppContext.getInstance().getDirection()) {
			backButton.setOnClickListener(backClickListener);
			nextButton.setOnClickListener(forwardClickListener);
		} 
		else {
			backButton.setOnClickListener(forwardClickListener);
			nextButton.setOnClickListener(backClickListener);
		}
		if (copyrightImageFile != null) {
			copyrightButton = BookStore.getInstance().loadButton(copyrightImageFile, fileType);
			copyrightButton.setOnClickListener(copyrightClickListener);
			// Hidden until updateControlPanelView reaches the last page.
			copyrightButton.setVisibility(ImageView.GONE);
		}

    	// Registered on every call, so calling it again adds more observers.
    	EventManager.getInstance().addObserver(this, "hideNavigationButtons", "TCPageLoaded");
    	EventManager.getInstance().addObserver(this, "updateControlPanelView", "TCPageTransitionFinished");
    	EventManager.getInstance().addObserver(this, "hideControlPanel", "TCShowRecorderPage");
	}

	/**
	 * Each panel is null-checked because only topPanel is built here. This runs for the recorder
	 * page and for pages outside the panel's range.
	 */
	public final void hideControlPanel(HashMap paramsNotUsed) {
		if (topPanel != null) {
			topPanel.setVisibility(RelativeLayout.INVISIBLE);
		}
		if (middlePanel != null) {
			middlePanel.setVisibility(RelativeLayout.INVISIBLE);
		}
		if (bottomPanel != null) {
			bottomPanel.setVisibility(RelativeLayout.INVISIBLE);
		}
	}

	/**
	 * Runs on every page load; updateControlPanelView shows the right arrows again afterwards.
	 */
	public final void hideNavigationButtons(HashMap paramsNotUsed) {
		nextButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
	}
	public final void updateControlPanelView(HashMap paramsNotUsed) {
		// Does nothing until createPanel has built the slider, as when the panel is hidden.
		if (slider == null) return;

		int lastPage = ((NumericValue)controls.get("LastPage")).asInteger();
		int currentPage  = AppContext.getInstance().getCurrentPage();
		// Pages outside FirstPage to LastPage hide the whole panel.
		if (currentPage < firstPage || currentPage > lastPage) {
			hideControlPanel(paramsNotUsed);
			return;
		}

		if (!hidden) {
			if (topPanel != null) {
				topPanel.setVisibility(RelativeLayout.VISIBLE);
			}
			if (middlePanel != null) {
				middlePanel.setVisibility(RelativeLayout.VISIBLE);
			}
			if (bottomPanel != null) {
				bottomPanel.setVisibility(RelativeLayout.VISIBLE);
			}
		}
		if (slider != null) {
			slider.setProgress(isLtr?(AppContext.getInstance().getCurrentPage() - firstPage):slider.getMax()-(AppContext.getInstance().getCurrentPage() - firstPage));
			sliderProgress = slider.getProgress();
			slider.setVisibility(firstPageToShowSlider<=currentPage?View.VISIBLE:View.INVISIBLE);
		}
		// In left-to-right books, next shows below the last page and back above the first;
		// right-to-left books swap these roles.
		if (Direction.LTR == AppContext.getInstance().getDirection()){
			nextButton.setVisibility(currentPage < lastPage?View.VISIBLE:View.INVISIBLE);
			backButton.setVisibility(currentPage > firstPage?View.VISIBLE:View.INVISIBLE);
		}
		else {
			backButton.setVisibility(currentPage < lastPage?View.VISIBLE:View.INVISIBLE);
			nextButton.setVisibility(currentPage > firstPage?View.VISIBLE:View.INVISIBLE);
		}
		if (copyrightButton != null) {
			copyrightButton.setVisibility(currentPage == lastPage?View.VISIBLE:View.GONE);
		}

		// Runs EnableButtonsRunnable 500 ms after each transition.
		DelayedTask enableButtons = new DelayedTask(new EnableButtonsRunnable(this), 500L);
		enableButtons.schedule();
	}
	
}
