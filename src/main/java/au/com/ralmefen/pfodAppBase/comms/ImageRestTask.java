/*
 * Runnable that asks the device for the rest of an image: run joins the image's trimmed command
 * and the image id into one command string and sends it through the parent connection's model as a
 * LOAD_IMAGE_REST command.
 */
package au.com.ralmefen.pfodAppBase.comms;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.menu.ProtocolVersion;

class ImageRestTask implements Runnable {
    final DeviceConnection parent;
    private final ImageTypeData image;
    private final long id;

    ImageRestTask(DeviceConnection deviceConnection, ImageTypeData imageTypeData, long imageId) {
        this.parent = deviceConnection;
        this.image = imageTypeData;
        this.id = imageId;
    }

    @Override
    public void run() {
        // The id follows a backtick, so trimmed command img with id 7 sends img`7.
        this.parent.connectionModel.sendCommand(new StringBuilder(String.valueOf(this.image.getTrimmedCmd())).append("`").append(this.id).toString(), CmdType.LOAD_IMAGE_REST, ProtocolVersion.NONE);
    }
}
