/*
 * Robolectric tests of the timbre settings screen and its keyboard widgets, with a TOP3 piano
 * linked over BLE and every native answer served by ShadowMidiDevice. Setup loads the piano's
 * static, keyboard, effect and sustain info into the shadow's answers and starts a host activity.
 * It then connects BLE, injects the connected and keyboard-info events and drains the main looper;
 * teardown injects a disconnect. Most tests open the screen with openScreen, move the ViewPager to
 * a tab to find its fragment, act on views, and check logged performCommand calls and
 * MidiMessenger state. IO work runs on the trampoline scheduler unless a test installs a
 * TestScheduler.
 */
package com.zenverio.smartpiano.timbresettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.MidiDeviceMgr;

import com.pelnonor.sing.R;
import com.soltevo.midicore.Constants;
import com.soltevo.midicore.DeviceInfo;
import com.zenverio.smartpiano.timbresettings.widget.DivisibleKeyboard;
import com.zenverio.smartpiano.timbresettings.widget.Keyboard;
import com.zenverio.smartpiano.timbresettings.model.TimbreCategory;
import com.zenverio.smartpiano.timbresettings.widget.TimbreLayerView;
import com.zenverio.smartpiano.timbresettings.widget.TimbreSettingSeekBar;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.schedulers.Schedulers;

