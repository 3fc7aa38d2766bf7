package com.pelnonor.sing.ui.musicscorengine;

import android.content.Context;

/**
 * Settings for uploading a score session's recorded parts: the app context and the score mode
 * the parts belong to, set when the score screen opens.
 */
class MultiAudioFileUpload {
    private static Context appContext;
    private static int scoreModel;

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static void setScoreModel(int model) {
        scoreModel = model;
    }
}
