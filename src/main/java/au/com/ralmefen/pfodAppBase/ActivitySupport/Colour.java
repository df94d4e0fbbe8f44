/*
 * Describes colours by a 24-bit RGB number, a short format name and a display string, and keeps
 * static lookup tables built when the class loads. Sixteen named colours are built first, and
 * byHex and byNumber are indexed from them. colourForNumber then fills byIndex and byName with the
 * string keys "0" to "255". It reuses a named instance wherever the number matches one, and
 * creates a new Colour otherwise. The static fields depend on each other, so their textual order
 * matters.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Data structure used to pass colour data around.
 * <p>
 * The colourNo is stored as a 24 bit RGB value 0x00RRGGBB (or null)
 * and colourString is the colour encoding as a string.
 * The formatName is a very short string that is the colour name used to select the format, ie a, bl, g, ...
 */
public class Colour {

    /**
     * Null only when the constructor was given null, as for blackOrWhite. Otherwise it lies in 0
     * to 0xFFFFFF because the constructor masks it.
     */
    private final Integer colourNo; // as 0x00RRGGBB
    /**
     * Acts as the key of this colour in byName and byNameCopy, but equals and hashCode ignore it.
     */
    private final String formatName;
    /**
     * The only field used by equals and hashCode.
     */
    private final String colourString;

    /**
     * @param colourNo if not null will be stored as 24 bit RGB (0x00RRGGBB) number
     * @param colourFormatName short name of the colour
     * @param colourString the colour as a string
     */

    public Colour(final Integer colourNo, final String colourFormatName, final String colourString) {
        if (colourNo != null) {
            // Drops the top byte, so an ARGB value such as 0xFF808080 is stored as 0x808080
            // (8421504, grey). Stored numbers then match the masked keys used by byNumber and
            // findByNumber.
            this.colourNo = colourNo & 0xFFFFFF;
        } else
        {
            this.colourNo = null;
        }
        this.formatName = colourFormatName;
        this.colourString = colourString;
    }

    /**
     * May return null, so any caller that unboxes the result must first rule out colours such as
     * blackOrWhite.
     */
    public Integer getColourNo() {
        return colourNo;
    }

    public String getFormatName() {
        return formatName;
    }

    public String getColourString() {
        return colourString;
    }

    /**
     * These constants must stay above byName, because buildNameMap reads black, silver and white.
     * Static fields initialise in textual order, so moving them below would put null values into
     * the map.
     */
    public final static Colour white = new Colour(0xFFFFFF, "w", "white");
    /**
     * Works out to 192 * 65793 = 12632256 = 0xC0C0C0, the same number as index entry "7", so that
     * entry resolves to this instance.
     */
    public final static Colour silver = new Colour(192 + 192 * 256 + 192 * 256 * 256, "s", "silver");
    public final static Colour black = new Colour(0x00000000, "bk", "black");
    /**
     * Has no number and is never added to any lookup map, so findByName("bw") returns null.
     */
    public final static Colour blackOrWhite = new Colour(null, "bw", "blackOrWhite");

    /**
     * Starts with the 16 format-name keys. The static block then adds "0" to "255", giving 272
     * entries, since the letter keys never collide with the digit strings.
     */
    final static public HashMap byName = buildNameMap();
    /**
     * A second, separate call to buildNameMap. It holds only the 16 format-name entries because
     * populateIndex is never applied to it. black, silver and white are the same instances as in
     * byName, while the other 13 are distinct objects that are still equal by colourString.
     */
    final public static HashMap byNameCopy = buildNameMap();
// built from byName, so must be assigned after it
    final private static HashMap byHex = indexByHex(byName);
    /**
     * Keyed by the autoboxed masked Integer, holding 16 entries with distinct numbers. It must be
     * assigned before the static block, because colourForNumber reads it while byIndex is being
     * filled.
     */
    final private static HashMap byNumber = indexByNumber(byName);

    /**
     * Declared final without an initialiser, so the static block must assign it exactly once.
     */
    final public static HashMap byIndex; // indexed by colour number expressed as a string "0" - "255"

    static {
        // Both byIndex and byName are filled by separate populateIndex calls. Named matches share
        // one instance across them, but an entry such as "17" is a different Colour object in each
        // map.
        byIndex = buildIndexMap();
        // the numbered colours can also be looked up in byName
        populateIndex(byName);
    }

    /**
     * Accepts either a format name such as "r" or an index string such as "9", and both return the
     * red instance. It returns null for anything else, for example "256" or "bw".
     */
    public static final Colour findByName(String name) {
        return (Colour) byName.get(name);
    }

