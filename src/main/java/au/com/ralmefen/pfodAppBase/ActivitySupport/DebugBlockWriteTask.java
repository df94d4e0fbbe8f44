/*
 * One block of debug bytes that the writer's single-thread executor appends to the writer's debug
 * file. DebugDataWriter wraps it in a FutureTask, and call delegates to writeBlock. writeBlock
 * opens the file for appending, writes and flushes the block, then closes the streams, so each
 * block is written with its own open and close.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

class DebugBlockWriteTask implements Callable {
  private final byte[] data;
  final DebugDataWriter writer;

  DebugBlockWriteTask(DebugDataWriter writer, byte[] data) {
    this.writer = writer;
    // data is the copy made in writeBuffer, so the writer can refill its own buffer while this
    // block is still queued.
    this.data = data;
  }

  @Override
  public Object call() {
    return writeBlock();
  }

  // Runs on the writer's executor thread
  public Boolean writeBlock() {
    try {
      // Append mode keeps earlier blocks; without it each block would overwrite the file.
      FileOutputStream fos = new FileOutputStream(writer.debugFile, true);
      BufferedOutputStream writer2 = new BufferedOutputStream(fos, DebugDataWriter.bufferSize);
      writer2.write(data);
      writer2.flush();
      writer2.close();
      fos.close();
    } catch (Throwable ex) {
      Log.e(DebugDataWriter.logTag, "Error writing debugdata", ex);
    }
    return true;  // errors are only logged
  }
}
