/*
 * Lists the link settings a board can be configured with: eight numeric serial baud rates flagged
 * serialBaud, plus module and interface entries that are not. Each constant carries a string code
 * for storage and formatted display text. fromCode and fromOrdinal turn stored values back into
 * constants, and fall back to the first constant, BAUD_4800, when nothing matches.
 */
package au.com.ralmefen.pfodDesigner.board;

public enum BaudRate {
    BAUD_4800 ("4800",  "BaudRate <b>4800</b>", true)
    ,BAUD_9600 ("9600"," BaudRate <b>9600</b><-3>\nDefault for ESP8266-01, RN WiFly(wifi), Bluetooth Shield(Itead Studio) and HC-06, HC-07, HC-08, HC-09 modules</-3>", true)
    ,BAUD_14400 ("14400",  "BaudRate <b>14400</b>", true)
    ,BAUD_19200 ("19200",  "BaudRate <b>19200</b><-3>\nUsed by Ardumower, SIM_900</-3>", true)
    ,BAUD_28800 ("28800",  "BaudRate <b>28800</b>", true)
    ,BAUD_34800 ("34800",  "BaudRate <b>34800</b><-3>\nDefault for HC-05 bluetooth</-3>", true)
    ,BAUD_57600 ("57600",  "BaudRate <b>57600</b>", true)
    ,BAUD_115200("115200", "BaudRate <b>115200</b><-3>\nDefault for RN FireFly and RN Xbee bluetooth modules</-3>", true)
    ,RFDUINO ("RFDUINO","<b>RFduini</b><-3>\nRFduini BLE Module</-3>", false)
    ,ESP8266 ("ESP8266","<b>ESP8266</b><-3>\nESP8266 Module Wifi</-3>", false)
    ,SPI ("SPI","<b>SPI</b><-3>\nDefault for Ethernet Shield, Adafruit CCC3000 and WildFire</-3>", false)
    ,LINKIT_ONE_LBTServer ("LINKIT_ONE_LBTServer", "<b>LBTServer</b><-3>\nDefault for LinkIt ONE Bluetooth</-3>", false)
    ,LINKIT_ONE_WifiServer ("LINKIT_ONE_WifiServer", "<b>WifiServer</b><-3>\nDefault for LinkIt ONE Wifi</-3>", false)      
    ;

    private final String code;
    private final String description;
    /**
     * True only for the numeric rate entries; the module and interface entries pass false.
     */
    private final boolean serialBaud;
    
    public boolean isSerialBaud() {
        return serialBaud;
    }  
    
    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    private BaudRate (String v, String description, boolean serialBaudIn) {
        this.code = v;
        this.description = description;
        this.serialBaud = serialBaudIn;
    }

    public static BaudRate fromOrdinal(int o) {
        for (BaudRate f : BaudRate.values()) {
            if (o == f.ordinal()) return f;
        }
        // An out-of-range ordinal, such as -1 or 13, yields BAUD_4800 rather than null.
        return BaudRate.values()[0];
    }    
    
    public static BaudRate fromCode(String v) {
        for (BaudRate f : BaudRate.values()) {
            if (f.getCode().equals(v)) return f;
        }
        // Matching is exact and case-sensitive, so "9600" gives BAUD_9600 but "9600 " or null
        // falls through to BAUD_4800.
        return BaudRate.values()[0];
    }

    public static int toOrdinal(BaudRate x) {
        return x.ordinal();
    }    
}
