/*
 * Declares an empty final class with no fields or methods.
 */
package com.alleno;

public final class EmptyResources
{
}
