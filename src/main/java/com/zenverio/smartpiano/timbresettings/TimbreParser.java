/*
 * Loads the timbre categories for the connected piano: a list already held by PianoInfoMgr is
 * returned as is, otherwise the device class is read from the MIDI device, mapped to a JSON asset,
 * parsed with Gson and stored in PianoInfoMgr. rxParse wraps the same work in a Single, and
 * findInstrument searches a loaded list by bank and program numbers.
 */
package com.zenverio.smartpiano.timbresettings;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.model.TimbreCategory;
import com.zenverio.smartpiano.util.FileUtil;
import com.soltevo.midicore.Constants;
import com.soltevo.midicore.DeviceInfo;
import com.soltevo.midicore.MidiDevice;

import io.reactivex.Single;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.cocos2dx.javascript.AppCfg;

public class TimbreParser {

    /**
     * Linear search in category order, returning the first instrument whose program, bank MSB and
     * bank LSB all match, or null when none does, as with an empty list.
     */
    public static Instrument findInstrument(List<TimbreCategory> categories, int bankMsb, int bankLsb, int program) {
        for (TimbreCategory category : categories) {
            for (Instrument instrument : category.instruments) {
                if (instrument.program == program && instrument.bankMsb == bankMsb && instrument.bankLsb == bankLsb) {
                    return instrument;
                }
            }
        }
        return null;
    }

    public static Single<List<TimbreCategory>> rxParse() {
        // fromCallable defers parsing until subscription and delivers an IOException or
        // RuntimeException from parse as an error signal instead of throwing.
        return Single.fromCallable(TimbreParser::parse);
    }

    public static List<TimbreCategory> parse() throws IOException {
        // A stored list skips both the device query and the asset read.
        if (PianoInfoMgr.hasTimbreCategories()) {
            return PianoInfoMgr.getTimbreCategories();
        }

        DeviceInfo.StaticInfo info = new DeviceInfo.StaticInfo();
        // The device fills info in place; a false result aborts the parse with an unchecked
        // exception.
        if (!MidiDevice.getInstance().getDevStaticInfo(info)) {
            throw new RuntimeException("Failed to get device static info");
        }

        // The class is recorded before the asset is read, so it is kept even if reading or parsing
        // below fails.
        PianoInfoMgr.setPianoType(info.deviceClass);

        // the asset file depends on the device class
        String timbreFile = "timbreTOP.json";
        // Any class not listed keeps the timbreTOP.json default; TOM and T98A1 share the TOK file.
        switch (info.deviceClass) {
            case Constants.DeviceClass.TOC:
            case Constants.DeviceClass.TOQC:
                timbreFile = "timbreTOC.json";
                break;

            case Constants.DeviceClass.TOK:
                timbreFile = "timbreTOK.json";
                break;

            case Constants.DeviceClass.TOM:
            case Constants.DeviceClass.T98A1:
                timbreFile = "timbreTOK.json";
                break;

            case Constants.DeviceClass.TOP3:
                timbreFile = "timbreTOP3.json";
                break;

            case Constants.DeviceClass.TON:
                timbreFile = "timbreTON.json";
                break;

            case Constants.DeviceClass.TOPP:
                timbreFile = "timbreTOPP.json";
                break;
        }

        // Opening a missing asset throws IOException, which parse passes on to its caller.
        String jsonTimbreCategories = FileUtil.readInputStream2String(AppCfg.getAppContext().getAssets().open(timbreFile, AssetManager.ACCESS_STREAMING));

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // TimbreCategory objects rather than plain maps.
        Type listType = new TypeToken<List<TimbreCategory>>() {
        }.getType();
        List<TimbreCategory> timbreCategories = new Gson().fromJson(jsonTimbreCategories, listType);
        PianoInfoMgr.setTimbreCategories(timbreCategories);

        // Returns through the manager, the same source the early-return path reads from.
        return PianoInfoMgr.getTimbreCategories();
    }

}
