/*
 * Builds device identifiers: a hardware ID from the telephony service with the build serial as
 * fallback, a display name from the build's manufacturer and model, and a five-character key
 * derived from that ID. getMachineKey depends on GetIMEI, while the SIM state is checked on its
 * own.
 */
package dalmebex.bpfanavar.ir.dalmebex.Classes;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class C_DeviceDetails {
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String GetIMEI(Context context)
    {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );

        // getDeviceId can return null, for example on devices without telephony, which is why the
        // serial is substituted.
        String result = telephonyManager.getDeviceId();

        if (result == null)
        {
            result = android.os.Build.SERIAL;
        }

        return result;
    }
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String GetDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: with manufacturer "abc" and model "abc x1" the result
        // is "Abc x1", while model "Z2" gives "Abc Z2".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getMachineKey(Context context)
    {
        // The ID needs at least five characters, since the fallback below takes substring(0,5),
        // which throws StringIndexOutOfBoundsException on shorter input.
        String myVal = GetIMEI(context);
        String temp = null;

        // For lengths 14, 15 and 16 the candidate always starts at index 9 and is five characters
        // long; for "123456789012345" it is "01234", which drops the final digit.
        if(myVal.length()==15)
        {
            temp = myVal.substring(myVal.length()-6,myVal.length()-1);
            // isNumeric accepts anything Double.parseDouble does, so a candidate such as "12.34"
            // passes and is returned as it is.
            if(isNumeric(temp))
            {
                return  temp;
            }
        }

        if(myVal.length()==16)
        {
            temp = myVal.substring(myVal.length()-7,myVal.length()-2);
            if(isNumeric(temp))
            {
                return  temp;
            }
        }

        if(myVal.length()==14)
        {
            temp = myVal.substring(myVal.length()-5);
            if(isNumeric(temp))
            {
                return  temp;
            }
        }

        // fall back to the last non-numeric candidate, else the first five characters
        String key = myVal.substring(0,5);
        if(temp!=null)
        {
            key = temp;
        }

        // Each character's code is reduced mod 10, not its digit value: "ABCDE", codes 65 to 69,
        // becomes "56789".
        String A1 = String.valueOf(key.charAt(0)%10);
        String A2 = String.valueOf(key.charAt(1)%10);
        String A3 = String.valueOf(key.charAt(2)%10);
        String A4 = String.valueOf(key.charAt(3)%10);
        String A5 = String.valueOf(key.charAt(4)%10);

        return A1+A2+A3+A4+A5;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean SimCardAvailability(Context context)
    {
        TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // Only SIM_STATE_READY counts as available; absent, locked, unknown and every other state
        // return false.
        switch (simState)
        {
            case TelephonyManager.SIM_STATE_ABSENT: return false;
            case TelephonyManager.SIM_STATE_READY: return true;
            default:return false;
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static boolean isNumeric(String str)
    {
        boolean result = false;
        try
        {
            Double.parseDouble(str);
            result = true;
        }
        catch(NumberFormatException e)
        {
        }
        return result;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
