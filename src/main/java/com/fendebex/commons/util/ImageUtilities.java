/*
 * Reads the full content behind a Uri into a byte array through the context's ContentResolver,
 * copying 1024-byte chunks until the end of the stream.
 */
package com.fendebex.commons.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtilities {

  public static byte[] getBytesFromUri(Context context, Uri uri) {
    // The stream is closed by try-with-resources, and any exception, including a failure to open,
    // is swallowed so the method returns null.
    try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
      return getBytes(inputStream);
    } catch (Exception e) {
    }

    return null;
  }

  public static byte[] getBytes(InputStream inputStream) throws IOException {
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    int len = 0;
    // read returns -1 at end of stream, and only the len bytes actually filled are copied from
    // each chunk.
    while ((len = inputStream.read(buffer)) != -1) {
      byteBuffer.write(buffer, 0, len);
    }
    return byteBuffer.toByteArray();
  }
}
