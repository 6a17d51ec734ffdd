/*
 * Abstract base for page components configured by a properties map. The constructor reads zOrder
 * and any dragSettings, turning each LandingZones and DragRestrictedArea entry into a polygon. It
 * then hides the view and registers its trigger observers with EventManager. While the view is
 * enabled and visible, onTouchEvent sends a down to onTouchBegan and a move to onDragMove, and
 * handles landing itself on up. A down records the grab offset, and each accepted move repositions
 * the view with PageLayoutParams within any DragLimits. The up snaps the view to a landing zone or
 * returns it to posX/posY, then posts the configured notifications.
 */
package com.alleno.touchooplayer.Components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.MainEngine.PageLayoutParams;
import com.alleno.touchooplayer.util.PolygonRegion;
import com.alleno.touchooplayer.util.core.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseComponent extends FrameLayout {
	protected Context context;
	/**
	 * Public configuration map; notification lists, trigger lists and posX/posY are read from it
	 * each time they are needed.
	 */
	public HashMap properties = null;
		
	/**
	 * Non-null only when the properties hold a "dragSettings" map; the constructor sets
	 * dragEnabled from it.
	 */
	private HashMap dragSettings;
	/**
	 * Copies of the configured zone maps, each with an added "Path" polygon; null when no
	 * LandingZones are configured, which findZoneIndex treats as no match.
	 */
	private ArrayList landingZones;
	private ArrayList dragRestrictedArea;
	/**
	 * Set on the first move accepted in a gesture and cleared on the next down and at up; it
	 * decides whether an up runs the landing logic.
	 */
	private boolean dragStarted;
	/**
	 * Touch point inside the view at the down, so moves keep the view at the same place under the
	 * finger.
	 */
	private float dragOffsetX;
	private float dragOffsetY;
	/**
	 * Horizontal page offset from AppContext, read once; raw screen x minus this value gives page
	 * x.
	 */
	private int offsetLeft;
	/**
	 * Toggled at run time by enableDrag and disableDrag, while dragSettings stays as loaded.
	 */
	private Boolean dragEnabled = false;
	private int zOrder;
	
	public BaseComponent(Context context, HashMap properties) {
	    super(context);
	    this.dragStarted		= false;
	    
	    this.context = context;
	    
	    offsetLeft = AppContext.getInstance().getOffsetX();
	    // FrameLayout skips drawing by default; this lets subclasses' onDraw run.
	    this.setWillNotDraw(false);
	    this.properties = properties;
	    
	    // zOrder stays 0 when the property is absent.
	    NumericValue zOrderObj = (NumericValue)properties.get("zOrder");
	    if (zOrderObj != null) {
	        zOrder = zOrderObj.asInteger();
	    }
	    
	    dragSettings = (HashMap) properties.get("dragSettings");
	    if(dragSettings != null) {
	    	dragEnabled = true;
	    	
	    	Object landingZonesObj = dragSettings.get("LandingZones");
			if (landingZonesObj != null) {
				landingZones = buildZones((ArrayList) landingZonesObj);
			}
			
			Object dragRestrictedAreaObj = dragSettings.get("DragRestrictedArea");
	    	if(dragRestrictedAreaObj != null) {
	    		dragRestrictedArea = buildZones((ArrayList)dragRestrictedAreaObj);
	    	}
	    	
	    }

	    // Components start hidden until a load trigger calls showComponent.
	    setVisibility(View.GONE);
	    // Runs after dragSettings is read so the drag toggle triggers get registered too; a
	    // subclass override of enableNotifications also runs here.
	    enableNotifications(null);
	}
	
	/**
	 * Returns the index of the first zone whose polygon contains the point, with coordinates
	 * truncated to int, or -1 when zones is null or none match. Each zone must carry a "Path" from
	 * buildZones. Example: a point inside zones 1 and 2 of three returns 1.
	 */
	private static int findZoneIndex (ArrayList zones, float x, float y) {
		if(zones != null) {
			int index = 0;
			for(Object zone : zones) {
				final PolygonRegion path = (PolygonRegion) ((HashMap)zone).get("Path");
	    		if(path.contains((int)x, (int)y)) {
		    		return index;
	    		}
	    		index++;
			}
		}
		
		return -1;
	}
	
	/**
	 * Each entry must be a map with a "Vertices" string, which is parsed into a PolygonRegion. The
	 * map is shallow-copied before "Path" is added, so the configured map is left unchanged. An
	 * empty input gives an empty list.
	 */
	private static ArrayList buildZones(ArrayList zonesHash) {
		ArrayList zones = new ArrayList();
		
		for (Object zoneObj : zonesHash) {
			HashMap zone = (HashMap)zoneObj;
			
			PolygonRegion zonePath = new PolygonRegion((String) zone.get("Vertices"));
			
			HashMap zoneCopy = new HashMap(zone);
			zoneCopy.put("Path", zonePath);
			
			zones.add(zoneCopy);
		}
		
		return zones;
	}
	
	/**
	 * Get Z-Order
	 * @return int value
	 */
	public final int getZOrder () {
		return zOrder;
	}
	
	protected void onTouchBegan(MotionEvent event) {
		// These notifications fire on every down, before any drag state changes.
		@SuppressWarnings("unchecked")
		final ArrayList<HashMap> notifications = (ArrayList<HashMap>) properties.get("TouchBeganNotification");
		if (notifications != null) {
			EventManager.getInstance().postNotifications(notifications);
		}
		
		if (dragEnabled && dragSettings != null) {
				// Cleared so DragStartedNotifications fire again on the first move of this
				// gesture.
				dragStarted = false;
	    		// View-local coordinates; onDragMove subtracts them from raw screen coordinates to
	    		// get the new top-left.
	    		dragOffsetX = event.getX();
	    		dragOffsetY = event.getY();
			
		}
		// A missing flag counts as false.
		if (((Boolean)properties.get("bringToFrontOnTouch") != null) && ((Boolean)properties.get("bringToFrontOnTouch")))
		{
			this.bringToFront();
		}
		
	}
	
	public final HashMap getProperties ()
	{
	    return properties;
	}
	
	protected void onDragMove(MotionEvent event) {
		if(dragSettings != null) {
				// Both the restricted-area test and the position are in page coordinates, the raw
				// screen x less offsetLeft. Example: rawX 300, grab offset 40 and offsetLeft 20 give
				// left 240.
				final float newx = event.getRawX();
				final float newy = event.getRawY();
				
				if (dragEnabled) {
					// A move whose page point lies in a restricted zone is dropped whole: the view
					// stays put and dragStarted is not set. A null dragRestrictedArea never
					// matches.
					if (findZoneIndex(dragRestrictedArea, newx - offsetLeft, newy) == -1) {
						Object DisableXDraggingObj = dragSettings.get("DisableXDragging");
						// Missing axis flags default to false, so both axes move.
						final Boolean DisableXDragging = (DisableXDraggingObj == null) ? false : (Boolean)DisableXDraggingObj;
						Object DisableYDraggingObj = dragSettings.get("DisableYDragging");
						final Boolean DisableYDragging = (DisableYDraggingObj == null) ? false : (Boolean)DisableYDraggingObj;
						
						// Calculate coordinates on a relative system
						int nextLeft = DisableXDragging ? getLeft() : (int) (newx - dragOffsetX -offsetLeft);
						// A locked axis keeps the view's current coordinate. Vertical positions
						// use raw y with no page offset.
						int nextTop = DisableYDragging ? getTop() : (int) (newy - dragOffsetY);
						
						// Limits are optional. Each one found is scaled with AppContext, and when
						// it is crossed only its own axis is held at the current position while
						// the other axis still moves.
						HashMap dragLimits = (HashMap)dragSettings.get("DragLimits");
						
						/* 
						 * LOWER LIMIT
						 * | ______________________
						 * | |                    |
						 * v |   ______________   |
						 * X |   | View        |  |
						 *   |   |             |  |
						 *   |   |_____________|  |
						 *   |                    |
						 *   |____________________|
						 *                        
						 */
						if (dragLimits != null) {
							Object lowerLimitObj = (dragLimits == null) ? null : dragLimits.get("LowerLimit");
							if(lowerLimitObj != null) {
								final int lowerLimitY = AppContext.getInstance().scaleY(((NumericValue)lowerLimitObj).asFloat().floatValue());

								// Example: a scaled lower limit of 600, a height of 100 and
								// nextTop 520 give 620, which reaches the limit, so the view keeps
								// its current top.
								if(lowerLimitY <= (nextTop + getHeight())) {
									nextTop = getTop();
								}
							}
							
							/* 
							 * UPPER LIMIT
							 *                       
							 *                       
							 *      ______________   
							 *    _ |            |  
							 * X  | | View       |  
							 *    | |____________|  
							 *    |   
							 *    |                   
							 *                       
							 *                        
							 */
							 
							Object upperLimitObj = (dragLimits == null) ? null : dragLimits.get("UpperLimit");
							if(upperLimitObj != null) {
								final int upperLimitY = AppContext.getInstance().scaleY(((NumericValue)upperLimitObj).asFloat().floatValue());

								// A top edge at or above the limit keeps the current top; for
								// example, a limit of 50 and nextTop 40 rejects the vertical move.
								if(upperLimitY >= nextTop) {
									nextTop = getTop();
								}
							}
							
							
							/* 
							 * LEFT LIMIT
							 *  _                   
							 * | |                  
							 * | | View           
							 * X |______________   
							 * | |            |  
							 *   |            |  
							 *   |            |  
							 *                       
							 *                        
							 */
							Object leftLimitObj = (dragLimits == null) ? null : dragLimits.get("LeftLimit");
							if(leftLimitObj != null) {
								final int leftLimitX = AppContext.getInstance().scaleX(((NumericValue)leftLimitObj).asFloat().floatValue());

								// A left edge at or left of the limit keeps the current left.
								if(leftLimitX >= nextLeft) {
									nextLeft = getLeft();
								}
							}
							
							/* 
							 * RIGHT LIMIT
							 *                    _  
							 * X                  | | 
							 *     ______________ | | 
							 *    |            |  | | 
							 *    |            |  | | 
							 *    |____________|  | | 
							 *                       
							 *                        
							 */
							Object rightLimitObj = (dragLimits == null) ? null : dragLimits.get("RightLimit");
							if(rightLimitObj != null) {
								final int rightLimitX = AppContext.getInstance().scaleX(((NumericValue)rightLimitObj).asFloat().floatValue());
	
								// A right edge, nextLeft plus width, at or past the limit keeps
								// the current left.
								if(rightLimitX <= nextLeft + getWidth()) {
									nextLeft = getLeft();
								}
							}
						}
						
						// DragStartedNotifications fire once per gesture, on the first accepted
						// move rather than on the down.
						if(!dragStarted) {
				    		@SuppressWarnings("unchecked")
				    		final ArrayList<HashMap> dragStartedNotifications = (ArrayList<HashMap>)dragSettings.get("DragStartedNotifications");
						    if(dragStartedNotifications != null) {			    					   
				    				EventManager.getInstance().postNotifications(dragStartedNotifications);			    		
				    		}
				    		dragStarted = true;
			    		}
				    	
			    		 setLayoutParams(new PageLayoutParams(nextLeft, nextTop));
					}
				}
		}
	}
		
	
	public boolean canDrag () {
		return false;
	}	
	
	public void unregisterComponent() {				
		EventManager.getInstance().removeObserver(this);
	}
	
	public void disableDrag (final HashMap parameters) {
		dragEnabled = false;
	}
	
	public void disableNotifications (final HashMap parameters) {
		// isEnabled is false from here, so onTouchEvent passes every touch to FrameLayout.
		setEnabled(false);
		
		final EventManager eventManager = EventManager.getInstance();
		
		// Removal comes first so that the enable triggers registered next survive it, which leaves
		// enableNotifications as the way back.
		eventManager.removeObserver(this);
		eventManager.addObservers(this, "enableNotifications", (ArrayList<String>)properties.get("ComponentEnableTriggers"));
	}
	
	public void enableDrag (final HashMap parameters) {
		dragEnabled = true;
	}	
		
	public void enableNotifications (final HashMap parameters) {
		setEnabled(true);
			
		final EventManager eventManager = EventManager.getInstance();
		eventManager.addObservers(this, "showComponent", (ArrayList<String>)properties.get("ComponentLoadTriggers"));
		eventManager.addObservers(this, "hideComponent", (ArrayList<String>)properties.get("ComponentHideTriggers"));
		eventManager.addObservers(this, "disableNotifications", (ArrayList<String>)properties.get("ComponentDisableTriggers"));
		
		// Drag toggle triggers are registered only while drag is enabled, so enabling
		// notifications after disableDrag leaves EnableDragTriggers unregistered.
		if (dragEnabled) {
			eventManager.addObservers(this, "enableDrag", (ArrayList<String>)dragSettings.get("EnableDragTriggers"));
			eventManager.addObservers(this, "disableDrag", (ArrayList<String>)dragSettings.get("DisableDragTriggers"));
		}
	}
	
	public void hideComponent (final HashMap parameters) {
		 // Target of the "hideComponent" name registered for ComponentHideTriggers.
		 setVisibility(View.GONE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		 // A disabled or non-visible component handles no touches itself and leaves them to
		 // FrameLayout.
		 if(this.isEnabled() && this.getVisibility() == View.VISIBLE) 
		 {
		

		// Down, move and up are consumed; cancel and every other action fall through to
		// FrameLayout.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchBegan(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			onDragMove(event);
			return true;
		case MotionEvent.ACTION_UP:
			// A tap with no accepted move skips landing and only posts TouchEndedNotification.
			if(dragStarted) {
			    dragStarted = false;
			    if (dragEnabled) {
			    	
					// Landing is judged by the view's centre in its parent; for example, left 100
					// and width 80 give midpointX 140.
					final int midpointX = this.getLeft() + (this.getWidth() / 2);
					final int midpointY = this.getTop() + (this.getHeight() / 2);
						
						int finalIndex = findZoneIndex(landingZones, midpointX, midpointY);
						
						@SuppressWarnings("unchecked")
						final Object onlyInZones = dragSettings.get("landOnlyInLandingZones");
						
						// With landOnlyInLandingZones true and the centre outside every zone, the
						// view returns to posX/posY from its properties. DragCanceledNotifications
						// then fire instead of DragLandedNotifications.
						if (onlyInZones != null && (Boolean)onlyInZones && finalIndex == -1) {
							int posX = ((NumericValue)properties.get("posX")).asInteger();
							int posY = ((NumericValue)properties.get("posY")).asInteger();
						    	
							setLayoutParams(new PageLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, posX, posY));
							
							EventManager.getInstance().postNotifications((ArrayList<HashMap>)dragSettings.get("DragCanceledNotifications"));						 
						}
						else {
							
							// Inside a zone the view snaps only when both SnapPointX and
							// SnapPointY are set, and the zone's own Notifications fire before
							// DragLandedNotifications. DragLandedNotifications fire even when no
							// zone was hit.
							if(finalIndex >= 0) {
								final HashMap landed = (HashMap)landingZones.get(finalIndex);
								
								final Object snapX = landed.get("SnapPointX");
								final Object snapY = landed.get("SnapPointY");
								
							     if (snapX != null && snapY != null) {
							    	int posX = ((NumericValue)snapX).asInteger();
									int posY = ((NumericValue)snapY).asInteger();
							    	
									setLayoutParams(new PageLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, posX, posY));
								 }
								
								final ArrayList<HashMap> landingNotifications = ((ArrayList<HashMap>)(landed.get("Notifications")));
								EventManager.getInstance().postNotifications(landingNotifications);
		
							}
							
							final ArrayList<HashMap> dragLandedNotifications = (ArrayList<HashMap>)dragSettings.get("DragLandedNotifications");
							EventManager.getInstance().postNotifications(dragLandedNotifications);
						}
				}
			    
			}
			// Fires on every up, whether or not a drag happened.
			final ArrayList<HashMap> touchEndedNotifications = (ArrayList<HashMap>)properties.get("TouchEndedNotification");
			if(touchEndedNotifications != null) {
				EventManager.getInstance().postNotifications(touchEndedNotifications);
			}
			
			return true;
			
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		
		return super.onTouchEvent(event);
		
		 }
		 else
		 {
		return super.onTouchEvent(event);
		 }
	}

	// Generic event helper methods

	public void showComponent (final HashMap parameters){
		// Target of the "showComponent" name registered for ComponentLoadTriggers in
		// enableNotifications.
		setVisibility(View.VISIBLE);
	}
}
