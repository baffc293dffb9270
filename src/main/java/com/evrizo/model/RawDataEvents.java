/*
 * Holder for a list of raw data events plus hypermedia; the list is created on the first getEvents
 * call, so getEvents never returns null and callers add to it directly.
 */
package com.evrizo.model;

import com.valtazo.RESTLayer.marshalling.model.Hypermedia;

import java.util.ArrayList;
import java.util.List;

public class RawDataEvents {

    protected List<RawDataEvent> events;

    public List<RawDataEvent> getEvents() {
        if (events == null) {
            events = new ArrayList<RawDataEvent>();
        }
        return this.events;
    }

    protected Hypermedia hypermedia;
    
    public Hypermedia getHypermedia() {
        return hypermedia;
    }

    public void setHypermedia(Hypermedia value) {
        this.hypermedia = value;
    }

}
