package com.alleno.touchooplayer.MainEngine;

import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * the TC event manager object. used for notifications observer registry among th other objects of the dashboard
 */
public final class EventManager 
{
	
		////////////////////////////////////////////////
		////
		////		singleton
		////
		////////////////////////////////////////////////
		
		// only one global instance	
		private static EventManager instance = null;
						
		/**
		 * this routine allocates a single instance of the event manager
		 * @return
		 */
		public static EventManager getInstance()
		{			
			// Lazy creation is not synchronized, so the first call should come from one thread.
			// The constructor's Handler binds to that thread's Looper.
			if (instance == null)
			{
				instance = new EventManager();
			}
			
			return instance;
		}
		
		/**
		 * this routine resets the instance
		 */
		public static void reset()
		{
			// The next getInstance() builds a manager with an empty registry, so every observer
			// must register again. Delayed posts already queued still run on the old instance.
			instance = null;
		}				

		////////////////////////////////////////////////
		////
		////		members
		////
		////////////////////////////////////////////////
	
		/**
		 * the observers dictionary : {string notificationName : {observer : set of method names}}
		 */
		private HashMap observers = null;
		
		/**
		 * the delayed notifications hadler. used to handle delayed notifications
		 */
		Handler handler = null;
		
		/* ================================
		   ctor
		   ================================ */

		/**
		 * creates the observers dictionary and the delayed notifications handler
		 */
		private EventManager()
		{
			observers = new HashMap();
			// The no-argument Handler binds to the creating thread's Looper and throws if there is
			// none. Delayed notifications run on that thread.
			handler = new Handler();
		}
		
	/* ================================
	   methods
	   ================================ */

		/**
		 * untag given object from notification. no error if no such obect to remvoe. 
		 * @param obj
		 */
		public final void removeObserver(Object obj)
		{
			if (null == obj){ return; }
			
			// we keep a seperstae list of all notifications that have empty observers list
			// once remove finishes cleanup phase (reomoes all obj)-> we remove all those 
			// notifications from the notifications dictionary.
			ArrayList notificationToDelete = new ArrayList();
			
			// go throug all dictionary and remove the given object, if exist. if after removal the notification item is empty - remove it as well.
			for (Iterator iterator = observers.entrySet().iterator(); iterator.hasNext();) 
			{
				// Only the inner maps are changed while iterating. Outer keys are removed in the
				// second loop to avoid a ConcurrentModificationException on the outer map.
				Map.Entry obsEntry = (Map.Entry) iterator.next();
								
				HashMap currObserversMap = (HashMap) obsEntry.getValue();
						
				// remove the observer from current observers list
				currObserversMap.remove(obj);

				// if after that we dont have any observers left - add the notification to the delete list
				if (currObserversMap.size() == 0)
				{
					notificationToDelete.add((String) obsEntry.getKey());
				}
			}
			
			// go through notifications to remove and remove them
			for (Iterator iterator = notificationToDelete.iterator(); iterator.hasNext();) 
			{
				String notificationName = (String) iterator.next();
				observers.remove(notificationName);
			}
		}
				
		/**
		 * this routine adds a selector method to the observers dictionary.
		 * @param obj
		 * @param methodName
		 * @param notificationName
		 */
		public final void addObserver(Object obj, String methodName, String notificationName)
		{
			// Null or empty arguments are ignored silently. Registering the same method twice for
			// one object and name keeps a single entry, since names are held in a HashSet.
			if (null == obj || null == methodName || null == notificationName ||
				methodName.length() == 0 || notificationName.length() == 0) // emptyness nord to be checked as well
			{
				return;
			}
			
			// extract the observer array from the outer dictionary
			HashMap currObserversMap = (HashMap) observers.get(notificationName);
			
			// we just registered for the very first notification with that name
			if (null == currObserversMap)
			{
				currObserversMap = new HashMap();
				observers.put(notificationName, currObserversMap);
			}
			
			// extract the observer data
			HashSet methodNames = (HashSet) currObserversMap.get(obj);
			
			// we dont have any registers from this observer
			if (null == methodNames)
			{
				methodNames = new HashSet();
				currObserversMap.put(obj, methodNames);
			}
			
			// all objects and dictionary are set - we put the selector name in it now
			methodNames.add(methodName);
		}
				
		/**
		 * this routine registeres an observer (object) for notifications (dictionary) 
		 * @param obj
		 * @param methodName
		 * @param notifications
		 */
		public final void addObservers(Object obj, String methodName, ArrayList notifications)
		{
			// get passed if it cant go wrong
			if (notifications == null || notifications.size() == 0 ||
				null == obj 	   ||
				null == methodName || methodName.length() == 0)
			{
				return;
			}
			
			// go over the name keys array and add each one of out
			for (Iterator iterator = notifications.iterator(); iterator.hasNext();)
			{
				String key = (String) iterator.next();
				addObserver(obj, methodName, key);
			}
		}
		
		/**
		 * this routine loops over a notifications list containing the trigger and dictionary for each notification and adds them to the notifications list kept here
		 * @param obj
		 * @param methodName
		 * @param notifications
		 */
		public final void addObserversFromMaps(Object obj, String methodName, ArrayList notifications)
		{
			// get passed if it cant go wrong
			if (notifications == null || notifications.size() == 0 ||
				null == obj 	   ||
				null == methodName || methodName.length() == 0)
			{
				return;
			}
			
			// go over the notification maps and add each one of out
			for (Iterator iterator = notifications.iterator(); iterator.hasNext();)
			{
				HashMap map = (HashMap) iterator.next();
				// A map without NotificationName yields null, which addObserver ignores. Any item
				// that is not a HashMap makes the cast throw.
				String key = (String) map.get("NotificationName");
				
				addObserver(obj, methodName, key);
			}
		}

