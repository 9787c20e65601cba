// Stand-in for Media3's DecoderReuseEvaluation: whether a decoder is kept for a new format.
package androidx.media3.exoplayer

/**
 * Holds no fields, unlike Media3's DecoderReuseEvaluation.
 */
class DecoderReuseEvaluation