    /**
     * Masks the number like the constructor, so findByNumber(0xFFFF0000) finds red. It has no
     * fallback: findByNumber(95) returns null because byNumber holds only the 16 named colours.
     */
    public static final Colour findByNumber(int number) {
        return (Colour)byNumber.get(number & 0xFFFFFF);
    }

    @Override
    public String toString() {
        String result = "";
        result += " colourFormatName:" + formatName;
        result += " colourString:" + colourString;
        result += " colourNo:" + colourNo;
        return result;
    }
    @Override
    public int hashCode() {
        return colourString.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Colour)) {
            return false;
        }
        Colour other = (Colour)obj;
         return colourString.equals(other.colourString); // not using formatName in equals
    }

    /**
     * Each call creates fresh instances for all but the three shared constants. Every key equals
     * its value's format name.
     */
    private static HashMap buildNameMap() {
        HashMap map = new HashMap();
        map.put("a", new Colour(0x00FFFF, "a", "aqua"));
        map.put(Colour.black.getFormatName(), Colour.black);
        map.put("bl", new Colour(0x0000FF, "bl", "blue"));
        map.put("f", new Colour(0xFF00FF, "f", "fuchsia"));
        map.put("g", new Colour(0x008000, "g", "green"));
        map.put("gy", new Colour(0x808080, "gy", "grey"));
        map.put("l", new Colour(0x00FF00, "l", "lime"));
        map.put("m", new Colour(0x800000, "m", "maroon"));
        map.put("n", new Colour(0x000080, "n", "navy"));
        map.put("o", new Colour(0x808000, "o", "olive"));
        map.put("p", new Colour(0x800080, "p", "purple"));
        map.put("r", new Colour(0xFF0000, "r", "red"));
        map.put(Colour.silver.getFormatName(), Colour.silver);
        map.put("t", new Colour(0x008080, "t", "teal"));
        map.put(Colour.white.getFormatName(), Colour.white);
        map.put("y", new Colour(0xFFFF00, "y", "yellow"));
        return map;
    }

    /**
     * Iterates the entries of a raw HashMap typed as String to Colour. This works only because
     * nameMap holds nothing else at the time byHex is built.
     */
    private static HashMap indexByHex(HashMap nameMap) {
        HashMap map = new HashMap(nameMap.size());
        Set<Map.Entry<String, Colour>> entrySet = nameMap.entrySet();
        for (Map.Entry<String, Colour> entry: entrySet) {
            map.put(ColorUtils.toHex(entry.getValue().getColourNo()), entry.getValue());
        }
        return map;
    }

    /**
     * getColourNo() is unboxed here, so a null-numbered Colour such as blackOrWhite would throw a
     * NullPointerException. The 16 entries present when byNumber is built all have numbers.
     */
    private static HashMap indexByNumber(HashMap nameMap) {
        HashMap map = new HashMap(nameMap.size());
        Set<Map.Entry<String, Colour>> entrySet = nameMap.entrySet();
        for (Map.Entry<String, Colour> entry: entrySet) {
            // The mask matches the one in findByNumber and colourForNumber, so lookups agree on
            // the key.
            map.put(entry.getValue().getColourNo() & 0xFFFFFF, entry.getValue());
        }
        return map;
    }

    /**
     * Returns the named instance when the number matches one (0 gives black, 16711680 gives red);
     * otherwise a new Colour whose format name and colour string are both
     * ColorUtils.toHex(number). Usable only once byNumber is assigned.
     */
    private static Colour colourForNumber(int number) {
        // Lets the alpha byte be ignored, so 0xFF0000FF becomes 0x0000FF and finds blue.
        number = number & 0xFFFFFF;
        Colour c = (Colour)byNumber.get(number);
        if (c == null) {
            // Each call on the miss path builds a new object. Nothing is cached in byNumber, so
            // findByNumber still returns null for such numbers afterwards.
            c = new Colour(number, ColorUtils.toHex(number), ColorUtils.toHex(number));
        }
        return c;
    }
    /** used by byIndex
     *
     * @return hashmap of Colours by numbers expressed as a string "0" - "255"
     */
    private static HashMap buildIndexMap() {
        // Starts empty, so it holds exactly the 256 index keys and no format names.
        HashMap map = new HashMap();
        populateIndex(map);
        return map;
    }

    /**
     * Shared by byIndex and byName, so the 256 entries must stay identical for both. Keys "0" to
     * "15" are the 16 named colours. Keys "16" to "231" step each channel through 0, 95, 135, 175,
     * 215 and 255. Keys "232" to "255" are equal-channel greys.
     */
    private static void populateIndex(HashMap map) {
        // Resolves through byNumber to the existing black instance rather than a new Colour, as do
        // the other 15 entries in this block.
        map.put("0", colourForNumber(0)); // black
        map.put("1", colourForNumber(8388608)); // maroon
        map.put("2", colourForNumber(32768)); // green
        map.put("3", colourForNumber(8421376)); // olive
        map.put("4", colourForNumber(128)); // navy
        map.put("5", colourForNumber(8388736)); // purple
        map.put("6", colourForNumber(32896)); // teal
        map.put("7", colourForNumber(12632256)); // silver
        map.put("8", colourForNumber(8421504)); // grey
        map.put("9", colourForNumber(16711680)); // red
        map.put("10", colourForNumber(65280)); // lime
        map.put("11", colourForNumber(16776960)); // yellow
        map.put("12", colourForNumber(255)); // blue
        map.put("13", colourForNumber(16711935)); // fuchsia aka magenta
        map.put("14", colourForNumber(65535)); // aqua
        map.put("15", colourForNumber(16777215)); // white
        // Duplicates "0" and returns the same black instance. Entries "21", "46", "51", "196",
        // "201", "226", "231" and "244" likewise resolve to named instances: blue, lime, aqua,
        // red, fuchsia, yellow, white and grey.
        map.put("16", colourForNumber(0)); // 0,0,0
        // Blue steps fastest, then green, then red. For example, "17" is 95 (blue 95), "22" is
        // 24320 = 95 * 256 (green 95), and "52" is 6225920 = 95 * 65536 (red 95).
        map.put("17", colourForNumber(95));
        map.put("18", colourForNumber(135));
        map.put("19", colourForNumber(175));
        map.put("20", colourForNumber(215));
        map.put("21", colourForNumber(255));
        map.put("22", colourForNumber(24320));
        map.put("23", colourForNumber(24415));
        map.put("24", colourForNumber(24455));
        map.put("25", colourForNumber(24495));
        map.put("26", colourForNumber(24535));
        map.put("27", colourForNumber(24575));
        map.put("28", colourForNumber(34560));
        map.put("29", colourForNumber(34655));
        map.put("30", colourForNumber(34695));
        map.put("31", colourForNumber(34735));
        map.put("32", colourForNumber(34775));
        map.put("33", colourForNumber(34815));
        map.put("34", colourForNumber(44800));
        map.put("35", colourForNumber(44895));
        map.put("36", colourForNumber(44935));
        map.put("37", colourForNumber(44975));
        map.put("38", colourForNumber(45015));
        map.put("39", colourForNumber(45055));
        map.put("40", colourForNumber(55040));
        map.put("41", colourForNumber(55135));
        map.put("42", colourForNumber(55175));
        map.put("43", colourForNumber(55215));
        map.put("44", colourForNumber(55255));
        map.put("45", colourForNumber(55295));
        map.put("46", colourForNumber(65280));
        map.put("47", colourForNumber(65375));
        map.put("48", colourForNumber(65415));
        map.put("49", colourForNumber(65455));
        map.put("50", colourForNumber(65495));
        map.put("51", colourForNumber(65535));
        map.put("52", colourForNumber(6225920));
        map.put("53", colourForNumber(6226015));
        map.put("54", colourForNumber(6226055));
        map.put("55", colourForNumber(6226095));
        map.put("56", colourForNumber(6226135));
        map.put("57", colourForNumber(6226175));
        // Green moves to 135: 6225920 + 135 * 256 = 6250240. The blue steps repeat from there.
        map.put("58", colourForNumber(6250240));
        map.put("59", colourForNumber(6250335));
        map.put("60", colourForNumber(6250375));
        map.put("61", colourForNumber(6250415));
        map.put("62", colourForNumber(6250455));
        map.put("63", colourForNumber(6250495));
        map.put("64", colourForNumber(6260480));
        map.put("65", colourForNumber(6260575));
        map.put("66", colourForNumber(6260615));
        map.put("67", colourForNumber(6260655));
        map.put("68", colourForNumber(6260695));
        map.put("69", colourForNumber(6260735));
        map.put("70", colourForNumber(6270720));
        map.put("71", colourForNumber(6270815));
        map.put("72", colourForNumber(6270855));
        map.put("73", colourForNumber(6270895));
        map.put("74", colourForNumber(6270935));
        map.put("75", colourForNumber(6270975));
        map.put("76", colourForNumber(6280960));
        map.put("77", colourForNumber(6281055));
        map.put("78", colourForNumber(6281095));
        map.put("79", colourForNumber(6281135));
        map.put("80", colourForNumber(6281175));
        map.put("81", colourForNumber(6281215));
        map.put("82", colourForNumber(6291200));
        map.put("83", colourForNumber(6291295));
        map.put("84", colourForNumber(6291335));
        map.put("85", colourForNumber(6291375));
        map.put("86", colourForNumber(6291415));
        map.put("87", colourForNumber(6291455));
        // Red moves to 135: 135 * 65536 = 8847360.
        map.put("88", colourForNumber(8847360));
        map.put("89", colourForNumber(8847455));
        map.put("90", colourForNumber(8847495));
        map.put("91", colourForNumber(8847535));
        map.put("92", colourForNumber(8847575));
        map.put("93", colourForNumber(8847615));
        map.put("94", colourForNumber(8871680));
        map.put("95", colourForNumber(8871775));
        map.put("96", colourForNumber(8871815));
        map.put("97", colourForNumber(8871855));
        map.put("98", colourForNumber(8871895));
        map.put("99", colourForNumber(8871935));
        map.put("100", colourForNumber(8881920));
        map.put("101", colourForNumber(8882015));
        map.put("102", colourForNumber(8882055));
        map.put("103", colourForNumber(8882095));
        map.put("104", colourForNumber(8882135));
        map.put("105", colourForNumber(8882175));
        map.put("106", colourForNumber(8892160));
        map.put("107", colourForNumber(8892255));
        map.put("108", colourForNumber(8892295));
        map.put("109", colourForNumber(8892335));
        map.put("110", colourForNumber(8892375));
        map.put("111", colourForNumber(8892415));
        map.put("112", colourForNumber(8902400));
        map.put("113", colourForNumber(8902495));
        map.put("114", colourForNumber(8902535));
        map.put("115", colourForNumber(8902575));
        map.put("116", colourForNumber(8902615));
        map.put("117", colourForNumber(8902655));
        map.put("118", colourForNumber(8912640));
        map.put("119", colourForNumber(8912735));
        map.put("120", colourForNumber(8912775));
        map.put("121", colourForNumber(8912815));
        map.put("122", colourForNumber(8912855));
        map.put("123", colourForNumber(8912895));
        map.put("124", colourForNumber(11468800));
        map.put("125", colourForNumber(11468895));
        map.put("126", colourForNumber(11468935));
        map.put("127", colourForNumber(11468975));
        map.put("128", colourForNumber(11469015));
        map.put("129", colourForNumber(11469055));
        map.put("130", colourForNumber(11493120));
        map.put("131", colourForNumber(11493215));
        map.put("132", colourForNumber(11493255));
        map.put("133", colourForNumber(11493295));
        map.put("134", colourForNumber(11493335));
        map.put("135", colourForNumber(11493375));
        map.put("136", colourForNumber(11503360));
        map.put("137", colourForNumber(11503455));
        map.put("138", colourForNumber(11503495));
        map.put("139", colourForNumber(11503535));
        map.put("140", colourForNumber(11503575));
        map.put("141", colourForNumber(11503615));
        map.put("142", colourForNumber(11513600));
        map.put("143", colourForNumber(11513695));
        map.put("144", colourForNumber(11513735));
        map.put("145", colourForNumber(11513775));
        map.put("146", colourForNumber(11513815));
        map.put("147", colourForNumber(11513855));
        map.put("148", colourForNumber(11523840));
        map.put("149", colourForNumber(11523935));
        map.put("150", colourForNumber(11523975));
        map.put("151", colourForNumber(11524015));
        map.put("152", colourForNumber(11524055));
        map.put("153", colourForNumber(11524095));
        map.put("154", colourForNumber(11534080));
        map.put("155", colourForNumber(11534175));
        map.put("156", colourForNumber(11534215));
        map.put("157", colourForNumber(11534255));
        map.put("158", colourForNumber(11534295));
        map.put("159", colourForNumber(11534335));
        map.put("160", colourForNumber(14090240));
        map.put("161", colourForNumber(14090335));
        map.put("162", colourForNumber(14090375));
        map.put("163", colourForNumber(14090415));
        map.put("164", colourForNumber(14090455));
        map.put("165", colourForNumber(14090495));
        map.put("166", colourForNumber(14114560));
        map.put("167", colourForNumber(14114655));
        map.put("168", colourForNumber(14114695));
        map.put("169", colourForNumber(14114735));
        map.put("170", colourForNumber(14114775));
        map.put("171", colourForNumber(14114815));
        map.put("172", colourForNumber(14124800));
        map.put("173", colourForNumber(14124895));
        map.put("174", colourForNumber(14124935));
        map.put("175", colourForNumber(14124975));
        map.put("176", colourForNumber(14125015));
        map.put("177", colourForNumber(14125055));
        map.put("178", colourForNumber(14135040));
        map.put("179", colourForNumber(14135135));
        map.put("180", colourForNumber(14135175));
        map.put("181", colourForNumber(14135215));
        map.put("182", colourForNumber(14135255));
        map.put("183", colourForNumber(14135295));
        map.put("184", colourForNumber(14145280));
        map.put("185", colourForNumber(14145375));
        map.put("186", colourForNumber(14145415));
        map.put("187", colourForNumber(14145455));
        map.put("188", colourForNumber(14145495));
        map.put("189", colourForNumber(14145535));
        map.put("190", colourForNumber(14155520));
        map.put("191", colourForNumber(14155615));
        map.put("192", colourForNumber(14155655));
        map.put("193", colourForNumber(14155695));
        map.put("194", colourForNumber(14155735));
        map.put("195", colourForNumber(14155775));
        // Red reaches 255 with green and blue at 0, so 16711680 returns the shared red instance.
        map.put("196", colourForNumber(16711680));
        map.put("197", colourForNumber(16711775));
        map.put("198", colourForNumber(16711815));
        map.put("199", colourForNumber(16711855));
        map.put("200", colourForNumber(16711895));
        map.put("201", colourForNumber(16711935));
        map.put("202", colourForNumber(16736000));
        map.put("203", colourForNumber(16736095));
        map.put("204", colourForNumber(16736135));
        map.put("205", colourForNumber(16736175));
        map.put("206", colourForNumber(16736215));
        map.put("207", colourForNumber(16736255));
        map.put("208", colourForNumber(16746240));
        map.put("209", colourForNumber(16746335));
        map.put("210", colourForNumber(16746375));
        map.put("211", colourForNumber(16746415));
        map.put("212", colourForNumber(16746455));
        map.put("213", colourForNumber(16746495));
        map.put("214", colourForNumber(16756480));
        map.put("215", colourForNumber(16756575));
        map.put("216", colourForNumber(16756615));
        map.put("217", colourForNumber(16756655));
        map.put("218", colourForNumber(16756695));
        map.put("219", colourForNumber(16756735));
        map.put("220", colourForNumber(16766720));
        map.put("221", colourForNumber(16766815));
        map.put("222", colourForNumber(16766855));
        map.put("223", colourForNumber(16766895));
        map.put("224", colourForNumber(16766935));
        map.put("225", colourForNumber(16766975));
        map.put("226", colourForNumber(16776960));
        map.put("227", colourForNumber(16777055));
        map.put("228", colourForNumber(16777095));
        map.put("229", colourForNumber(16777135));
        map.put("230", colourForNumber(16777175));
        map.put("231", colourForNumber(16777215));
        // Each channel is 8 here, giving 0x080808 = 526344. Each later entry adds 10 per channel,
        // that is 657930, up to 0xEEEEEE = 15658734 at "255".
        map.put("232", colourForNumber(526344));
        map.put("233", colourForNumber(1184274));
        map.put("234", colourForNumber(1842204));
        map.put("235", colourForNumber(2500134));
        map.put("236", colourForNumber(3158064));
        map.put("237", colourForNumber(3815994));
        map.put("238", colourForNumber(4473924));
        map.put("239", colourForNumber(5131854));
        map.put("240", colourForNumber(5789784));
        map.put("241", colourForNumber(6447714));
        map.put("242", colourForNumber(7105644));
        map.put("243", colourForNumber(7763574));
        // 8 + 12 * 10 = 128 per channel gives 0x808080, which byNumber maps to the named grey.
        map.put("244", colourForNumber(8421504)); //grey
        map.put("245", colourForNumber(9079434));
        map.put("246", colourForNumber(9737364));
        map.put("247", colourForNumber(10395294));
        map.put("248", colourForNumber(11053224));
        map.put("249", colourForNumber(11711154));
        map.put("250", colourForNumber(12369084));
        map.put("251", colourForNumber(13027014));
        map.put("252", colourForNumber(13684944));
        map.put("253", colourForNumber(14342874));
        map.put("254", colourForNumber(15000804));
        // 238 per channel, 0xEEEEEE. No named colour has this number, so a new Colour is created
        // here.
        map.put("255", colourForNumber(15658734));
    }

}
