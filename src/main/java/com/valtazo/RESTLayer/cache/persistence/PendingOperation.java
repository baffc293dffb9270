/*
 * Holds one queued operation's entity name, operation, entity ID and stored row ID.
 */
package com.valtazo.RESTLayer.cache.persistence;

public class PendingOperation 
{
	private long nID;
	public String entity_name;
	public String operation;
	public String entity_ID;
		
	public void setID(long id)
	{
		nID= id;
	}
	public long getID()
	{
		return nID;
	}
	

}
