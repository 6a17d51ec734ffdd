/*
 * Empty interface; FontFitTextView declares a field of this type.
 */
package com.alleno.touchooplayer.Components;

public interface ResizeListener {
}
