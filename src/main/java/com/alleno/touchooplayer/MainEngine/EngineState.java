package com.alleno.touchooplayer.MainEngine;

/**
 * describes the alleno main engine different states. used for ordering the engine flow
 *
 */
enum EngineState
{
	/**
	 * States are only compared for equality; the declared order is not used.
	 */
	NOT_STARTED_YET,
	SHOWING,
	CANCELLING,
	CANCELLED,
	FINISHED_LOADING,
	FINISHED_SHOWING,
}
