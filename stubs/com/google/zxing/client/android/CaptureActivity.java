// Stand-in for the barcode scanner's camera activity (zxing's CaptureActivity). With no camera
// here, it decodes the QR picture named by the system property "zxing.capture.picture" with
// zxing core and returns its text as IntentIntegrator.parseActivityResult reads it; with no
// picture, or none that decodes, it returns RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {

  /** The prompt shown in the viewfinder. */
  public static String a;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String picture = System.getProperty("zxing.capture.picture");
    Bitmap bitmap = (picture == null) ? null : BitmapFactory.decodeFile(picture);
    if (bitmap == null) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    try {
      // Decodes QR only and ignores any formats the calling intent asks for, which the scanner
      // honours.
      Result result = new QRCodeReader().decode(
          new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
      // A fixed action; the scanner reuses the calling intent's action here.
      Intent data = new Intent("com.google.zxing.client.android.SCAN");
      data.putExtra("SCAN_RESULT", result.getText());
      data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
      setResult(RESULT_OK, data);
    } catch (ReaderException e) {
      setResult(RESULT_CANCELED);
    }
    finish();
  }
}
