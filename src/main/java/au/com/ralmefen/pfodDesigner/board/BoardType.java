/*
 * Lists every board or connection module the designer can target, with each constant holding fixed
 * metadata: a lookup key, a port name, an html label, a plain-text description, an optional
 * BaudRate, a supported flag and a ConnectionType grouping. Callers look a constant up by its
 * stored key through fromKey and then read the fields through the getters. All fields are final
 * and set once by the constructor, so the constants carry no mutable state.
 */
package au.com.ralmefen.pfodDesigner.board;

public enum BoardType {

        /**
         * The three plain serial entries pass a null BaudRate, so getParser returns null for them
         * and any caller must allow for that; their port matches their key.
         */
        SERIAL("Serial", "Serial",
                "<b>Serial</b>\n" +
                        "<-3>D0 (RX) and D1 (TX) on\nArduino Uno, Micro, ProMicro, Due, Mega, Mini, Nano, Pro and Ethernet</-3>",
                "Serial D0 (RX) and D1 (TX) on Arduino Uno, Micro, ProMicro, Due, Mega, Mini, Nano, Pro and Ethernet",
                null,
                true,
                ConnectionType.Serial),

        SERIAL1("Serial1", "Serial1",
                "<b>Serial1</b>\n" +
                        "<-3>D0 (RX) and D1 (TX) on\nArduino Leonardo, Yun and\n" +
                        " SparkFun FioV3 boards and\nD19 (RX) and D18 (TX) on Arduino Due and Mega boards</-3>",
                "Serial1 D0 (RX) and D1 (TX) on Arduino Leonardo, Yun and SparkFun FioV3 boards " +
                        "and D19 (RX) and D18 (TX) on Arduino Due and Mega boards",
                null,
                true,
                ConnectionType.Serial),

        SERIAL2("Serial2", "Serial2",
                "<b>Serial2</b>\n" +
                        "<-3>D17 (RX) and D16 (TX) on\nArduino Due and Mega boards</-3>",
                "Serial2 D17 (RX) and D16 (TX) on Arduino Due and Mega boards",
                null,
                true,
                ConnectionType.Serial),

        /**
         * Boards that are not wired to a hardware serial port use an empty port string rather than
         * null.
         */
        Ethernet("Ethernet", "",
                "<b>Arduino Ethernet Shield</b>\n" +
                        "<-3>SPI connection</-3>",
                "Ethernet Shield",
                BaudRate.SPI,
                true,
                ConnectionType.Ethernet),

        ESP8266("ESP8266", "",
                "<b>ESP8266</b><-1> programmed via Arduino IDE",
                "ESP8266",
                BaudRate.ESP8266,
                true,
                ConnectionType.ESP8266),

        /**
         * This entry is flagged unsupported while sharing BaudRate.ESP8266 and
         * ConnectionType.ESP8266 with the ESP8266 entry above, so only isSupported tells the two
         * apart in behaviour.
         */
        OLIMEX_ESP8266_EVB("OLIMEX_ESP8266_EVB", "",
                "<b>OLIMEX ESP8266-EVB</b><-1> programmed via Arduino IDE",
                "OLIMEX ESP8266-EVB",
                BaudRate.ESP8266,
                false,
                ConnectionType.ESP8266),

        Adafruit_CC3000("Adafruit_CC3000", "",
                "<b>Adafruit CC3000 Shield</b>\n" +
                        "<-3>SPI connection</-3>",
                "Adafruit CC3000",
                BaudRate.SPI,
                true,
                ConnectionType.CC3000),

        WildFire("WildFire", "",
                "<b>WildFire V3 (CC3000)</b>\n" +
                        "<-3>SPI connection</-3>",
                "WildFire",
                BaudRate.SPI,
                true,
                ConnectionType.CC3000),

        /**
         * The two SIM900 entries differ only in key, html and description; both use Serial at
         * BaudRate.BAUD_19200 under ConnectionType.SMS.
         */
        SMS_SIM900_S("SMS_SIM900_S", "Serial",
                "<b>SIM900 GPRS\n" +
                        "<-3>SeeedStudio V2\n" +
                        "19200 baud</-3>",
                "GPRS shield V2 from SeeedStudio",
                BaudRate.BAUD_19200,
                true,
                ConnectionType.SMS),

        SMS_SIM900_I("SMS_SIM900_I", "Serial",
                "<b>SIM900 GPRS\n" +
                        "<-3>ICOMSTAT V1.1 Itead Studio\n" +
                        "19200 baud</-3>",
                "ICOMSTAT V1.1 from Itead Studio",
                BaudRate.BAUD_19200,
                true,
                ConnectionType.SMS),

        LINKIT_ONE_BT("LINKIT_ONE_BT", "",
                "<b>LinkIt ONE Bluetooth\n" +
                        "<-3>SeeedStudio</-3>",
                "LinkIt ONE Bluetooth from SeeedStudio",
                BaudRate.LINKIT_ONE_LBTServer,
                true,
                ConnectionType.LinkItOne),

