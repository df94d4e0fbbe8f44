/*
 * Modes for the designer, each bundling a label, a message decoder and a delay in milliseconds;
 * DESIGNER is the only constant.
 */
package au.com.ralmefen.pfodDesigner;

import au.com.ralmefen.pfodDesigner.c.MessageDecoder;

public enum DesignerMode {
    DESIGNER ("pfodDesigner", new DesignerMsgProcessor(), 0);

    private String label = "noConnection";
    private MessageDecoder generator = new DesignerMsgProcessor();
    private int delay = 0;

    /**
     * Null label or decoder keeps the field's default; the constructor accepts any delay.
     */
    DesignerMode(String label, MessageDecoder gen, int delay) {
        if (label != null) {
            this.label = label;
        }
        if (gen != null) {
            generator = gen;
        }
        this.delay = delay;
        // Negative delays clamp to 0, so WriteTask then skips its sleep.
        if (this.delay < 0) this.delay = 0;
    }

    public int getDelay() { return delay; }
    public String getLabel() { return label; }

    public MessageDecoder getGenerator() {
        return generator;
    }
}
