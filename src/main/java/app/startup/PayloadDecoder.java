/*
 * A static pass-through: decodePayload returns the very reference it gets, null included.
 */
package app.startup;

// The code's hidden-string layer. The hidden texts stay hidden: it hands its argument back unchanged.
public final class PayloadDecoder {

    public static String decodePayload(String payload) {
        return payload;
    }
}
