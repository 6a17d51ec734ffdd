/*
 * Orders page components by ascending z-order. compare subtracts the second component's getZOrder
 * from the first, so a component with z 1 sorts before one with z 5. Both arguments must be
 * BaseComponent.
 */
package com.alleno.touchooplayer.MainEngine;

import com.alleno.touchooplayer.Components.BaseComponent;

import java.util.Comparator;

final class ComponentOrderComparator implements Comparator {
	final Page page;
	
	ComponentOrderComparator(Page thePage){
		super();
		page = thePage;
	}
	
	@Override
	public final int compare(Object component1, Object component2){		
		final BaseComponent boxedComponent1 = (BaseComponent)component1;
		final BaseComponent boxedComponent2 = (BaseComponent)component2;		
		final int z1 = boxedComponent1.getZOrder();
		final int z2 = boxedComponent2.getZOrder();		
		return z1 - z2;
	}

}
