/*
 * Plain data holders for device state, each extending DataInfo, which turns an object's fields
 * into "name = value" text by reflection. describeFields walks the runtime class's declared
 * fields: primitive, boxed and String fields become one line each, and other class-typed fields
 * recurse with the field name as a prefix. This is how nested ToneInfo values appear under their
 * KeyboardInfo field name.
 */
package com.soltevo.midicore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class DeviceInfo {
    public abstract static class DataInfo {
        /**
         * Writes each line from describeFields to standard output, in whatever order reflection
         * returned the fields.
         */
        public void printInfo() {
            for (String str : describeFields()) {
                System.out.println(str);
            }
        }

        public List<String> describeFields() {
            List<String> list = new ArrayList<>();

            // An exception during reflection is printed and the lines gathered so far are still
            // returned, so a failure gives a partial list, not an error.
            try{
                toStringList(null, this, list );
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            return list;
        }

        public static void toStringList(String title, Object obj, List<String> list ) throws IllegalAccessException {
            // Only fields declared on the object's own class are listed, not inherited ones, so a
            // subclass of StaticInfo would print just its added fields, and DataInfo's static
            // typeNames never appears for these subclasses.
            Field[] fields = obj.getClass().getDeclaredFields();

            for(Field field : fields) {
                String name = field.getName();
                // Lets get read private fields as well as the public ones used here.
                field.setAccessible (true);
                // The type text looks like "int" for primitives and "class java.lang.String" for
                // classes; typeNames is matched against this string, and the split below examines
                // it.
                String typeName = field.getGenericType().toString();

                int i = 0;
                // Linear search; i ends equal to typeNames.length when the type is not one of the
                // simple ones.
                while (i < typeNames.length) {
                    if (typeName.equals(typeNames[i]))
                        break;
                    i++;
                }

                Object value= field.get(obj);

                if (i < typeNames.length) {
                    String valueString = null;
                    if (value != null) {
                        valueString = value.toString();
                    }

                    // Example: title "right1ToneInfo" with field MSB holding 3 gives
                    // "right1ToneInfo MSB = 3"; a null String field gives "batch = null", since %s
                    // prints null as "null".
                    String pre = title == null ? "" : title + " ";
                    String firstColumn = String.format("%s%s", pre, name);
                    String secondColumn = String.format("%s", valueString);
                    list.add(firstColumn + " = " + secondColumn);
                } else {
                    // An array field's type text is like "class [I", so it passes this test and
                    // recurses into an array class that declares no fields, adding nothing; types
                    // whose text does not start with "class" are dropped.
                    String[] typeWords = typeName.split(" ");
                    if (typeWords[0].equals("class") && value != null) {
                        // Nested objects get the field name as prefix, but only one level: deeper
                        // fields carry only their immediate parent's name. A null nested value is
                        // skipped.
                        toStringList( name, value, list );
                    }
                }
            }
        }

        /**
         * Primitives appear by bare name, while String and the wrappers carry the "class " prefix,
         * matching the type text built above.
         */
        private static final String[] typeNames = new String[] {"int", "boolean", "float", "double", "short", "long", "byte", "char",
                "class java.lang.String", "class java.lang.Boolean", "class java.lang.Byte", "class java.lang.Short",
                "class java.lang.Long", "class java.lang.Integer", "class java.lang.Float", "class java.lang.Double", "class java.lang.Character"};
    }

    public static class StaticInfo extends DataInfo {
        public String batch;
        public String date;
        public String hardwareVersion;
        public String bootLoaderVersion;
        public String firmwareVersion;
        public String soundbankVersion;
        public String deviceName;
        public String deviceID;
        public String autoShutdownType;
        public String serialNumber;
        public String md5Str;
        public int flag;
        public int deviceClass;
    }

    public static class KeyboardInfo extends DataInfo {
        /**
         * ToneInfo fields are listed with the prefix "right1ToneInfo" and so on; a null ToneInfo
         * is skipped.
         */
        public ToneInfo right1ToneInfo;
        public boolean right1ToneSwitch;
        public int right1ToneVolumn;
        public int octaveRightFirst;

        public ToneInfo right2ToneInfo;
        public boolean right2ToneSwitch;
        public int right2ToneVolumn;
        public int octaveRightSecond;
        public ToneInfo leftToneInfo;
        public boolean leftToneSwitch;
        public int leftToneVolumn;
        public int octaveLeft;
        public int separationPoint;
        public int toneBrightnessLevel;
        public int powerCurveType;
        public boolean powerResponseSwitch;
        public int powerValue;
        public int movePitch;
        public int mainPitch;
        public boolean keyboardMuteSwitch;

        /**
         * Not a DataInfo itself; its four ints are listed only through a KeyboardInfo field that
         * holds it.
         */
        static public class ToneInfo {
            public int index;
            public int MSB;
            public int LSB;
            public int PROGRAM;
        }
    }

    public static class FeatureInfo extends DataInfo {
        public int toneCount;
        public int bendSoundCount;
        public int powerCurveCount;
        public int knobCount;
        public int percusionCount;
        public int rightHandToneCount;
        public int leftHandToneCount;
        public int drumCount;
        public int keyCount;
        public int metronomeTypeCount;
        public int pedalCount;
        public int minTempo;
        public int maxTempo;
    }

    public static class EffectInfo extends DataInfo {
        public int reverberationType;
        public int reverberationDepth;
        public int chorusType;
        public int chorusDepth;
        public int eqType;
        public boolean globalEffectSwitch;
        public int micType;
        public int dspTypeLeft;
        public int dspTypeRight1;
        public int dspTypeRight2;
    }

    public static class TemposInfo extends DataInfo {
        public boolean temposSwitch;
        public int temposType;
    }

    public static class DeviceVolumeInfo extends DataInfo {
        public int systemVolume;
        public int micInVolume;
        public int auxInVolume;

        public int usbAudioInVolume;
    }

    public static class ClassicalInfo extends DataInfo {
        public int classicalRoot;
        public int classicalType;
    }

    public static class SustainInfo extends DataInfo {
        public int pedalSustain;

        public int panelSustain;
    }
}
