/*
 * Checks a file for viruses by copying it under a temporary name into a fixed scan directory and
 * asking a broker over a TCP socket to scan that copy. scan sends the copy's absolute path as one
 * text line, reads a one-line reply and maps its integer to a result code, a message and a pass or
 * fail answer. The copy is deleted whether or not the scan succeeds. main runs a single scan
 * against a broker on the local host.
 */
package com.telrorix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class VirusScanTool {

    /**
     * Temporary copies are created here, so createTempFile throws and scan returns false if this
     * directory is missing or cannot be written.
     */
    protected static final String SCAN_DIR = "/usr/local/virusscan";
    protected String brokerName;
    protected int brokerPort;


    public VirusScanTool(String brokerName,
                         int brokerPort) {
        this.brokerName = brokerName;
        this.brokerPort = brokerPort;
    }


    // return: true if virus scan passed
    public boolean scan(String filePath,
                        MutableInteger returnCode,
                        StringBuffer message) {

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File tmpFile = null;
        int returnValue = 0;
        BufferedReader networkIn = null;
        PrintWriter out = null;
        Socket theSocket = null;
        String returnStr = null;

        // open up tmp file in temp directory
        // copy the source file selected from it's
        // stage location to /usr/local/virusscan
        try {
            // pre-fill scan code
            returnCode.setValue(100);

            // returnCode was just set to 100, and the caller still sees that value when scan fails
            // before a reply is parsed: a failed copy, an empty reply or a socket error.
            tmpFile = File.createTempFile("xvirus-", ".tmp",
                    new File(SCAN_DIR));
            bis = new BufferedInputStream(new FileInputStream(filePath));
            bos = new BufferedOutputStream(
                    new FileOutputStream(tmpFile.getAbsolutePath()));

            // The copy is made one byte at a time, and the buffered streams batch the actual file
            // reads and writes.
            int i;
            //Read until EOF, which is indicated by -1.
            while ((i = bis.read()) != -1) {
                bos.write(i);
            }
        } catch (Exception x) {
            // The partial copy is deleted here because the finally block below only closes the
            // streams.
            x.printStackTrace();
            try {
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
            }
            if (tmpFile != null)
                tmpFile.delete();
            return false;
        } finally {
            try {
                if (bis != null)
                    bis.close();
            } catch (Exception x) {
            }
            try {
                if (bos != null)
                    bos.close();
            } catch (Exception x) {
            }
        }

        // scan the file
        try {

            // The broker is sent only the path of the copy, not its contents, and exactly one line
            // of reply is read.
            theSocket = new Socket(brokerName, brokerPort);
            networkIn = new BufferedReader(
                    new InputStreamReader(theSocket.getInputStream()));
            out = new PrintWriter(theSocket.getOutputStream());
            out.println(tmpFile.getAbsolutePath());
            out.flush();
            returnStr = networkIn.readLine();
            // the broker closed the connection without sending a reply
            if (returnStr == null) {
                // message is appended to, never reset, so any earlier text in the caller's buffer
                // stays in front; returnCode stays at 100.
                message.append("internal virus scan error");
                return false;
            }
            // Surrounding whitespace is trimmed so that a reply of " 102 " parses as 102.
            returnStr = returnStr.trim();
            returnValue = Integer.parseInt(returnStr);
            // Only 0 passes; 102 and 103 are both reported as infected, 104 as an internal error,
            // and any other value is copied into returnCode with an unknown-error message, e.g. a
            // reply of 7 sets returnCode to 7 and returns false.
            switch (returnValue) {
                case 0:
                    returnCode.setValue(0);
                    message.append("file is clean");
                    return true;
                case 102:
                    returnCode.setValue(102);
                    message.append("file is infected (errno=");
                    message.append(returnValue);
                    message.append(")");
                    return false;
                case 103:
                    returnCode.setValue(103);
                    message.append("file is infected (errno=");
                    message.append(returnValue);
                    message.append(")");
                    return false;
                case 104:
                    returnCode.setValue(104);
                    message.append("internal error inside scan (errno=");
                    message.append(returnValue);
                    message.append(")");
                    return false;
                default:
                    returnCode.setValue(returnValue);
                    message.append("unknown error inside scan (errno=");
                    message.append(returnValue);
                    message.append(")");
                    return false;
            }
        } catch (IOException ex) {
            // Connection and read failures leave returnCode at 100 and put the exception text in
            // message.
            System.err.println(ex);
            message.append(ex.toString());
            return false;
        } finally {
            try {
                if (networkIn != null)
                    networkIn.close();
                if (out != null)
                    out.close();
            } catch (IOException ex) {
            }
            try {
                // Runs after each return above, so the temporary copy is removed whatever the
                // broker answered.
                if (tmpFile != null)
                    tmpFile.delete();
            } catch (Exception x) {
            }
        }
    }


    /**
     * Takes the file path as its first argument and uses a broker on port 5170 of this host; any
     * false result, including a connection error, is printed with the infected label and the
     * message text.
     */
    public static void main(String argv[]) {
        String fileName = argv[0];
        VirusScanTool vst = new VirusScanTool("localhost", 5170);
        StringBuffer messageBuffer = new StringBuffer();
        MutableInteger rv = new MutableInteger();

        if (vst.scan(fileName, rv, messageBuffer)) {
            System.out.println("wordDocFileName(" + rv.intValue() + "): " + fileName + " [clean]");
        } else {
            System.out.println("wordDocFileName(" + rv.intValue() + "): " + fileName + " [infected: " + messageBuffer + "]");
        }
    }
}
