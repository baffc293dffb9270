/*
 * Pairs a Goal with a separate long localID.
 */
package com.valtazo.RESTLayer.cache.persistence;

import com.valtazo.RESTLayer.marshalling.model.Goal;

public class GoalStruct {
	public Goal goal;
	public long localID;
}
