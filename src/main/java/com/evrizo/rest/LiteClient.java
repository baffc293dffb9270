/*
 * Creates a single shared LiteClient on first use and passes addEvents straight on to
 * UserManager's instance.
 */
package com.evrizo.rest;

import android.content.Context;

import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.marshalling.model.Events;

/**
 * The data-labeling client's way to the aggregator: hands events on to UserManager.addEvents.
 */
public class LiteClient {

    private static LiteClient instance;

    public static LiteClient getInstance() {
        if (instance == null) {
            instance = new LiteClient();
        }
        return instance;
    }

    public void addEvents(Context ctx, Events events, AddEventsCallback callback) {
        // The outcome reaches the caller only through the callback it passes in.
        UserManager.getInstance_2().addEvents(ctx, events, callback);
    }
}
