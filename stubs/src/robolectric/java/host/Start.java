// The start: runs the app under Robolectric as Android would (the manifest's Application, then the
// launcher MainActivity) and plays the hosts' side of a short script given with -Dstart (steps split
// by ';' or new lines) or -Dstart.file:
//   flutter <method> [json arguments]   a call from the Dart side on channel:call_native
//   cocos <event_type> [extra_data]     a request broadcast from the Cocos game
//   game <method> [arguments..]         the Cocos game calls a static method of JSBridgeManager
//   usb attach [vendorId] | usb detach | usb bytes <hex..>       the stand-in USB piano
//   ble connect <address> | ble disconnect | ble bytes <hex..>   the stand-in BLE piano
//   ble found <address> [name]          a BLE-MIDI piano advertising, seen by the system's LE scanner
//   event <code> [ints..]               an event from the native MIDI core
//   answer <native method> <json>       what the piano answers to that query of the native core
//                                       (e.g. answer isValidated true, answer getDevStaticInfo {"deviceClass":34})
//   grant <permission..> | deny <permission..>   the user's answer to the open permission request
//   page call <interface>.<method> [argument] | page loaded | page go <url>   the top screen's web page
//   intent <activity class> [json extras]        an explicit intent from outside the app
//   tap <view id name or text> [n] | seek <view id name> <value> [n] | screen    the user on the top screen
//   wait <ms>                           lets the app's timers and threads run
// As the device would, it draws the top screen's windows each frame, gives each shown TextureView its
// surface and reads each media source the app plays (its real duration, or an error).
// It prints each reply, each call native code makes to Flutter, each message and script to the Cocos
// game, each script evaluated in a page, each started screen (which it shows) and its result, each
// toast and each command reaching the native MIDI core or the synth, then exits. Run: mvn -q test -Dtest=Start -Dstart="flutter device_id"
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnonor.sing.MainActivity;
import com.pelnonor.sing.utils.JSONObjectUtil;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import jp.selronia.blemidi.BleMidiConnManager;
import jp.selronia.driver.midi.util.UsbMidiDriver;
import nativestandin.ShadowFluidSynth;
import nativestandin.ShadowMidiDevice;
import nativestandin.ShadowSoltevoAudioPlayer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class Start {
    private static final String CHANNEL = "channel:call_native";

    private final Context app = RuntimeEnvironment.getApplication();
    /** The screens on show, bottom first: the launcher, then each one started since. */
    private final List<Screen> screens = new ArrayList<>();
    /** The system's permission requests waiting for the user's answer (controller null). */
    private final List<Screen> permissionRequests = new ArrayList<>();
    /** The requests the start itself sends as the game, not printed again when they arrive. */
    private final List<String> cocosRequests = new ArrayList<>();
    private UsbDevice usbPiano;
    private android.widget.Toast lastToast;
    /** The TextureViews that got their surface. */
    private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    private int nativeCalls;
    private int synthCalls;
    private int cocosScripts;
    private int pageScripts;
    /** The id the download manager gives its next request. */
    private long nextDownload;

    /** A screen the host created; requestCode is -1 unless it was started for a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity requester;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity requester, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("start.file") != null
                ? new String(Files.readAllBytes(Paths.get(System.getProperty("start.file"))))
                : System.getProperty("start", "");
        // services such as the local web server run for real when bound, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        // the device's Bluetooth is on, and the system knows the microphone's permission group
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PermissionGroupInfo microphone = new PermissionGroupInfo();
        microphone.name = "android.permission-group.MICROPHONE";
        microphone.packageName = "android";
        microphone.labelRes = com.android.internal.R.string.status_bar_microphone;
        microphone.icon = com.android.internal.R.drawable.perm_group_microphone;
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(microphone);
        // the device's decoder reads each media source MediaPlayer is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(ReflectionHelpers.getField(source, "dataSource")));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        screens.add(new Screen(main, launch, null, -1));
        MainActivity activity = main.get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        dart.setDartHandler(CHANNEL, (call, result) -> {
            print("native -> flutter: " + call);
            result.success(null);
        });
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                print("native -> cocos: " + intent.getStringExtra("extra"));
            }
        }, new IntentFilter("app_call_cocos_event_receiver"), ContextCompat.RECEIVER_EXPORTED);
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String request = intent.getStringExtra("event_type") + " " + intent.getStringExtra("extra_data");
                if (!cocosRequests.remove(request)) {
                    print("cocos -> native: " + request);
                }
            }
        }, new IntentFilter("com.pelnonor.helper.channel"), ContextCompat.RECEIVER_NOT_EXPORTED);
        print("started: " + app.getClass().getName() + ", " + activity.getClass().getName());
        settle(0);
        for (String line : script.split("[;\n]")) {
            line = line.trim();
            if (!line.isEmpty()) {
                print("> " + line);
                step(line, dart);
                settle(100);
            }
        }
        activity.finish();
        settle(0);
    }

    private void step(String line, DartExecutor dart) throws Exception {
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "flutter":
                dart.invokeFromDart(CHANNEL, new MethodCall(words[1], arguments(words.length > 2 ? rest : null)),
                        new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {
                                print("reply: " + result);
                            }

                            @Override
                            public void error(String code, String message, Object details) {
                                print("reply: error " + code + " " + message);
                            }

                            @Override
                            public void notImplemented() {
                                print("reply: not implemented");
                            }
                        });
                break;
            case "cocos":
                cocosRequests.add(words[1] + " " + rest);
                app.sendBroadcast(new Intent("com.pelnonor.helper.channel").setPackage(app.getPackageName())
                        .putExtra("event_type", words[1]).putExtra("extra_data", rest));
                break;
            case "game":
                game(words[1], rest);
                break;
            case "usb":
                usb(words[1], rest);
                break;
            case "ble":
                ble(words[1], rest);
                break;
            case "event":
                String[] values = rest.isEmpty() ? new String[0] : rest.split("\\s+");
                int[] data = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    data[i] = Integer.parseInt(values[i]);
                }
                ShadowMidiDevice.injectEvent(Integer.parseInt(words[1]), data);
                break;
            case "answer":
                ShadowMidiDevice.answers.put(words[1], answer(words[1], rest));
                break;
            case "grant":
            case "deny":
                permissions("grant".equals(words[0]), line.substring(words[0].length()).trim().split("\\s+"));
                break;
            case "page":
                page(words[1], rest);
                break;
            case "intent":
                Intent intent = new Intent().setClassName(app, words[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!rest.isEmpty()) {
                    intent.putExtras(extras(new JSONObject(rest)));
                }
                app.startActivity(intent);
                break;
            case "tap":
            case "seek":
                user(words[0], line.substring(words[0].length()).trim().split("\\s+"));
                break;
            case "screen":
                List<View> roots = roots();
                for (int i = 0; i < roots.size(); i++) {
                    print(i < roots.size() - 1 ? "dialog:" : "screen: " + screens.get(screens.size() - 1).controller.get().getClass().getSimpleName());
                    describe(roots.get(i), "");
                }
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            default:
                print("unknown step: " + line);
        }
    }

    /** A static method of JSBridgeManager called by the game: one argument takes the whole rest, more are split by spaces. */
    private void game(String method, String rest) throws Exception {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        Method target = null;
        for (Method m : Class.forName("org.cocos2dx.javascript.JSBridgeManager").getMethods()) {
            if (m.getName().equals(method) && (m.getParameterCount() == args.length
                    || (target == null && m.getParameterCount() == 1 && !rest.isEmpty()))) {
                target = m;
            }
        }
        if (target == null) {
            print("no such game call: " + method);
            return;
        }
        if (target.getParameterCount() == 1) {
            args = new String[]{rest};
        }
        Object result = target.invoke(null, values(target, args));
        if (target.getReturnType() != void.class) {
            print("reply: " + result);
        }
    }

    private void ble(String what, String rest) {
        BleMidiConnManager ble = BleMidiConnManager.getInstance();
        if ("connect".equals(what)) {
            ble.connect(rest);
        } else if ("disconnect".equals(what)) {
            ble.disconnect();
        } else if ("found".equals(what)) {
            String[] parts = rest.split("\\s+", 2);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(parts[0]);
            if (parts.length > 1) {
                shadowOf(device).setName(parts[1]);
            }
            ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        } else {
            ((BleMidiConnManager.Device) ble.getConnection(0)).receive(hex(rest));
        }
    }

    /**
     * The user's answer to the open permission request: kept as the app's permission state (a denied one may be asked
     * for again, with a rationale) and handed to the screen that asked, as the system's permission screen does.
     */
    private void permissions(boolean grant, String[] names) {
        String[] permissions = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            permissions[i] = names[i].contains(".") ? names[i] : "android.permission." + names[i];
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], !grant);
        }
        if (grant) {
            shadowOf((Application) app).grantPermissions(permissions);
        } else {
            shadowOf((Application) app).denyPermissions(permissions);
        }
        if (permissionRequests.isEmpty()) {
            print("no permission request open");
            return;
        }
        Screen request = permissionRequests.remove(permissionRequests.size() - 1);
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(app, asked[i]);
        }
        print("permission answer -> " + request.requester.getClass().getSimpleName());
        shadowOf(request.requester).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The top screen's web page: a call into a JS interface, its page loaded, or a navigation from it. */
    private void page(String what, String rest) throws Exception {
        WebView web = null;
        for (View root : roots()) {
            web = web != null ? web : find(root, WebView.class);
        }
        if (web == null) {
            print("no web page on the top screen");
            return;
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        if ("loaded".equals(what)) {
            if (client != null) {
                client.onPageFinished(web, web.getUrl());
            }
        } else if ("go".equals(what)) {
            if (client == null || !client.shouldOverrideUrlLoading(web, request(rest))) {
                print("page loads: " + rest);
                web.loadUrl(rest);
            }
        } else {
            String[] call = rest.split("\\s+", 2);
            int dot = call[0].indexOf('.');
            Object bridge = shadowOf(web).getJavascriptInterface(call[0].substring(0, dot));
            String name = call[0].substring(dot + 1);
            Method target = null;
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                        && m.getParameterCount() == (call.length > 1 ? 1 : 0)) {
                    target = m;
                }
            }
            if (target == null) {
                print("no such page call: " + rest);
                return;
            }
            Object result = javaBridge(target, bridge, values(target, call.length > 1 ? new String[]{call[1]} : new String[0]));
            if (target.getReturnType() != void.class) {
                print("reply: " + result);
            }
        }
    }

    /** As in a WebView, a page's call into a JS interface runs on the JavaBridge thread, and the page waits for it. */
    private static Object javaBridge(Method target, Object bridge, Object[] args) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = target.invoke(bridge, args);
            } catch (InvocationTargetException e) {
                failure[0] = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (failure[0] != null) {
            print("page call failed: " + failure[0]);
        }
        return result[0];
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * A finger's tap on the n-th visible view with that id name (or, when none has it, with that text), or a SeekBar
     * moved by the user (touch, move, release).
     */
    private void user(String what, String[] args) throws Exception {
        int n = args.length > ("tap".equals(what) ? 1 : 2) ? Integer.parseInt(args[args.length - 1]) : 1;
        List<View> roots = roots();
        List<View> found = new ArrayList<>();
        for (View root : roots) {
            collect(root, view -> args[0].equals(idName(view)), found);
        }
        if (found.isEmpty()) {
            for (View root : roots) {
                collect(root, view -> view instanceof TextView && args[0].contentEquals(((TextView) view).getText()), found);
            }
        }
        if (found.size() < n) {
            print("no visible view " + args[0] + (n > 1 ? " #" + n : ""));
            return;
        }
        View view = found.get(n - 1);
        if ("tap".equals(what)) {
            touch(view);
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            ReflectionHelpers.callInstanceMethod(SeekBar.class, bar, "onStartTrackingTouch");
            ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(args[1])),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true),
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
            ReflectionHelpers.callInstanceMethod(SeekBar.class, bar, "onStopTrackingTouch");
        } else {
            print(args[0] + " is no SeekBar");
        }
    }

    /** Down, then up, at the view's centre, sent through its window: the view under the finger that handles it gets it. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The top screen's windows, its showing dialog first. */
    private List<View> roots() {
        Activity top = screens.get(screens.size() - 1).controller.get();
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && activityOf(dialogs.get(i).getContext()) == top) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
                break;
            }
        }
        roots.add(top.getWindow().getDecorView());
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One line a visible view: class, id name, text. */
    private static void describe(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String progress = view instanceof ProgressBar ? " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() : "";
        print("  " + indent + view.getClass().getSimpleName() + (id != null ? " " + id : "") + text + progress
                + (view.isSelected() ? " (selected)" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    private void usb(String what, String rest) {
        UsbManager usbManager = app.getSystemService(UsbManager.class);
        if ("attach".equals(what)) {
            int vendorId = rest.isEmpty() ? 2663 : Integer.parseInt(rest);
            usbPiano = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 1, 0, 0, 0, "maker", "piano",
                    "1.0", new UsbConfiguration[0], "serial", false, false, true, false, false)
                    .build(new IUsbSerialReader.Default());
            shadowOf(usbManager).addOrUpdateUsbDevice(usbPiano, true);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbPiano));
        } else if ("detach".equals(what)) {
            shadowOf(usbManager).removeUsbDevice(usbPiano);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbPiano));
        } else {
            UsbMidiDriver.receive(usbPiano, hex(rest));
        }
    }

    /** A plain value, or for a getDev*Info reader its DeviceInfo type filled from the JSON object. */
    private static Object answer(String method, String json) throws Exception {
        Object value = new org.json.JSONTokener(json).nextValue();
        if (!(value instanceof JSONObject)) {
            return value;
        }
        for (java.lang.reflect.Method m : com.soltevo.midicore.MidiDevice.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == 1) {
                return new com.google.gson.Gson().fromJson(json, m.getParameterTypes()[0]);
            }
        }
        return value;
    }

    /** JSON text as the Flutter codec would hand it over: objects as maps, arrays as lists. */
    private static Object arguments(String json) throws Exception {
        if (json == null) {
            return null;
        }
        Object value = new org.json.JSONTokener(json).nextValue();
        if (value instanceof JSONObject) {
            return JSONObjectUtil.toMap((JSONObject) value);
        }
        return value instanceof JSONArray ? JSONObjectUtil.toList((JSONArray) value) : value;
    }

    /** Intent extras from a JSON object: strings, numbers, booleans, and objects as a (serializable) map. */
    private static Bundle extras(JSONObject json) throws Exception {
        Bundle extras = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                extras.putSerializable(key, new HashMap<>(JSONObjectUtil.toMap((JSONObject) value)));
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof Serializable && !(value instanceof String)) {
                extras.putSerializable(key, (Serializable) value);
            } else {
                extras.putString(key, String.valueOf(value));
            }
        }
        return extras;
    }

    /** Text arguments converted to the method's parameter types. */
    private static Object[] values(Method method, String[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = types[i];
            values[i] = type == int.class || type == Integer.class ? Integer.valueOf(args[i])
                    : type == long.class || type == Long.class ? Long.valueOf(args[i])
                    : type == float.class || type == Float.class ? Float.valueOf(args[i])
                    : type == double.class || type == Double.class ? Double.valueOf(args[i])
                    : type == boolean.class || type == Boolean.class ? Boolean.valueOf(args[i])
                    : args[i];
        }
        return values;
    }

    private static byte[] hex(String text) {
        String[] parts = text.trim().split("\\s+");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    /** Runs what the main looper has due (advancing its clock by ms), plays the system's part, and shows what came out. */
    private void settle(long ms) throws Exception {
        for (long waited = 0; waited <= ms; waited += 50) {
            Thread.sleep(ms == 0 ? 0 : 50);
            shadowOf(Looper.getMainLooper()).idleFor(ms == 0 ? 0 : 50, TimeUnit.MILLISECONDS);
            draw();
        }
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            listRunningServices();
            changed = download() | startScreens() | finishScreens() | surfaces();
        }
        draw();
        for (int i = nativeCalls; i < ShadowMidiDevice.calls.size(); i++) {
            String call = ShadowMidiDevice.calls.get(i);
            if (!call.matches("(get|is|has).*")) {
                print("native midicore: " + call);
            }
        }
        nativeCalls = ShadowMidiDevice.calls.size();
        for (; synthCalls < ShadowFluidSynth.calls.size(); synthCalls++) {
            print("native synth: " + ShadowFluidSynth.calls.get(synthCalls));
        }
        for (; cocosScripts < Cocos2dxJavascriptJavaBridge.evaluatedScripts.size(); cocosScripts++) {
            print("cocos js: " + Cocos2dxJavascriptJavaBridge.evaluatedScripts.get(cocosScripts));
        }
        for (; pageScripts < ShadowPageWebView.scripts.size(); pageScripts++) {
            String script = ShadowPageWebView.scripts.get(pageScripts);
            print("page <- " + (script.length() > 1000 ? script.substring(0, 200) + "… (" + script.length() + " characters)" : script));
        }
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** A frame of the display: the top screen's windows are drawn (what moves as it draws, such as a drawer, moves on). */
    private void draw() {
        for (View root : roots()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Each TextureView shown on the top screen gets its SurfaceTexture, once, as the display's renderer gives it. */
    private boolean surfaces() {
        List<View> shown = new ArrayList<>();
        for (View root : roots()) {
            collect(root, view -> view instanceof TextureView && !surfaced.contains(view), shown);
        }
        for (View view : shown) {
            TextureView texture = (TextureView) view;
            surfaced.add(texture);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
            }
        }
        return !shown.isEmpty();
    }

    /** What a device's decoder reads from a media source: its real duration; one it cannot read fails setDataSource. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(String source) {
        try {
            return new ShadowMediaPlayer.MediaInfo((int) ShadowSoltevoAudioPlayer.durationMs(source), 0);
        } catch (IOException e) {
            return Start.<RuntimeException>rethrow(e);
        }
    }

    /** Throws a checked exception where the interface declares none, as the native setDataSource does. */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> ShadowMediaPlayer.MediaInfo rethrow(Exception e) throws E {
        throw (E) e;
    }

    /** Android lists the services that are running: here, those bound for real. */
    private void listRunningServices() {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Map<ComponentName, ?> running = ReflectionHelpers.getField(
                ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (ComponentName name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            info.process = app.getPackageName();
            services.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(services);
    }

    /** The download manager's part: fetches each new request to its destination and broadcasts its completion. */
    private boolean download() throws Exception {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        long id = nextDownload;
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        if (request == null) {
            return false;
        }
        nextDownload++;
        Uri from = shadowOf(request).getUri();
        Uri to = shadowOf(request).getDestination();
        try (InputStream in = new URL(from.toString()).openStream()) {
            long size = Files.copy(in, Paths.get(to.getPath()), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            print("downloaded: " + from + " -> " + to.getPath() + " (" + size + " bytes)");
        } catch (Exception e) {
            shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            print("download failed: " + from + " " + e);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return true;
    }

    /** Creates each app screen that was started, as Android would, on top of the screen that started it. */
    private boolean startScreens() {
        ShadowActivity top = shadowOf(screens.get(0).controller.get());
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = top.getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf((Application) app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult start : started) {
            Intent intent = start.intent;
            Activity requester = screens.get(screens.size() - 1).controller.get();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                permissionRequests.add(new Screen(null, intent, requester, start.requestCode));
                print("permission request: " + String.join(" ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                continue;
            }
            print("started activity: " + (intent.getComponent() != null ? intent.getComponent() : intent) + " " + intent.getExtras());
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent(intent)).setup();
                screens.add(new Screen(controller, intent, requester, start.requestCode));
                print("shown: " + screen.getSimpleName() + (controller.get().isFinishing() ? " (finishing)" : ""));
            } catch (Exception | LinkageError e) {
                print("not shown: " + e);
            }
        }
        return !started.isEmpty();
    }

    /** Closes each screen that finished; one started for a result hands its result to the screen that started it. */
    private boolean finishScreens() {
        boolean changed = false;
        for (int i = screens.size() - 1; i > 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            screens.remove(i);
            changed = true;
            ShadowActivity finished = shadowOf(activity);
            print("finished: " + activity.getClass().getSimpleName()
                    + (screen.requestCode >= 0 ? ", result " + finished.getResultCode() + " " + finished.getResultIntent() : ""));
            if (screen.requestCode >= 0 && !screen.requester.isDestroyed()) {
                shadowOf(screen.requester).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
            }
            try {
                screen.controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                print("not closed: " + e);
            }
        }
        return changed;
    }

    private static void print(String text) {
        System.out.println(text);
    }
}
