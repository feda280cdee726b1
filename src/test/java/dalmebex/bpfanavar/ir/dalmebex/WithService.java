/*
 * Runs one service process for a whole test class, started before its first test and destroyed
 * after its last, and before each test sets C_Soap.ServiceUrl back to the value read just after
 * startup.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

/** Tests that talk to the stand-in service of stubs/: one service for the test class. */
public abstract class WithService {
    static Process service;
    static String serviceUrl;

    @BeforeClass
    public static void startService() throws Exception {
        service = Fixture.startService();
        serviceUrl = C_Soap.ServiceUrl;
    }

    @AfterClass
    public static void stopService() {
        service.destroy();
    }

    @Before
    public void pointAtTheService() {
        C_Soap.ServiceUrl = serviceUrl;
    }
}
