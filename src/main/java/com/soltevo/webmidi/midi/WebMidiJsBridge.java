/*
 * Receives calls from page JavaScript through three @JavascriptInterface methods and passes each
 * string argument, unparsed, to WebMidiManager.dispatchMessage with an event code: onready gives
 * READY_EVENT, send gives SEND_EVENT and clear gives CLEAR_EVENT. The bridge holds no state beyond
 * the manager it was built with.
 */
package com.soltevo.webmidi.midi;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebMidiJsBridge {

    private static final String TAG= "WebMidiJavaScript";

    /**
     * Event codes passed as the first argument of dispatchMessage, one for each bridge method.
     */
    public static final int READY_EVENT = 1;
    public static final int SEND_EVENT = 2;
    public static final int CLEAR_EVENT = 3;


    public static final String INJECTED_NAME = "Android";
    public static final String CALLBACK_ON_READY = "_callback_onReady";
    public static final String CALLBACK_ON_NOT_READY = "_callback_onNotReady";
    public static final String CALLBACK_ON_ADD_SOURCE = "_callback_addSource";
    public static final String CALLBACK_ON_REMOVE_SOURCE = "_callback_removeSource";
    public static final String CALLBACK_ON_ADD_DESTINATION = "_callback_addDestination";
    public static final String CALLBACK_ON_REMOVE_DESTINATION = "_callback_removeDestination";
    public static final String CALLBACK_ON_RECEIVE_MIDI_MESSAGE = "_callback_receiveMIDIMessage";

    WebMidiManager manager;

    public WebMidiJsBridge(WebMidiManager manager){
        this.manager = manager;
    }


    @JavascriptInterface
    public void clear(String param){
        Log.w(TAG, "clear: param:" + param);
        manager.dispatchMessage(CLEAR_EVENT, param);
    }

    @JavascriptInterface
    public void onready(String param){
        Log.w(TAG,"onready : param:" + param);
        manager.dispatchMessage(READY_EVENT, param);
    }

    @JavascriptInterface
    public void send(String param){
        manager.dispatchMessage(SEND_EVENT, param);
    }
}
