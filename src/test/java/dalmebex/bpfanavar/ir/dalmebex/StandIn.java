package dalmebex.bpfanavar.ir.dalmebex;

import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Starts the stand-in service of stubs/ on a free port and points C_Soap at it. */
public class StandIn {

    public static Process start(String dataFile) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/SoapService.java", dataFile, String.valueOf(port)).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
        if (line == null || !line.contains("listening"))
            throw new IllegalStateException("the stand-in service did not start: " + line);
        C_Soap.ServiceUrl = "http://localhost:" + port + "/Service.asmx";
        return service;
    }

    public static Process start() throws Exception {
        return start("stubs/service-data.xml");
    }
}
