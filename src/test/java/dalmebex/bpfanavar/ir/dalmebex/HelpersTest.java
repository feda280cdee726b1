/*
 * Checks that C_StringEncryption round-trips text, that SaveBitmapTransform ids differ by file
 * name, and that C_AppUtility reads this package. It also checks that C_Soap throws both on a SOAP
 * fault and when no service answers.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalmebex.bpfanavar.ir.dalmebex.Classes.C_AppUtility;
import dalmebex.bpfanavar.ir.dalmebex.Classes.C_StringEncryption;
import dalmebex.bpfanavar.ir.dalmebex.Classes.SaveBitmapTransform;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The helper calls, and the SOAP client's failures. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void lockAndUnlockRoundTrip() throws Exception {
        String plain = "کد پرسنلی 12345";
        String locked = C_StringEncryption.Lock(plain);
        assertNotEquals(plain, locked);
        assertTrue(C_StringEncryption.isEncryptedString(locked));
        assertEquals(plain, C_StringEncryption.UnLock(locked));
        // UnLock returns text that was never locked unchanged, and Lock keeps an empty string
        // empty.
        assertEquals(plain, C_StringEncryption.UnLock(plain));
        assertEquals("", C_StringEncryption.Lock(""));
    }

    @Test
    public void savingTransformsToOtherFilesAreCachedApart() {
        // getId must differ per target file, or a cache keyed on it would reuse one result for
        // both.
        assertNotEquals(new SaveBitmapTransform(Fixture.context(), "a.png").getId(),
                new SaveBitmapTransform(Fixture.context(), "b.png").getId());
    }

    @Test
    public void appUtilityReadsThePackage() throws Exception {
        assertEquals("1.0", C_AppUtility.VersionName(Fixture.context()));
        assertTrue(C_AppUtility.isPackageInstalled(Fixture.context().getPackageName(), Fixture.context()));
        assertFalse(C_AppUtility.isPackageInstalled("no.such.package", Fixture.context()));
    }

    @Test
    public void soapFaultsAndAMissingServiceThrow() throws Exception {
        Process service = Fixture.startService();
        try {
            // The service started by Fixture answers movie 9999 with a fault whose faultstring
            // call throws as the exception's message.
            new C_Soap().SubmitSeenCount(9999);
            fail("a SOAP fault must throw");
        } catch (Exception e) {
            assertEquals("no such movie", e.getMessage());
        } finally {
            service.destroy();
            // waitFor lets the process end, so the next call finds nothing listening on that port.
            service.waitFor();
        }
        try {
            // C_Soap.ServiceUrl still names the stopped service's port, so the connection fails
            // and GetGrades must throw.
            new C_Soap().GetGrades();
            fail("no answer must throw");
        } catch (Exception expected) {
        }
    }
}
