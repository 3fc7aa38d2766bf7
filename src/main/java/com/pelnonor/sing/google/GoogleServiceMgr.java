/*
 * Singleton that runs Google sign-in and reports the signed-in account as a map. signIn stores the
 * callback and Activity, builds a sign-in client and starts the sign-in screen. The host Activity
 * must forward its onActivityResult here, where the result becomes a map for LoginCallback or an
 * error code for onLoginFailed. getLastAccountInfo reads the cached account without any UI.
 * signOut reuses the client that signIn or getLastAccountInfo last stored, so one of them must run
 * first.
 */
package com.pelnonor.sing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleServiceMgr {
    public static String LOG_TAG = "GoogleServiceMgr";
    public static int BASE_REQUEST_CODE = 6000;
    /**
     * Works out to 6001 and is fixed at class load, so changing BASE_REQUEST_CODE later does not
     * move it; onActivityResult claims only this code.
     */
    public static int SIGN_IN_REQUEST_CODE = BASE_REQUEST_CODE + 1;

    // dispatch result keys
    public static final String KEY_NAME = "name";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ID_TOKEN = "id_token";
    public static final String KEY_PHOTO = "photo";

    private static final String CLIENT_ID_PRIMARY = "YOUR_CLIENT_ID_1.apps.googleusercontent.com";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID_2.apps.googleusercontent.com";

    private Context context;
    /**
     * Replaced on each signIn or getLastAccountInfo; signOut refuses to run while it is still
     * null.
     */
    GoogleSignInClient signInClient;
    private LoginCallback loginCallback;
    private SignOutCallback signOutCallback;
    private static GoogleServiceMgr instance = null;
    private static final int ERROR_ACCOUNT_NULL = 1000;

    /**
     * Creates the one shared instance on first use; later calls return it, so the context and
     * callbacks set earlier persist between calls.
     */
    public static GoogleServiceMgr getInstance() {
        if (instance == null) {
            instance = new GoogleServiceMgr();
        }
        return instance;
    }

    private GoogleServiceMgr() {
        Log.d(LOG_TAG, "GoogleServiceMgr Create");
    }

    public void dispatchOnUiThread(final String fromFunc, final Map kv) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns true whenever the request code matches, whether login succeeded or failed, and false
     * otherwise so the caller can handle other request codes itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // google login
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            Log.i(LOG_TAG, "onActivityResult:from:" + requestCode + " result:" + resultCode);
            // google sdk api 已经封装好了, 不再需要关注RESULT_OK和RESULT_CANCELED
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException when sign-in fails or is cancelled; its status code and
                // message are passed to onLoginFailed.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Map accountMap = toAccountMap(account);
                // toAccountMap returns null only for a null account, which is reported with
                // ERROR_ACCOUNT_NULL.
                if (accountMap != null) {
                    notifyLoginSuccess(accountMap);
                } else {
                    notifyLoginFailed(ERROR_ACCOUNT_NULL, "acc info is null");
                }
            } catch (ApiException e) {
                notifyLoginFailed(e.getStatusCode(), e.getMessage());
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * With no callback registered the result is only logged and then dropped.
     */
    private void notifyLoginSuccess(Map accountInfo) {
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(accountInfo);
        } else {
            Log.e(LOG_TAG, "onLoginSucc not impl callback");
        }
    }

    private void notifyLoginFailed(int code, String msg) {
        if (loginCallback != null) {
            loginCallback.onLoginFailed(code, msg);
        } else {
            Log.e(LOG_TAG, "onLoginFailed not impl callback");
        }
    }

    /**
     * Replaces any earlier callback and context; activity must be an Activity because the intent is
     * started from it.
     */
    public void signIn(Context activity, LoginCallback loginCallback) {
        // Stored before starting the intent so onActivityResult and a later signOut can find them.
        this.loginCallback = loginCallback;
        this.context = activity;

        // Asks for the account id, email and an id token for CLIENT_ID, which are the values
        // toAccountMap copies out.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(CLIENT_ID)
                .requestEmail()
                .build();
        // Kept in the field so signOut can use this client later.
        signInClient = GoogleSignIn.getClient(activity, gso);
        Intent intent = signInClient.getSignInIntent();
        ((Activity) activity).startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
    }

    /**
     * Uses the context from setContext or an earlier signIn. Returns null when no account is
     * cached, otherwise the same map shape as a login success. It also rebuilds signInClient, so
     * signOut works after this call alone.
     */
    public Map getLastAccountInfo() {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestIdToken(CLIENT_ID)
                .build();
        signInClient = GoogleSignIn.getClient(context, gso);
        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (lastAccount == null) {
            return null; // not signed in
        } else {
            return toAccountMap(lastAccount);
        }
    }

    /**
     * Name, account id, email and id token go into the map; the photo is read but not added, so
     * KEY_PHOTO never appears.
     */
    private Map toAccountMap(GoogleSignInAccount account) {
        if (account == null) {
            return null;
        }
        String name = account.getDisplayName();
        String email = account.getEmail();
        String accountId = account.getId();
        String idToken = account.getIdToken();
        account.getPhotoUrl();
        Log.d(LOG_TAG, "GOOGLE_LOGIN_NAME:" + name);
        Log.d(LOG_TAG, "GOOGLE_LOGIN_ID:" + accountId);
        Log.d(LOG_TAG, "GOOGLE_LOGIN_EMAIL:" + email);
        // the token itself is not written to the log
        Log.d(LOG_TAG, "GOOGLE_LOGIN_TOKEN:" + (idToken != null ? "<hidden>" : null));
        // Insertion order is name, account_id, email, id_token; any of these values may be null.
        Map accountMap = new LinkedHashMap();
        accountMap.put(KEY_NAME, name);
        accountMap.put(KEY_ACCOUNT_ID, accountId);
        accountMap.put(KEY_EMAIL, email);
        accountMap.put(KEY_ID_TOKEN, idToken);
        return accountMap;
    }

    /**
     * Returns true as soon as sign-out is started, not when it finishes; completion arrives later
     * through the callback. The listener is tied to the stored context, which must therefore be an
     * Activity. With no client, it returns false and the callback never fires.
     */
    public boolean signOut(SignOutCallback callback) {
        this.signOutCallback = callback;
        if (signInClient != null) {
            signInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.d(LOG_TAG, "");
                    // Reads the field rather than the parameter, so a later signOut call changes
                    // which callback a pending completion runs.
                    if (signOutCallback != null) {
                        signOutCallback.onSignOutComplete();
                    }
                }
            });
            Log.e(LOG_TAG, "signOut called");
            return true;
        } else {
            Log.e(LOG_TAG, "signOut must call after signIn");
            return false;
        }
    }
}