import jp.selronia.blemidi.BleMidiConnManager;
import nativestandin.ShadowMidiDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A TOP3 piano on BLE; its static, keyboard and effect info come through the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimbreSettingsTest {
    /**
     * The screen is launched from this activity, and the widget tests use it as their context.
     */
    private Activity host;

    /**
     * Builds the MSB, LSB and program triple by which setup describes each layer's tone.
     */
    private static DeviceInfo.KeyboardInfo.ToneInfo tone(int msb, int lsb, int program) {
        DeviceInfo.KeyboardInfo.ToneInfo tone = new DeviceInfo.KeyboardInfo.ToneInfo();
        tone.MSB = msb;
        tone.LSB = lsb;
        tone.PROGRAM = program;
        return tone;
    }

    @Before
    public void attachPiano() {
        // Trampoline runs IO work at once on the calling thread, so work put on the IO scheduler
        // is done before the assertions run.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ShadowMidiDevice.clear();
        DeviceInfo.StaticInfo piano = new DeviceInfo.StaticInfo();
        piano.deviceClass = Constants.DeviceClass.TOP3;
        DeviceInfo.KeyboardInfo keys = new DeviceInfo.KeyboardInfo();
        keys.right1ToneInfo = tone(0, 1, 0); // Concert Grand in timbreTOP3.json
        keys.right2ToneInfo = tone(0, 0, 48); // Strings
        keys.leftToneInfo = tone(0, 0, 24); // Nylon Guitar
        keys.right1ToneVolumn = 100;
        keys.right2ToneVolumn = 80;
        keys.leftToneVolumn = 90;
        keys.separationPoint = 54;
        keys.movePitch = -2;
        keys.keyboardMuteSwitch = true;
        DeviceInfo.EffectInfo effects = new DeviceInfo.EffectInfo();
        effects.chorusType = 3;
        effects.dspTypeRight1 = 2;
        DeviceInfo.SustainInfo sustain = new DeviceInfo.SustainInfo();
        sustain.panelSustain = 1;
        // Answers keyed by native method name; the shadow returns these objects when the matching
        // getters are called.
        ShadowMidiDevice.answers.put("isValidated", true);
        ShadowMidiDevice.answers.put("getDevStaticInfo", piano);
        ShadowMidiDevice.answers.put("getDevKeyboardInfo", keys);
        ShadowMidiDevice.answers.put("getDevEffectInfo", effects);
        ShadowMidiDevice.answers.put("getDevSustainInfo", sustain);

        host = Robolectric.buildActivity(Activity.class).setup().get(); // first activity: MidiDeviceMgr.onAppCreate
        MidiDeviceMgr.setValidPianoDevices(",30,");
        BleMidiConnManager.getInstance().connect("00:11:22:33:44:55");
        // Events are injected as if raised by native code; idle then runs the main-looper work
        // they posted.
        ShadowMidiDevice.injectEvent(Constants.Event.DEV_CONNECTED);
        ShadowMidiDevice.injectEvent(Constants.Event.GET_DEV_KEYBOARD_INFO);
        idle();
    }

    @After
    public void detachPiano() {
        // Mirrors setup: the native disconnect event, then the BLE link, then a looper drain, so
        // teardown work runs before RxJavaPlugins.reset restores the default schedulers.
        ShadowMidiDevice.injectEvent(Constants.Event.DEV_DISCONNECT);
        BleMidiConnManager.getInstance().disconnect();
        idle();
        RxJavaPlugins.reset();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so UI updates caused by events and clicks are
        // done before the assertions.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** What FlutterMethodHandler does for open_timbre_setting once the piano is connected and has a speaker. */
    private TimbreSettingsActivity openScreen() {
        MidiDeviceMgr.checkQueryDeviceInfoResult();
        TimbreSettingsActivity.start(host);
        // The screen is built from the intent that start queued on host.
        TimbreSettingsActivity screen = Robolectric.buildActivity(TimbreSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    /** Opens the drawer of the single page's major layer. */
    private static SingleTimbreFragment openMajorDrawer(TimbreSettingsActivity screen) {
        SingleTimbreFragment single = page(screen, 0, SingleTimbreFragment.class);
        // A click on the major layer's tone area opens the instrument drawer.
        single.majorToneLayerView.findViewById(R.id.layer_tone_view).performClick();
        idle();
        return single;
    }

    /**
     * Switches the pager and drains the looper so the fragment is attached, then returns the first
     * attached fragment of that type. It throws AssertionError if there is none.
     */
    private static <T extends Fragment> T page(TimbreSettingsActivity screen, int tab, Class<T> type) {
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(tab);
        idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    private static String toneName(TimbreLayerView layer) {
        return ((TextView) layer.findViewById(R.id.tone_type)).getText().toString();
    }

    private static SeekBar volume(TimbreLayerView layer) {
        return layer.findViewById(R.id.volume_seek_bar);
    }

    /**
     * onStopTrackingTouch is called after setProgress, as the end of a user's drag would call it.
     */
    private static void setVolume(TimbreLayerView layer, int value) {
        volume(layer).setProgress(value);
        layer.onStopTrackingTouch(volume(layer));
    }

    /**
     * Matches an exact entry of the shadow log, such as performCommand(17, [0, 110]).
     */
    private static boolean sent(String call) {
        return ShadowMidiDevice.calls.contains(call);
    }

    @Test
    public void screenStartsOnTheSinglePageWithThePianosMajorLayer() {
        TimbreSettingsActivity screen = openScreen();
        SingleTimbreFragment single = page(screen, 0, SingleTimbreFragment.class);

        // Six pages; the tests use tab 0 single, 2 layering, 3 split layer, 4 sound effect and 5
        // keyboard.
        assertEquals(6, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(sent("performCommand(18, [2, 0])")); // single mode: left layer off
        assertEquals("Concert Grand", toneName(single.majorToneLayerView));
        assertEquals(100, volume(single.majorToneLayerView).getProgress());
        // Volume 110 on the major layer goes out as command 17 with 0 and 110.
        setVolume(single.majorToneLayerView, 110);
        assertTrue(sent("performCommand(17, [0, 110])"));
    }

    @Test
    public void splitLayerPageShowsTheDspEffectAndSendsAPick() {
        DivideCascadingTimbreFragment both = page(openScreen(), 3, DivideCascadingTimbreFragment.class);
        Spinner dsp = both.majorToneLayerView.findViewById(R.id.dsp_effect_spinner);

        // Position 2 is dspTypeRight1 from setup; picking position 1 sends command 50 with 6 and
        // 1.
        assertEquals(2, dsp.getSelectedItemPosition());
        dsp.setSelection(1);
        idle();
        assertTrue(sent("performCommand(50, [6, 1])"));
    }

    @Test
    public void soundEffectPageShowsThePianosEffectsAndSendsTheTransposition() {
        SoundEffectSettingsFragment effects = page(openScreen(), 4, SoundEffectSettingsFragment.class);
        SeekBar transposition = effects.transpositionSeekBar.findViewById(R.id.seek_bar);

        // Spinner position 3 and the checked sustain box come from chorusType 3 and panelSustain 1
        // in setup.
        assertEquals(3, effects.chorusTypeSpinner.getSelectedItemPosition());
        assertTrue(effects.sustainCheckBox.isChecked());
        assertEquals(View.VISIBLE, effects.top3SoundEffectView.getVisibility());
        assertEquals(10, transposition.getProgress()); // -2 on a bar centred at 12
        // Progress 15 on the bar centred at 12 is +3, which goes out as command 25 with 3.
        transposition.setProgress(15);
        effects.transpositionSeekBar.onStopTrackingTouch(transposition);
        assertTrue(sent("performCommand(25, [3])"));
    }

    @Test
    public void keyboardPageShowsTheMuteAndSendsItsChange() {
        KeyboardExtendFragment keyboard = page(openScreen(), 5, KeyboardExtendFragment.class);

        // keyboardMuteSwitch true shows as checked; one click turns it off and sends command 27
        // with 0.
        assertTrue(keyboard.keyboardSwitch.isChecked());
        keyboard.keyboardSwitch.performClick();
        assertTrue(sent("performCommand(27, [0])"));
    }

    @Test
    public void drawerListsThePianosCatalogueAndAPickSetsTheLayerTone() {
        TimbreSettingsActivity screen = openScreen();
        SingleTimbreFragment single = openMajorDrawer(screen);
        RecyclerView categories = screen.findViewById(R.id.rv_timbre_category);
        RecyclerView instruments = screen.findViewById(R.id.rv_instruments);

        // Row 1 of the piano category is picked; it sends command 26 and its name, Bright Piano,
        // replaces Concert Grand on the layer.
        assertEquals(8, categories.getAdapter().getItemCount()); // timbreTOP3.json
        assertEquals(6, instruments.getAdapter().getItemCount()); // its piano category
        instruments.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(sent("performCommand(26, [0, 0, 0, 1])"));
        assertEquals("Bright Piano", toneName(single.majorToneLayerView));
    }

    @Test
    public void aTapOnARowWhileTheDrawerListsAreResetIsDropped() {
        TimbreSettingsActivity screen = openScreen();
        openMajorDrawer(screen);
        RecyclerView categories = screen.findViewById(R.id.rv_timbre_category);
        RecyclerView instruments = screen.findViewById(R.id.rv_instruments);
        // Rows are taken while they still have adapter positions, before the lists are reset
        // below.
        View instrumentRow = instruments.findViewHolderForAdapterPosition(1).itemView;
        View categoryRow = categories.findViewHolderForAdapterPosition(1).itemView;
        TimbreCategory major = MidiMessenger.getMajorTimbreCategory();

        // until the next layout the rows have no adapter position
        instruments.getAdapter().notifyDataSetChanged();
        categories.getAdapter().notifyDataSetChanged();
        instrumentRow.performClick();
        categoryRow.performClick();
        // Neither click may act: no tone command is sent, and the major category is the same
        // object as before.
        assertFalse(sent("performCommand(26, [0, 0, 0, 1])"));
        assertSame(major, MidiMessenger.getMajorTimbreCategory());
    }

    @Test
    public void aCategoryPickedForTheLayeringLayerGoesToItWhenTheListWasOpenedBeforeParsingEnded() {
        // The TestScheduler holds IO work until triggerActions, so the drawer opens before the
        // catalogue has been parsed.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        TimbreSettingsActivity screen = openScreen();
        CascadingTimbreFragment layers = page(screen, 2, CascadingTimbreFragment.class);
        layers.cascadingToneLayerView.findViewById(R.id.layer_tone_view).performClick();
        idle();
        io.triggerActions(); // the catalogue is parsed only now
        idle();

        ((RecyclerView) screen.findViewById(R.id.rv_timbre_category)).findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("Piano", MidiMessenger.getMajorTimbreCategory().englishName);
        assertEquals("Chromatic Perc.", MidiMessenger.getCascadingTimbreCategory().englishName);
    }

    @Test
    public void aSignedBarWithTheDefaultMaxStartsAtZero() {
        // Only progressSigned is given, so the default max applies and the label must read 0 at
        // the midpoint.
        TimbreSettingSeekBar bar = new TimbreSettingSeekBar(host,
                Robolectric.buildAttributeSet().addAttribute(R.attr.progressSigned, "true").build());

        assertEquals(127, ((SeekBar) bar.findViewById(R.id.seek_bar)).getProgress()); // the middle of -127..127
        assertEquals("0", ((TextView) bar.findViewById(R.id.current_progress)).getText().toString());
    }

    @Test
    public void screenClosesWhenThePianoGoesAndWhatItReportedIsDropped() {
        TimbreSettingsActivity screen = openScreen();

        // The disconnect must close the screen and clear the keyboard info, so it no longer reads
        // as valid.
        ShadowMidiDevice.injectEvent(Constants.Event.DEV_DISCONNECT);
        idle();
        assertTrue(screen.isFinishing());
        assertFalse(MidiMessenger.isKeyboardInfoValidate());
    }

    @Test
    public void connectingQueriesTheEffectsAndTheKeyboardAnswerMakesTheInfoValid() {
        // Command 7 with no arguments must already be in the log from the connection made in
        // setup.
        assertTrue(sent("performCommand(7, [])"));
        assertTrue(MidiMessenger.isKeyboardInfoValidate()); // what check_piano_info_valid answers
        // 54 is separationPoint from setup, and Strings is right2's tone, set as MSB 0, LSB 0,
        // program 48.
        assertEquals(54, MidiMessenger.getDividePoint());
        assertEquals("Strings", MidiMessenger.getMajorCascadingInstrumentLocaleName());
    }

    private static Keyboard drawn(Keyboard keyboard) {
        // Tests draw before reading key positions, at the same 520 by 100 size used for layout.
        keyboard.draw(new Canvas(Bitmap.createBitmap(520, 100, Bitmap.Config.ARGB_8888)));
        return keyboard;
    }

    @Test
    public void keyAtAPositionIsTheNearestKey() {
        Keyboard keyboard = new Keyboard(host);
        keyboard.layout(0, 0, 520, 100);
        drawn(keyboard);

        assertEquals(3, keyboard.keyIndexAt(keyboard.keyPositionAt(3))); // C1, not B0 one white key left
    }

    @Test
    public void draggedSplitGoesOutAsANoteNumberAndReadsBackToTheSameKey() {
        // The split keyboard sits in a 520 by 100 frame set as the host's content, so it gets a
        // real layout before its inner keyboard is drawn.
        FrameLayout parent = new FrameLayout(host);
        DivisibleKeyboard split = new DivisibleKeyboard(host);
        parent.addView(split, 520, 100);
        host.setContentView(parent);
        idle();
        Keyboard keyboard = drawn(split.findViewById(R.id.keyboard_layer));
        View divider = split.findViewById(R.id.keyboard_divider);
        float middleC = keyboard.keyPositionAt(39); // 39 keys above A0 (21)

        // A down then a move centres the divider on middle C; the split goes out as note 60 in
        // command 19 and is stored in MidiMessenger.
        split.onTouch(divider, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 50, 0));
        split.onTouch(divider, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, middleC - divider.getWidth() / 2, 50, 0));
        assertTrue(sent("performCommand(19, [60])"));
        assertEquals(60, MidiMessenger.getDividePoint());

        // The divider is laid out at the left edge, and setDividePoint(60) must move it back so
        // its centre is within half a pixel of middle C.
        divider.layout(0, 0, divider.getWidth(), 100);
        split.setDividePoint(MidiMessenger.getDividePoint());
        idle();
        assertEquals(middleC, divider.getLeft() + divider.getWidth() / 2, 0.5f);
    }
}
