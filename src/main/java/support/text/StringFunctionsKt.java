/*
 * Static entry points for string-to-long conversion, prefix matching, character search,
 * replacement and trimming. Each passes its arguments unchanged to StringNumberConversions,
 * StringFunctionsJvm or StringSearchFunctions and returns that result as is.
 */
package support.text;

public final class StringFunctionsKt extends StringFunctionsBase {
    /**
     * A null result comes straight from StringNumberConversions; no parsing happens here.
     */
    public static Long toLongOrNull(String str) {
        return StringNumberConversions.toLongOrNull(str);
    }

    /**
     * The ignoreCase flag and the trailing int and Object arguments reach StringFunctionsJvm
     * untouched.
     */
    public static boolean matchesPrefix(String str, String str2, boolean ignoreCase, int X_ignoreCase, Object obj) {
        return StringFunctionsJvm.matchesPrefix(str, str2, ignoreCase, X_ignoreCase, obj);
    }


    /**
     * The index comes directly from StringSearchFunctions.indexOfChar; nothing is checked or
     * adjusted here.
     */
    public static int indexOfChar(CharSequence charSequence, char c, int startIndex, boolean ignoreCase, int i2, Object obj) {
        return StringSearchFunctions.indexOfChar(charSequence, c, startIndex, ignoreCase, i2, obj);
    }

    public static String replaceText(String str, String str2, String str3, int i, Object obj) {
        return StringSearchFunctions.replaceText(str, str2, str3, i, obj);
    }

    /**
     * The four replace methods differ only in which StringSearchFunctions method gets the call.
     */
    public static String replaceCharWithText(String str, char c, String replacement, int i, Object obj) {
        return StringSearchFunctions.replaceCharWithText(str, c, replacement, i, obj);
    }

    public static String replaceCharWithTextIgnoreCase(String str, char c, String replacement, int i, Object obj) {
        return StringSearchFunctions.replaceCharWithTextIgnoreCase(str, c, replacement, i, obj);
    }

    public static String replaceTextIgnoreCase(String str, String str2, String str3, int i, Object obj) {
        return StringSearchFunctions.replaceTextIgnoreCase(str, str2, str3, i, obj);
    }

    public static CharSequence trimSequence(CharSequence charSequence) {
        return StringSearchFunctions.trimSequence(charSequence);
    }
}