		/**
		 * this routine pushes a posted notificationName name to all relevant observers
		 * @param notificationName
		 */
		public final void postNotification(String notificationName, HashMap extraParams)
		{
			if (null == notificationName || notificationName.length() == 0)
			{
				return;
			}						
			
			// every notification except the interaction one posts an interaction notification as well
				if (!notificationName.equals("TCInteractionNotification"))
				{
					// Every other notification first posts TCInteractionNotification
					// synchronously, before its own observers run. The name check stops this from
					// recursing.
					postNotification("TCInteractionNotification", null);
				}

			// get the registered selectors for this event
			HashMap allObservers = (HashMap) observers.get(notificationName);
			
			// nothing to invoke - return here
			if (null == allObservers || allObservers.size() == 0)
			{
				return;
			}
			
			// regroup the observers into {object : list of callback method names} before invoking them
			HashMap elementsToInvoke = new HashMap();
			
			// base run over the disctionary elements and popup callback informatino
			for (Iterator iterator = allObservers.entrySet().iterator(); iterator.hasNext();)
			{
				// Callbacks are copied into a separate map first, so an observer that registers or
				// unregisters during its callback does not disturb this iteration. Calls follow
				// HashMap order, which is unspecified.
				Map.Entry currElement = (Map.Entry) iterator.next();
				Object currObject = currElement.getKey();
				HashSet callbacks = (HashSet) currElement.getValue();
				
				// run over the set and add each callback info to our layout
				for (Iterator iterator2 = callbacks.iterator(); iterator2.hasNext();)
				{
					String currCallback = (String) iterator2.next();
					
					// get current callback set based on object				
					ArrayList callbacksList = (ArrayList) elementsToInvoke.get(currObject);
					
					if (null == callbacksList)
					{
						callbacksList = new ArrayList();
						elementsToInvoke.put(currObject, callbacksList);
					}
					
					// now add the current callback to the list
					callbacksList.add(currCallback);
				}			
			}
			
			// now we will run over our list and invoke our callback
			for (Iterator iterator = elementsToInvoke.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry currElement = (Map.Entry) iterator.next();
				Object currObject = currElement.getKey();
				ArrayList callbacks = (ArrayList) currElement.getValue();
				
				// now run over this board and call each one's callback method
				for (Iterator iterator2 = callbacks.iterator(); iterator2.hasNext();)
				{
					String curCallback = (String) iterator2.next();
								
					try 
					{
					    Class[] paramTypes = new Class[] { HashMap.class };
					    // A callback must be a public method taking exactly one HashMap, because
					    // getMethod only finds public methods with that exact signature.
					    Method method = currObject.getClass().getMethod(curCallback, paramTypes);
					    
					    // prepare out paramaeters
					    if (null == extraParams)
					    {
					    	// One map is shared by every callback of this post, and a caller's map
					    	// is modified in place. A callback that changes it affects the ones
					    	// called after it.
					    	extraParams = new HashMap();
					    }
					     					    
					    // insert notification name to the params in ot order to teach the receivers how to identfy the notification
					    extraParams.put("name", notificationName);
					    
					    // Failures are caught per callback, so the remaining observers still run.
					    // Exceptions thrown inside a callback arrive wrapped in
					    // InvocationTargetException.
					    method.invoke(currObject, extraParams);
					    
					}catch (IllegalArgumentException e) 
					{
						// argument mismatch
					}
					catch (IllegalAccessException e) 
					{
					}
					catch (InvocationTargetException e) 
					{
					}
					catch (SecurityException e) 
					{
					} 
					catch (NoSuchMethodException nsme)
					{
						// case : missing func
					}
				}
			}
		}
		
		/**
		 * this routine is the main entry for posting a notification. The notification param is a map that has the notification name and its parameters, if any
		 * @param notifications
		 */
		
		public final void postNotifications(ArrayList notifications)
		{
			// bad or empty list - jits out
			if (null == notifications || notifications.size() == 0)
			{
				return;
			}
			
			// go over the list and send each notificati
			for (Iterator iterator = notifications.iterator(); iterator.hasNext();) 
			{
				HashMap notification = (HashMap) iterator.next();
				
				// extract notification name
				String notificationName = (String) notification.get("NotificationName");

				
				// Items without a name are skipped, and the rest of the list is still sent.
				if (null == notificationName || notificationName.length() == 0)
				{
					// bad item. continue to the next item.
					continue;
				}						
				
				// extract delay and params
				float delay  			  = 0.0f;
				NumericValue notfDelay    = (NumericValue)notification.get("Delay");
				HashMap extraParams		  = (HashMap)notification.get("Context");
				// A missing or negative Delay means the notification is sent immediately.
				if (null != notfDelay && !(notfDelay.asFloat() < 0.0f))
				{
					delay = notfDelay.asFloat();	
				}

				
				// if zero delay is needed dont marshal a handler nor any runnable obect - juse pass the params
				if (delay == 0.0f)
				{
					// With zero delay it is delivered synchronously on the caller's thread, before
					// the next list item is read.
					postNotification(notificationName, extraParams);
				}
				else
				{
					// post it
					DelayedNotification delayedNotf = new DelayedNotification(this, notificationName, extraParams);
					// Delay is in seconds: 1.5 becomes 1500 ms. The cast truncates fractions of a
					// millisecond.
					handler.postDelayed(delayedNotf, (long)(delay * 1000.0f));
				}
											
			}
		}
}
