/*
 * Runs the picture-book player activity. onCreate sets up the window and shared singletons, then
 * shows a splash video while a BookLoadTask loads the book in the background. setUpBook then
 * builds the page container and the optional control panel, loads the first page and starts bitmap
 * preloading. Navigation arrives as EventManager notifications, each routed by name to a public
 * handler method registered in setUpBook. Every handler ends in loadPage, which unloads the
 * current Page, builds the new one and posts the load and transition notifications. engineState
 * decides whether back presses move between pages and whether onResume starts the splash and
 * loader again.
 */
package com.alleno.touchooplayer.MainEngine;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.alleno.DrawableIds;
import com.alleno.RawResources;
import com.alleno.touchooplayer.Components.animation.AnimationParser;
import com.alleno.touchooplayer.device.BackgroundMusic;
import com.alleno.touchooplayer.device.ShakeDetector;
import com.alleno.touchooplayer.util.core.Analytics;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;
import com.alleno.touchooplayer.util.core.BookStore;
import com.alleno.touchooplayer.share.ShareManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class AllenoEngine extends Activity
{
	public static String TAG = "AllenoEngine";
	
	/**
	 * Set in onCreate before the splash screen is built. It is static so getAppPackageName needs no
	 * instance, and it is empty until onCreate has run.
	 */
	private static String packageName = "";
	// the root container showing the current page
	FrameLayout pageContainer;

	// the root container of the page and the control panel
	ViewGroup controlContainer;
	
	// current page that is shown
	private Page pageView;

	private ShareManager activityHelper;

	/**
	 * Holds the BackgroundMusic and ShakeDetector objects built by initBackgroundEffects from the
	 * book's effect configs, for the activity's lifetime.
	 */
	private ArrayList backgroundEffects;

	private final int defaultMode = 1;
	private final int initialPage = 0;
	private final boolean loopEnabled = true;
	/**
	 * Volatile so a state written on one thread is seen on others. FINISHED_SHOWING lets
	 * onBackPressed navigate pages, and CANCELLED or FINISHED_LOADING makes onResume restart the
	 * splash.
	 */
	volatile EngineState engineState = EngineState.NOT_STARTED_YET;
	/**
	 * Raw resource id of the splash video; showSplashScreen turns it into an android.resource URI.
	 */
	private final int splashResId = RawResources.splashVideo;
	/**
	 * Non-null while loading can still be cancelled by the back key or onPause; clearSplashLoader
	 * drops it so neither of them cancels it later.
	 */
	BookLoadTask splashLoader = null; 
	/**
	 * Kept so the back key can stop playback while the splash is on screen.
	 */
	private VideoView splashVideo = null;
	
	/**
	 * Assigned only in startPreloading, so lifecycle callbacks that can run before the book is set
	 * up check it for null.
	 */
	private BitmapPreloader preloader = null;
	
	/**
	 * Non-null only while the recorder view sits in pageContainer in place of a page.
	 */
	private NarrationRecorder narrationRecorder;

	public AllenoEngine() {
		super();
	}

	public static String getAppPackageName() {
		return packageName;
	}

	/**
	 * Every time a page loaded <br>
	 * 1.log new Analytics screen according to the current page <br>
	 * 2.unload current page <br>
	 * 3.obtain the according page description from appContext and create page according to it. <br>
	 * 4.create the page view and set the number of the current page <br>
	 * 5.add the created page to the page container <br>
	 * 6.post defined list of notifications <br>
	 * 7.notify appContext that page was created <br>
	 * 
	 * @param pageNumber
	 */
	final void loadPage(final int pageNumber) {
        
		// Out-of-range numbers are ignored, so showNextPage on the last page and showPrevPage on
		// page 0 do nothing. For example, with 10 pages both 10 and -1 return before anything is
		// logged or unloaded.
		if (pageNumber >= AppContext.getInstance().getPageCount() || (pageNumber < 0))
				return;
		
        // The analytics screen name is the page index written as a decimal string.
        Analytics.getInstance().logScreen(Integer.toString(pageNumber));        

		// unload previous page
		unloadPage();
		
		HashMap hashedPage = AppContext.getInstance().getPage(pageNumber);

		pageView = new Page(this, hashedPage, Integer.toString(pageNumber));
		// The current page is recorded before the notifications below, so observers such as
		// ControlPanel.updateControlPanelView read the new number.
		AppContext.getInstance().setCurrentPage(pageNumber);
		pageContainer.addView(pageView);
		
		EventManager em = EventManager.getInstance();
    	// Posted in this order: the generic and page-specific load events, then the transition
    	// events. ControlPanel hides its arrows on TCPageLoaded and shows the right ones again on
    	// TCPageTransitionFinished.
    	em.postNotification("TCPageLoaded", null);
    	em.postNotification("TCPageLoaded_" + pageNumber, null);
    	em.postNotification("TCPageTransitionFinished_" + pageNumber, null);
    	em.postNotification("TCPageTransitionFinished", null);
		
		AppContext.getInstance().onPageShown();
	}
	/**
	 * Registers the engine's observers, builds the page container and the control panel,
	 * starts the analytics session and the preloading of the book.
	 */
	static void setUpBook(AllenoEngine engine) {
		// Starts true and is cleared only below Honeycomb, where the panel stays at the bottom and
		// no exit button is added.
		boolean panelAtTop = true;
		EventManager em = EventManager.getInstance();
		// Each observer names a public method of this class that takes a HashMap, and the string
		// must match that method name exactly.
		em.addObserver(engine, "showNextPage", "TCNextPageTrigger");
		em.addObserver(engine, "showPrevPage", "TCPrevPageTrigger");
		em.addObserver(engine, "showSpecificPage", "TCShowSpecificPage");
		em.addObserver(engine, "openExternalURL", "TCOpenURL");
		em.addObserver(engine, "showNarrationRecorder", "TCShowRecorderPage");
		em.addObserver(engine, "hideNarrationRecorder", "TCRecorderPageDone");
		em.addObserver(engine, "changeBookSetting", "TCChangeBookSetting");
		AppContext appContext = AppContext.getInstance();
		// Keeps the screen awake while the book is shown, and on Ice Cream Sandwich and later dims
		// the system bars.
		engine.pageContainer = new FrameLayout(engine.getBaseContext());
		engine.pageContainer.setKeepScreenOn(true);
		View containerView = engine.pageContainer;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		// Must run before createPanel, which reads the buttons and Controls values that
		// setControls loads.
		ControlPanel.getInstance().setControls((HashMap) appContext.getValue("Controls"));
		// When FirstPageToLoad is absent the book opens at index 1, not 0.
		NumericValue firstPageValue = (NumericValue) appContext.getValue("FirstPageToLoad");
		int firstPage;
		if (firstPageValue != null) {
			firstPage = firstPageValue.asInteger();
		}
		else {
			firstPage = 1;
		}
		// Created before the first page loads, so background music hears its
		// TCPageTransitionFinished.
		engine.initBackgroundEffects();
		// With the panel hidden, a LinearLayout holds only the pages. Otherwise a FrameLayout lays
		// the panel over them, and the first page loads before createPanel so the slider starts at
		// the current page.
		if (AppContext.isControlPanelHidden()) {
			engine.controlContainer = new LinearLayout(engine.getBaseContext());
			engine.controlContainer.addView(engine.pageContainer);
			engine.loadPage(firstPage);
		}
		else {
			engine.controlContainer = new FrameLayout(engine.getBaseContext());
			engine.loadPage(firstPage);
			int panelWidth = appContext.getPageWidth();
			View panel = ControlPanel.getInstance().createPanel(panelWidth);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(panelWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				panelAtTop = false;
			}
			if (panelAtTop) {
				params = new FrameLayout.LayoutParams(panelWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
			}
			// The exit button is 77 px wide, sits at the bottom left and finishes the activity.
			if (appContext.hasExitButton() && panelAtTop) {
				ViewGroup container = engine.controlContainer;
				ImageButton exitButton = new ImageButton(engine.getApplicationContext());
				exitButton.setImageResource(DrawableIds.exitButton);
				exitButton.setLayoutParams(new FrameLayout.LayoutParams(77, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
				exitButton.setBackgroundColor(android.R.color.transparent);
				exitButton.setOnClickListener(new FinishOnClickListener(engine));
				container.addView(exitButton);
			}
			panel.setLayoutParams(params);
			engine.controlContainer.addView(engine.pageContainer);
			// Read only after addView, because that is when the FrameLayout gives pageContainer
			// its FrameLayout.LayoutParams; it has none before.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) engine.pageContainer.getLayoutParams();
			layoutParams.leftMargin = appContext.getLeftMargin();
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			engine.pageContainer.setLayoutParams(layoutParams);
			engine.controlContainer.addView(panel);
		}
		String analyticsKey = (String) AppContext.getInstance().getValue("AndroidAnalyticsKey");
		Analytics.getInstance().startSession(engine.getBaseContext(), analyticsKey);
		// Replaces the splash layout with the book view.
		engine.setContentView(engine.controlContainer);
		engine.startPreloading();
	}
	/**
	 * Walks every page's Components map and queues the files that AnimationParser reports for each
	 * component of type Animation under that page's index. This runs before start because
	 * addAnimations stops queuing once the preloader is running. Every page must carry a
	 * Components map.
	 */
	final void startPreloading() {
		preloader = BitmapPreloader.getInstance();
		AppContext appContext = AppContext.getInstance();
        for (int currentPageIndex = 0; currentPageIndex < appContext.getPageCount(); currentPageIndex++) {
        	HashMap hashedPage = appContext.getPage(currentPageIndex) ; 
        	HashMap components = (HashMap)hashedPage.get("Components") ;
        	Collection componentsList = components.values();
        	for (Iterator iterator = componentsList.iterator(); iterator.hasNext();) {
				HashMap hashedComponent = (HashMap) iterator.next();
				Object componentTypeAsObject = hashedComponent.get("type") ;
				if ((componentTypeAsObject==null) || !componentTypeAsObject.equals("Animation"))
					continue ;
				HashSet componentFiles = AnimationParser.parse(hashedComponent); 
				preloader.addAnimations(currentPageIndex , componentFiles);
			}
        }
        preloader.start();
	}
	/**
	 * Static so the splash loader can drop its reference once it no longer needs cancelling.
	 */
	static void clearSplashLoader(AllenoEngine engine) {
		engine.splashLoader = null;
	}
	/**
	 * create all the effects defined for this book.
	 */
	final void initBackgroundEffects() {
		// Only the TCBackgroundMusic and TCShake types create effects; any other type is skipped.
		// Every config must carry a Type.
		backgroundEffects = new ArrayList();
		ArrayList effectConfigs = AppContext.getInstance().getEffectConfigs();
		if (effectConfigs != null) {
			for (Iterator iterator = effectConfigs.iterator(); iterator.hasNext();) {
				HashMap effectConfig = (HashMap) iterator.next();
				if (effectConfig.get("Type").equals("TCBackgroundMusic")) {
					backgroundEffects.add(new BackgroundMusic(effectConfig));
				}
				else if (effectConfig.get("Type").equals("TCShake")) {
					backgroundEffects.add(new ShakeDetector());
				}
			}
		}
	}
	/**
	 * show splash screen with welcoming video
	 */
	private void showSplashScreen() {
		// SHOWING is set first so onPause can cancel the loader. The loader starts after playback
		// begins, so the book loads while the video plays, and SplashCompletionListener handles
		// the end of the video.
		engineState = EngineState.SHOWING ;
		Uri uri = Uri.parse("android.resource://" + AllenoEngine.getAppPackageName() + "/" + splashResId);
		splashVideo = new VideoView(this);
        splashVideo.setVideoURI(uri);
        splashVideo.requestFocus();
        splashVideo.setOnCompletionListener(new SplashCompletionListener(this));
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);   
        LinearLayout videoLayout = new LinearLayout(this);
        videoLayout.setLayoutParams(params);
        videoLayout.setGravity(Gravity.CENTER);
        
        videoLayout.addView(splashVideo);
        this.setContentView(videoLayout);
        splashVideo.start();
        
        splashLoader = new BookLoadTask(this);	        
		splashLoader.execute();
	}
	private void unloadPage() {
		// TCPageUnloaded_<n> is posted only when a page number is current and a view exists.
		if (AppContext.getInstance().getCurrentPage() != -1) {
			if (pageView != null) {
			    EventManager em = EventManager.getInstance();
			    em.postNotification("TCPageUnloaded_" + AppContext.getInstance().getCurrentPage(), null);
			}
		}

		// The view is removed from the container before it unloads. Because pageView is always
		// cleared, a second call does nothing.
		if ((pageView != null) && (pageContainer.indexOfChild(pageView) != -1)) {
			pageContainer.removeView(pageView);
			pageView.unload();
		}
		
		pageView = null;
		
	}
	private void closeNarrationRecorder() {
        // Media is released before the view is removed, and clearing the field makes repeated
        // calls do nothing.
        if (narrationRecorder != null) {
            narrationRecorder.releaseMedia();
            if (pageContainer !=null) {
                pageContainer.removeView(narrationRecorder);
            }
            narrationRecorder = null ;
        }				
	}
	
	public final Page getPageView() {
		return pageView;
	}
	public void hideNarrationRecorder(HashMap params) {
		closeNarrationRecorder();
		
		// go back to the same page we came from
		loadPage(AppContext.getInstance().getCurrentPage());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onBackPressed() {
		// After the splash, back goes to MainPageForBackButton when it is set and differs from the
		// current page. When it is unset, back goes to page 0 unless already there. Otherwise the
		// default behaviour finishes the activity. For example, with main page 3, back on page 5
		// loads 3, and back on page 3 exits.
		if (engineState == EngineState.FINISHED_SHOWING) {
			//get current page
		    NumericValue value = (NumericValue)AppContext.getInstance().getValue("MainPageForBackButton");
			int currentPage  = AppContext.getInstance().getCurrentPage();
			if ((value != null) && (value.asInteger() != currentPage)) {
					loadPage(value.asInteger().intValue());
			}
			else {
				if ((value == null)&& (currentPage!=0)) {//current page is not page number 0
					loadPage(0);
				}
				else
					super.onBackPressed();
				
			}
		}
		else {
			super.onBackPressed();
		}
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before any setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activityHelper = new ShareManager(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Set before showSplashScreen, which builds the video URI from it.
		AllenoEngine.packageName = getApplication().getPackageName();
		Analytics.getInstance().init();
        
 		AppContext.getInstance().attach(this);
		BookStore.getInstance().attach(this);
		
		if (this.getIntent() == null || Intent.ACTION_VIEW.equals(this.getIntent().getAction()) || Intent.ACTION_MAIN.equals(this.getIntent().getAction())){
			EventManager.getInstance();	    
		
		}
		showSplashScreen();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The page unloads while EventManager still exists, so its unload notification can be
		// posted; the singletons are reset or released afterwards.
		if (preloader != null) {
			preloader.stop();
		}
		if (pageView != null)	this.unloadPage();
		closeNarrationRecorder() ;
    	EventManager.reset();
		Analytics.release();
    	BookSettings.clear();
    	AppContext.release();
		BookStore.release();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back during the splash stops the video and cancels the loader, marking the state
			// CANCELLING.
			if (splashVideo != null) {//if splash video is showing, want to stop splash video
				splashVideo.stopPlayback();				
				splashVideo = null;
			}
			if (splashLoader != null) {
				engineState = EngineState.CANCELLING ;
				splashLoader.cancel(true);
				splashLoader=null;
			}
			if (narrationRecorder != null){
				// The TCRecorderPageDone observer, hideNarrationRecorder, closes the recorder and
				// reloads the page; the super result is ignored and false is returned.
				EventManager.getInstance().postNotification("TCRecorderPageDone", null);

				super.onKeyDown(keyCode, event);
				return false ;	
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onLowMemory() {
		// Evicts every cached bitmap; the preloader keeps running.
		if (preloader != null) {
			preloader.trimCache();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The paused flag is shared through AppContext. Pages learn of the pause through the
		// notification, and the loader is cancelled only while the splash is still SHOWING.
		AppContext.getInstance().paused = true;
		if (preloader != null) {
			preloader.stop();
		}
		if (pageView != null)
			EventManager.getInstance().postNotification("TCAppliactionPaused", null);
		
		if (narrationRecorder != null) {
			narrationRecorder.releaseMedia();
		}

		if (splashLoader != null && engineState == EngineState.SHOWING) {
			engineState = EngineState.CANCELLING;
			splashLoader.cancel(true);
		}
	}
	@Override
	protected void onResume() {
    	super.onResume();
    	AppContext.getInstance().paused = false;
		// start builds a new thread when the old one has terminated.
		if (preloader != null) {
			preloader.start();
		}
    	
    	if (pageView != null) EventManager.getInstance().postNotification("TCAppliactionResumed", null);
    	

    	// A loader that was cancelled, or had finished loading, starts over together with a fresh
    	// splash.
    	if (engineState == EngineState.CANCELLED || engineState == EngineState.FINISHED_LOADING) {
        	engineState = EngineState.SHOWING;
        	// showSplashScreen starts the new loader.
        	showSplashScreen();
    	}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (preloader != null) {
			preloader.stop();
		}
		// Pairs with startSession in setUpBook.
		Analytics.getInstance().stopSession();
	}

	public void openExternalURL(HashMap params) {
		// The link is read from the URLAndroid key and is logged before the VIEW intent starts.
		String url = (String)params.get("URLAndroid");
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		HashMap analyticsExtras = new HashMap();
    	analyticsExtras.put("URL", url);
    	Analytics.getInstance().logEvent("Opening external URL", analyticsExtras);
		startActivity(intent);
	}
	/**
	 * Go to recorder screen: unload the current page and show the recorder
	 * @param params
	 */
		public void showNarrationRecorder(HashMap params) {
			// The page number stays current for hideNarrationRecorder. The BookStore is reset and
			// the recorder takes the page's place in pageContainer, while ControlPanel hides
			// itself on TCShowRecorderPage.
			unloadPage();
			BookStore.getInstance().reset() ;
			Analytics.getInstance().logEvent("Showing narration recorder", null);
			narrationRecorder = new NarrationRecorder(this);
		
	
			pageContainer.addView(narrationRecorder);
		}
	public void showNextPage(HashMap params) {
		// Settings in changedBookSettings are applied before the next page is built, so that page
		// is created with them.
		if (params != null) {
			HashMap bookSettingsToApply = (HashMap)params.get("changedBookSettings");
			if (bookSettingsToApply != null) {
				BookSettings.getInstance().applyChanges(bookSettingsToApply);
			}
		}
		loadPage(AppContext.getInstance().getCurrentPage()+1);
	}

	public void showPrevPage(HashMap params) {
		if (params != null) {
			HashMap bookSettingsToApply = (HashMap)params.get("changedBookSettings");
			if (bookSettingsToApply != null) {
				BookSettings.getInstance().applyChanges(bookSettingsToApply);
			}
		}
		loadPage(AppContext.getInstance().getCurrentPage()-1);
	}
	public void changeBookSetting(HashMap params) {
		// Applies settings without changing the page; params must contain the changedBookSettings
		// key.
		BookSettings.getInstance().applyChanges((HashMap) params.get("changedBookSettings"));
	}
	public void showSpecificPage(HashMap params) {
		if (params != null) {
			HashMap bookSettingsToApply = (HashMap)params.get("changedBookSettings");
			if (bookSettingsToApply != null) {
				BookSettings.getInstance().applyChanges(bookSettingsToApply);
			}
		}
		// PageNumber goes through toString, so a number or a numeric string both work.
		Object value = params.get("PageNumber");
		loadPage(new NumericValue(true, value.toString()).asInteger().intValue());
	}

}
