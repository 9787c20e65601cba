// Stand-in for Media3's Format: a media format.
package androidx.media3.common

/**
 * Holds no fields, unlike Media3's Format.
 */
class Format
