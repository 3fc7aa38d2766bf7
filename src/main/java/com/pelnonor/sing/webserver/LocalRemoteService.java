/*
 * A bound Android service that runs a local HTTPS server on the loopback address and lets clients
 * control it through an AIDL binder. onBind stores the user token and returns a single binder.
 * That binder registers a listener, updates the cipher key, starts the server with a web root and
 * key store path, or stops it. startServer builds an AndServer with a TLS context from
 * createSslContext and reports each outcome to the registered listener. The server field is shared
 * between the binder calls and the server callbacks, which clear it when the server stops or
 * fails.
 */
package com.pelnonor.sing.webserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pelnonor.sing.ILocalService;
import com.pelnonor.sing.IServiceListener;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.webserver.cipher.CipherManager;
import com.pelnonor.sing.webserver.cipher.KeyConfig;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.cocos2dx.javascript.AppCfg;
import org.json.JSONObject;

public class LocalRemoteService extends Service {
    private static final String logTag = "LocalRemoteService";
    /**
     * Binding to the loopback address keeps the server reachable only from this device.
     */
    private static final String localHost = "127.0.0.1";
    /**
     * Used when the bind intent carries no localServerPort extra.
     */
    private static final int defaultPort = 7910;
    private static final String keyPassword = "123456";
    /**
     * Stays null until the first start, and is set back to null by onStopped and onException.
     */
    private Server server;
    private ILocalService.Stub binder;
    /**
     * Only one listener is held, so a later registerListener call replaces the earlier one.
     */
    private IServiceListener listener;

    @Nullable @Override public IBinder onBind(Intent intent) {
        // The token is updated on every bind, even when the existing binder is returned.
        AppCfg.setToken(intent.getStringExtra("utoken"));
        // The binder is built once and reused. startWebServer captures the intent of this first
        // bind, so the port always comes from that intent.
        if (binder == null) {
            binder = new ILocalService.Stub() {
                @Override public void registerListener(IServiceListener serviceListener) {
                    listener = serviceListener;
                }

                @Override public boolean updateCipherInfo(String keyInfo) {
                    // An empty or null keyInfo clears the current key through refresh(null) and
                    // reports false.
                    if (TextUtils.isEmpty(keyInfo)) {
                        CipherManager.getInstance().refresh(null);
                        return false;
                    }

                    // If keyInfo is not parseable JSON, keyObj is null; the method returns false
                    // and the current key stays in place.
                    JSONObject keyObj = JSONObjectUtil.safeBuildJSONObject(keyInfo);
                    if (keyObj != null) {
                        String key = JSONObjectUtil.safeReadString(keyObj, "key");
                        int offset = JSONObjectUtil.safeReadInt(keyObj, "em");

                        KeyConfig keyConfig = new KeyConfig();
                        keyConfig.setKey(key);
                        keyConfig.setOffset(offset);
                        // Only a valid offset (0 to 31) switches the key and returns true.
                        if (CipherManager.getInstance().isValidOffset(keyConfig.getOffset())) {
                            CipherManager.getInstance().refresh(keyConfig);
                            return true;
                        }
                    }
                    return false;
                }

                @Override public void stop() {
                    stopServer();
                }

                @Override public void startWebServer(String webServerRoot, String cacheKeyPath) {
                    try{
                        LocalWebsite.setWebServerRoot(webServerRoot);
                        int port = intent.getIntExtra("localServerPort", defaultPort);
                        // Any exception thrown here, including a TLS setup failure from
                        // createSslContext, is caught below and reported instead of reaching the
                        // binder caller.
                        startServer(cacheKeyPath, port);
                    } catch (Exception e) {
                        // When no listener has been registered, the failure is dropped without a
                        // report.
                        if (listener != null) {
                            try {
                                listener.onError(-1, e.getMessage());
                            } catch (RemoteException re) {
                                re.printStackTrace();
                            }
                        }
                    }
                }
            };
        }
        return binder;
    }

    @Override public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    private void startServer(String cacheKeyPath, int port) throws Exception {
        // A server that is already running is reported as a success straight away, and the port
        // and key path of this call are ignored.
        if (server != null && server.isRunning()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // Reached only when no running server exists, so a fresh server replaces any stopped
        // instance.
        if (server == null || !server.isRunning()) {
            server = AndServer.serverBuilder(this)
                .inetAddress(InetAddress.getByName(localHost))
                .sslContext(createSslContext(cacheKeyPath))
                .sslSocketInitializer(serverSocket -> {})
                .port(port)
                .timeout(5, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override public void onStarted() {
                        Log.d(logTag, "onStarted");
                        try {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onStopped() {
                        Log.d(logTag, "onStopped: ");
                        // Clearing the reference lets the next startServer build a new server
                        // after a shutdown.
                        server = null;
                    }

                    @Override public void onException(Exception e) {
                        Log.d(logTag, "onException: " + e.getMessage());
                        // AndServer keeps reporting a failed server as running, so the reference
                        // is cleared and the next startServer builds a new server.
                        server = null;
                        try {
                            if (listener != null) {
                                listener.onError(-1, e.getMessage());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                })
                .build();
        }
        // The outcome of startup reaches the listener through onStarted or onException.
        server.startup();
    }

    private void stopServer(){
        // Only a running server is shut down; its onStopped callback then clears the field.
        if (server != null && server.isRunning()) {
            server.shutdown();
        }
    }

    /**
     * Store and keys share one password, and the store uses the platform default type. Throws on
     * any failure, so startWebServer reports the error rather than starting a server without TLS.
     */
    private SSLContext createSslContext(String cacheKeyPath) {
        SSLContext result = null;
        try {
            char[] password = keyPassword.toCharArray();

            // Loads the key store from the file that LocalServiceManager copied out of the assets.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream keyStream = new FileInputStream(cacheKeyPath);
            keyStore.load(keyStream, password);
            keyStream.close();

            // Set up key manager factory to use our key store
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            // Initialize the SSLContext to work with our key managers.
            result = SSLContext.getInstance("TLS");
            // Only key managers are supplied, because the context serves a server certificate;
            // null trust managers make JSSE fall back to its default trust managers.
            result.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("TLS setup failed: " + e, e);
        }

        return result;
    }

}
