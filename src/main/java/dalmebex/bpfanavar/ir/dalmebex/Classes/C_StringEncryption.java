/*
 * Reversibly scrambles text: Lock Base64-encodes the UTF-8 bytes, mirrors each character with 127
 * - c, adds four random characters, swaps and reverses halves and wraps the result in ╧ markers.
 * UnLock undoes these steps in reverse order and passes unmarked strings through, and
 * isEncryptedString is the marker check it relies on.
 */
package dalmebex.bpfanavar.ir.dalmebex.Classes;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public  class  C_StringEncryption
{

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String Lock(String s) throws UnsupportedEncodingException {

        if(s.length()==0)
        {
            return "";
        }

        byte[] bytes;
        bytes = s.getBytes("UTF-8");
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);

        StringBuilder strBuilder = new StringBuilder(base64);

        for(int i = 0; i < strBuilder.length(); i++)
        {
            // 255 - c - 128 equals 127 - c, which is its own inverse, so UnLock reuses the same
            // line; Base64 characters are below 128, so the results stay in ASCII.
            strBuilder.setCharAt(i, (char) (255 - strBuilder.charAt(i) - 128));
        }

        Random random = new Random();
        char c = (char) random.nextInt(127);
        // With DEFAULT flags the Base64 text ends in a newline, and its mirrored form is removed
        // here; for "a", "YQ==" plus newline mirrors to "&.BB" plus that character, leaving
        // "&.BB".
        strBuilder.deleteCharAt(strBuilder.length() - 1);
        strBuilder.insert(strBuilder.length() - 1 , c);

        c = (char) random.nextInt(127);
        strBuilder.insert(strBuilder.length() , c);

        c = (char) random.nextInt(127); // first char
        strBuilder.insert(0 , c);

        c = (char) random.nextInt(127);
        strBuilder.insert((int)Math.ceil(strBuilder.length()/2.0f), c);

        // The ╚ marker cannot occur in the mirrored ASCII text, so the split yields exactly the
        // two halves, which are then swapped.
        strBuilder.insert((int)Math.ceil(strBuilder.length()/2.0f), "╚");
        String temp = strBuilder.toString().split("╚")[1] + strBuilder.toString().split("╚")[0];

        StringBuilder sb = new StringBuilder(temp);
        sb = sb.reverse();

        sb.insert(0, "╧");
        sb.insert(sb.length(), "╧");


        return sb.toString();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String UnLock(String s) throws UnsupportedEncodingException {

        if(s != null && isEncryptedString(s))
        {
            StringBuilder strBuilder = new StringBuilder(s);

            strBuilder.deleteCharAt(0);
            strBuilder.deleteCharAt(strBuilder.length() - 1);

            strBuilder = strBuilder.reverse();

            // The division is integer, so this is half the length rounded down; for the
            // 8-character body made from "a", mid is 4, and swapping the halves restores the order
            // from before Lock's swap.
            int mid = (int) Math.ceil(strBuilder.length()/2);

            String temp = strBuilder.substring(mid) + strBuilder.substring(0, mid);

            StringBuilder stringBuilder = new StringBuilder(temp);

            // These four deletions remove the random characters in reverse order of insertion: the
            // middle one, the first, the last, then the one before the final character, leaving
            // "&.BB" in the "a" example.
            stringBuilder.deleteCharAt(stringBuilder.length() / 2);
            stringBuilder.deleteCharAt(0);

            stringBuilder.deleteCharAt(stringBuilder.length() - 1);

            stringBuilder.deleteCharAt(stringBuilder.length() - 2);


            for (int i = 0; i < stringBuilder.length(); i++)
            {
                stringBuilder.setCharAt(i, (char) (255 - stringBuilder.charAt(i) - 128));

            }

            byte[] bytes = Base64.decode(stringBuilder.toString(), Base64.DEFAULT);
            return new String(bytes, "UTF-8");
        }
        else
        {
            // null and unmarked strings are returned unchanged.
            return s;
        }

    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isEncryptedString(String str)
    {
        // str must not be null; an empty string counts as unmarked.
        if(str.length()>0)
        {
            if(str.charAt(0)=='╧' && str.charAt(str.length()-1)=='╧')
            {
                return true;
            }
        }
        return false;
    }

}
