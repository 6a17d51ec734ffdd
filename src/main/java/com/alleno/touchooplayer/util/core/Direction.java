package com.alleno.touchooplayer.util.core;

/**
 * Reading direction of a book.
 */
public enum Direction {
	LTR,
	RTL
}
