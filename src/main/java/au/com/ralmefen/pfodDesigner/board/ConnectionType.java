/*
 * Enumerates the link kinds a device can use, each with a multi-line display label; fromOrdinal
 * maps a stored index back to a constant and returns Serial for any index outside the list.
 */
package au.com.ralmefen.pfodDesigner.board;

public enum ConnectionType {
  Serial ("Serial"),
  BLE ("Bluetooth Low Energy\n<-3>(BLE)"),
  ESP8266 ("ESP8266\n<-3>WiFi connection"),
  SMS ("SMS"),
  Ethernet ("Ethernet"),
  CC3000 ("CC3000\n<-1>Adafruit and Wildfire\n<-2>WiFi connection"),
  LinkItOne ("LinkIt One\n<-3>WiFi and Bluetooth");

  private final String label;
  
  public String getLabel() {
    return label;
  }

  private ConnectionType(String label) {
    this.label = label;
  }
  
  public static ConnectionType fromOrdinal(int o) {
    for (ConnectionType f : ConnectionType.values()) {
      if (o == f.ordinal()) return f;
    }
    return ConnectionType.Serial;
  }  
}
