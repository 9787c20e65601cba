package exif

import android.media.ExifInterface
import java.io.InputStream

/** Reads the Exif of a JPEG; throws IOException when it can't. */
class ExifReader(input: InputStream) {
    val exif = ExifInterface(input)
}
