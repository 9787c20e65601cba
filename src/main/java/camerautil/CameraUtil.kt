package camerautil

import exif.ExifReader

class ExifData(val reader: ExifReader)
