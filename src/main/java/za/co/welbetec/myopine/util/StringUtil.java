/*
 * Turns a number into a digit string. It reverses the decimal digits, keeps the first as is, and
 * makes each later output digit from the previous output digit and the current input digit.
 */
package za.co.welbetec.myopine.util;

public class StringUtil {

    public static String getEncodedString(long number) {
        String reversedNumber = new StringBuilder(String.valueOf(number)).reverse().toString();
        StringBuilder resultString = new StringBuilder();
        for (int i=0; i < reversedNumber.length(); i++) {
            if (i == 0) {
                resultString.append(reversedNumber.charAt(0));
            } else {
                // Each digit is the sum of the current digit and the previous encoded digit, modulo 10
                int previousNumber = Character.getNumericValue(resultString.charAt(i-1));
                int currentNumber = Character.getNumericValue(reversedNumber.charAt(i));
                // For example, 123 reverses to "321" and the output starts with 3. Then (3+2)%10=5
                // and (5+1)%10=6, giving "356".
                resultString.append((previousNumber + currentNumber) % 10);
            }
        }
        return resultString.toString();
    }
}
