/*
 * Lifecycle states that a DelayedTask passes through from construction to running or cancellation.
 */
package com.alleno.touchooplayer.util;

enum TaskState {
  UNINITIALIZED,
  SCHECHULED,
  FINISHED,
  CANCELLED
}
