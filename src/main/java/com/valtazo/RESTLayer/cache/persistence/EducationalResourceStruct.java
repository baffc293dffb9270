/*
 * Public data holder grouping an Educational object, a local id, a viewed string that defaults to
 * empty, and an int counter.
 */
package com.valtazo.RESTLayer.cache.persistence;

import com.valtazo.RESTLayer.marshalling.model.Educational;

public class EducationalResourceStruct 
{
	public Educational educational;
	public long localID;
	public String viewed = "";
	public int nVisualizations;
}
