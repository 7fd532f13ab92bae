/*
 * Joins array elements into one string with the delimiter placed only between them, so {"A","B"}
 * with "|" gives "A|B" and an empty array gives "".
 */
package th.co.bridavio.util;

public final class Strings {

    public static String join(CharSequence delimiter, Object[] array) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;

        for (Object element : array) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }

            sb.append(element);
        }

        return sb.toString();
    }

}
