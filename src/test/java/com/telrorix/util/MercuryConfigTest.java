/*
 * Tests the static settings holder. initialize loads the file at CONFIG into config, and get and
 * containsKey then answer from it; with config null, both report nothing. The missing-file case
 * runs Probe in a child JVM under unshare, with an empty tmpfs mounted over the config directory.
 * This way the real file stays visible to this JVM and to other tests.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MercuryConfigTest {

    @Test
    void initializeReadsTheSettingsFile() throws Exception {
        // Reads the file independently so that every key can be compared with what initialize
        // loaded.
        Properties file = new Properties();
        try (InputStream in = new FileInputStream(MercuryConfig.CONFIG)) {
            file.load(in);
        }
        assertTrue(MercuryConfig.initialize());
        assertEquals("8181", MercuryConfig.get("docsvc.port"));
        for (String key : file.stringPropertyNames()) {
            assertEquals(file.getProperty(key), MercuryConfig.get(key), key);
        }
        assertTrue(MercuryConfig.containsKey("dice.base.group.follow.limit"));
        assertFalse(MercuryConfig.containsKey("no.such.key"));
        assertNull(MercuryConfig.get("no.such.key"));
    }

    @Test
    void beforeInitializeNothingIsKnown() {
        // Setting the field directly gives the uninitialized state; finally reloads it so later
        // tests are unaffected.
        MercuryConfig.config = null;
        try {
            assertNull(MercuryConfig.get("docsvc.port"));
            assertFalse(MercuryConfig.containsKey("docsvc.port"));
        } finally {
            MercuryConfig.initialize();
        }
    }

    /** The path is a constant, so the file is hidden only from a child JVM, under an empty mount of its own. */
    @Test
    void withTheFileMissingInitializeFailsAndKnowsNothing() throws Exception {
        String dir = new File(MercuryConfig.CONFIG).getParent();
        // $1 is the config directory that run passes in; an empty tmpfs over it hides the file.
        String mount = "mount -t tmpfs none \"$1\"";
        // A mount-only run first checks that unshare and mounting work; without them (for example,
        // without root) the test is skipped rather than failed.
        assumeTrue(run(mount, "") == 0, "no private mounts here (needs root and unshare)");
        StringBuilder out = new StringBuilder();
        // $2 is the java binary and $3 the classpath; exec replaces the shell, so the child JVM
        // sees the private mount and its exit status becomes the shell's.
        assertEquals(0, run(mount + " && exec \"$2\" -cp \"$3\" '" + Probe.class.getName() + "'", out));
        // Probe prints initialize's result, then get, then containsKey.
        assertEquals("false null false", out.toString().trim());
        // The mount was private to the child, so the file is still visible here.
        assertTrue(new File(MercuryConfig.CONFIG).isFile());
    }

    private static int run(String script, Object out) throws Exception {
        // The arguments after the script fill $0 to $3: "sh" becomes $0, then the directory, the
        // java binary and the classpath; stderr is discarded.
        Process p = new ProcessBuilder("unshare", "--mount", "--propagation", "private", "sh", "-c", script, "sh",
                new File(MercuryConfig.CONFIG).getParent(), System.getProperty("java.home") + "/bin/java",
                System.getProperty("java.class.path")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String text = new String(p.getInputStream().readAllBytes());
        // For the mount check, out is an empty String and the output is ignored.
        if (out instanceof StringBuilder) {
            ((StringBuilder) out).append(text);
        }
        // The assert fails after 60 seconds instead of letting exitValue throw on a process that
        // is still running.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /**
     * Public with a main method so the child JVM can run it by class name; the nested name
     * contains "$", hence the single quotes in the script.
     */
    public static class Probe {
        public static void main(String[] args) {
            boolean ok = MercuryConfig.initialize();
            System.out.println(ok + " " + MercuryConfig.get("docsvc.port") + " " + MercuryConfig.containsKey("docsvc.port"));
        }
    }
}
