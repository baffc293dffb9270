package com.evrizo.model;

import com.valtazo.RESTLayer.marshalling.model.Event;

/**
 * A raw sensor data event: an Event whose data holds the samples.
 */
public class RawDataEvent extends Event {
}
