/*
 * An empty final class with no fields or methods.
 */
package com.alleno.touchooplayer.components;

public final class Constants {
}
