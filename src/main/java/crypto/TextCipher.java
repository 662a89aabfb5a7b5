/*
 * Stands in the place of the decoding of encoded assets. Both methods always throw
 * UnsupportedOperationException, so callers must fall back to the plain files.
 */
package crypto;

/**
 * Encoded (.asq) assets are not read: both calls fail, so UiFactory's readers return null and the
 * plain .xml files (GameConstants.usePlainXml) are used instead.
 */
public class TextCipher {

    /**
     * Throws for any input, null included.
     */
    public static String decode(String text) {
        throw new UnsupportedOperationException("encoded assets are not supported");
    }

    public static String convert(String text) {
        throw new UnsupportedOperationException("encoded assets are not supported");
    }
}