        LINKIT_ONE_WIFI("LINKIT_ONE_WIFI", "",
                "<b>LinkIt ONE Wifi\n" +
                        "<-3>SeeedStudio</-3>",
                "LinkIt ONE Wifi from SeeedStudio",
                BaudRate.LINKIT_ONE_WifiServer,
                true,
                ConnectionType.LinkItOne),

        GENUNIO_101_BLE("GENUNIO_101_BLE", "",
                "<b>Arduino/Genunio 101</b>\n" +
                        "<-2> Bluetooth Low Energy Board",
                "Arduino/Genunio 101",
                BaudRate.ESP8266,
                true,
                ConnectionType.BLE),

        RFDUINO_BLE("RFDUINO_BLE", "",
                "<b>RFduino</b>\n" +
                        "<-2> Bluetooth Low Energy Board",
                "RFduino",
                BaudRate.RFDUINO,
                true,
                ConnectionType.BLE),

        ITEAD_SHIELD_BLE("ITEAD_SHIELD_BLE", "Serial",
                "<b>Itead BLE Shield</b>\n" +
                        "<-2> via Serial at 9600 baud",
                "Itead BLE Shield via Serial at 9600",
                BaudRate.BAUD_9600,
                true,
                ConnectionType.BLE),

        BLUEFRUIT_LE_UART_UNO_BLE("BLUEFRUIT_LE_UART_UNO_BLE", "Serial",
                "<b>Adafruit's Bluefruit LE UART Friend</b>\n" +
                        "<-2> via Serial at 9600 baud",
                "Bluefruit LE UART Friend",
                BaudRate.BAUD_9600,
                true,
                ConnectionType.BLE),

        REDBEARLAB_BLE("REDBEARLAB_BLE", "",
                "<b>RedBearLab BLE Shield</b>\n" +
                        "<-2> SPI connection",
                "RedBearLab BLE Shield",
                BaudRate.SPI,
                true,
                ConnectionType.BLE),

        /**
         * Both AT-command entries are unsupported and have a null BaudRate, so they combine the
         * two special cases seen above.
         */
        ESP8266_AT_SERIAL("ESP8266_AT_SERIAL", "Serial",
                "<b>ESP8266-01 AT cmds</b>\n" +
                        "<-3>Serial on D0 (RX) and D1 (TX)</-3>",
                "ESP8266_AT on SERIAL",
                null,
                false,
                ConnectionType.ESP8266),

        ESP8266_AT_SERIAL1("ESP8266_AT_SERIAL1", "Serial1",
                "<b>ESP8266-01 AT cmds</b>\n" +
                        "<-3>Serial1 on D0 (RX) and D1 (TX)</-3>",
                "ESP8266_AT on SERIAL1",
                null,
                false,
                ConnectionType.ESP8266);

        /**
         * Keys should stay distinct because fromKey returns the first constant whose key matches,
         * which would hide any later constant with the same key.
         */
        private final String key;
        /**
         * Holds the port name such as Serial or Serial1, or an empty string when the board has no
         * serial port.
         */
        private final String port;
        private final String html;
        private final String description;
        /**
         * May be null for serial-only entries; it is returned as is by getParser.
         */
        private final BaudRate parser;
        /**
         * Read through isSupported; false for OLIMEX_ESP8266_EVB and both ESP8266_AT entries.
         */
        private final boolean supported;
        private final ConnectionType category;

        public boolean isSupported() {
            return supported;
        }

        public String getHtml() {
            return html;
        }

        public String getKey() {
        return key;
    }

        public String getPort() {
            return port;
        }

        /**
         * Scans the constants in declaration order with a case-sensitive equals, so "serial" does
         * not match SERIAL. A null key never matches because equals is called on the stored key,
         * so null falls through to the default.
         */
        static public BoardType fromKey(String key) {
            for (BoardType cb : BoardType.values()) {
                if (cb.getKey().equals(key))
                    return cb;
            }
            // An unknown key such as "Foo" yields SERIAL, the first declared constant, so moving
            // another constant to the top changes this fallback.
            return BoardType.values()[0]; // default to first one
        }

        /**
         * Stores each argument without checking it, so nulls and empty strings pass straight
         * through to the getters.
         */
        BoardType(String key, String port, String html, String description, BaudRate parser, boolean supported,
				ConnectionType category) {
            this.key = key;
            this.port = port;
            this.html = html;
            this.description = description;
            this.parser = parser;
            this.supported = supported;
            this.category = category;
        }

        /**
         * The annotation only silences the unused-member warning and has no effect at run time.
         */
        @SuppressWarnings("unused")
        public ConnectionType getCategory() {
			return category;
		}

		public String getDescription() {
            return description;
        }

        /**
         * Returns null for SERIAL, SERIAL1, SERIAL2 and both ESP8266_AT entries.
         */
        public BaudRate getParser() {
            return parser;
        }


    }
