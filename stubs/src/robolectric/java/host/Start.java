// The start: runs the app under Robolectric as Android would (the manifest's Application, then the
// launcher MainActivity) and plays the hosts' side of a short script given with -Dstart (steps split
// by ';' or new lines) or -Dstart.file:
//   flutter <method> [json arguments]   a call from the Dart side on channel:call_native
//   cocos <event_type> [extra_data]     a request broadcast from the Cocos game
//   usb attach [vendorId] | usb detach | usb bytes <hex..>       the stand-in USB piano
//   ble connect <address> | ble disconnect | ble bytes <hex..>   the stand-in BLE piano
//   event <code> [ints..]               an event from the native MIDI core
//   answer <native method> <json>       what the piano answers to that query of the native core
//                                       (e.g. answer isValidated true, answer getDevStaticInfo {"deviceClass":34})
//   wait <ms>                           lets the app's timers and threads run
// It prints each reply, each call native code makes to Flutter, each message to the Cocos game, each
// started screen (which it shows), each toast and each command reaching the native MIDI core, then exits. Run: mvn -q test -Dtest=Start -Dstart="flutter device_id"
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.pelnonor.sing.MainActivity;
import com.pelnonor.sing.utils.JSONObjectUtil;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import jp.selronia.blemidi.BleMidiConnManager;
import jp.selronia.driver.midi.util.UsbMidiDriver;
import nativestandin.ShadowMidiDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String CHANNEL = "channel:call_native";

    private final Context app = RuntimeEnvironment.getApplication();
    private UsbDevice usbPiano;
    private android.widget.Toast lastToast;
    private int nativeCalls;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("start.file") != null
                ? new String(Files.readAllBytes(Paths.get(System.getProperty("start.file"))))
                : System.getProperty("start", "");
        // services such as the local web server run for real when bound, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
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
        print("started: " + app.getClass().getName() + ", " + activity.getClass().getName());
        settle(0);
        for (String line : script.split("[;\n]")) {
            line = line.trim();
            if (!line.isEmpty()) {
                print("> " + line);
                step(line, dart, activity);
                settle(100);
            }
        }
        activity.finish();
        settle(0);
    }

    private void step(String line, DartExecutor dart, Activity activity) throws Exception {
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
                app.sendBroadcast(new Intent("com.pelnonor.helper.channel").setPackage(app.getPackageName())
                        .putExtra("event_type", words[1]).putExtra("extra_data", rest));
                break;
            case "usb":
                usb(words[1], rest);
                break;
            case "ble":
                BleMidiConnManager ble = BleMidiConnManager.getInstance();
                if ("connect".equals(words[1])) {
                    ble.connect(rest);
                } else if ("disconnect".equals(words[1])) {
                    ble.disconnect();
                } else {
                    ((BleMidiConnManager.Device) ble.getConnection(0)).receive(hex(rest));
                }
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
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            default:
                print("unknown step: " + line);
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

    private static byte[] hex(String text) {
        String[] parts = text.trim().split("\\s+");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    /** Runs what the main looper has due (advancing its clock by ms), and shows what came out. */
    private void settle(long ms) throws InterruptedException {
        for (long waited = 0; waited <= ms; waited += 50) {
            Thread.sleep(ms == 0 ? 0 : 50);
            shadowOf(Looper.getMainLooper()).idleFor(ms == 0 ? 0 : 50, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf((Application) app).getNextStartedActivity()) != null) {
            print("started activity: " + started.getComponent() + " " + started.getExtras());
            launch(started);
        }
        for (int i = nativeCalls; i < ShadowMidiDevice.calls.size(); i++) {
            String call = ShadowMidiDevice.calls.get(i);
            if (!call.matches("(get|is|has).*")) {
                print("native midicore: " + call);
            }
        }
        nativeCalls = ShadowMidiDevice.calls.size();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Creates an app screen that was started, as Android would. */
    private void launch(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            print("shown: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        } catch (Exception | LinkageError e) {
            print("not shown: " + e);
        }
    }

    private static void print(String text) {
        System.out.println(text);
    }
}
