/*
 * Compiles sources into a per-test temporary folder with the system javac and checks the results.
 * One test runs the compiled example's main in a child JVM and checks the registrations it prints.
 * The other checks that compilation fails with an exact diagnostic for an annotated class that
 * does not implement Customizer. Both tests share compile() and the tmp folder.
 */
package com.im.commons.nbcommons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles sources as a user's build does: the processor is found on the classpath, not handed to
 * javac.
 */
public class FieldCustomizerAnnotationProviderTest {

    /**
     * The test JVM's classpath is passed to javac so annotation processors on it are found, and it
     * is passed again to the child JVM.
     */
    private static final String CLASSPATH = System.getProperty("java.class.path");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private boolean compile(File source, DiagnosticCollector<JavaFileObject> diagnostics) throws Exception {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            // There is no -processor option, so javac discovers processors on the classpath.
            // call() returns false when any error is reported.
            return javac.getTask(null, fm, diagnostics,
                    Arrays.asList("-classpath", CLASSPATH, "-d", tmp.getRoot().getPath()), null,
                    fm.getJavaFileObjects(source)).call();
        }
    }

    @Test
    public void registersEachFieldForTheLookup() throws Exception {
        // This path is resolved against the working directory, so the test must run from the
        // project root.
        assertTrue(compile(new File("example/ExampleCustomizer.java"), new DiagnosticCollector<>()));
        // The tmp root comes first on the classpath so the freshly compiled class and anything
        // generated beside it are found.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", tmp.getRoot() + File.pathSeparator + CLASSPATH, "ExampleCustomizer")
                .redirectErrorStream(true).start();
        String out;
        // The "\\A" delimiter reads the whole stream as one token, and an empty stream yields "".
        // The output is drained before waitFor so the child cannot block on a full pipe.
        try (InputStream in = run.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            out = s.hasNext() ? s.next() : "";
        }
        assertEquals(out, 0, run.waitFor());
        String[] lines = out.trim().split("\\R");
        // Sorting makes the check independent of lookup order: "...Integer" sorts before
        // "...String".
        Arrays.sort(lines);
        assertEquals(Arrays.asList("ExampleCustomizer -> java.lang.Integer", "ExampleCustomizer -> java.lang.String"),
                Arrays.asList(lines));
    }

    @Test
    public void failsForAClassThatIsNoCustomizer() throws Exception {
        File source = tmp.newFile("NoCustomizer.java");
        Files.write(source.toPath(), ("@com.im.commons.nbcommons.IJCCustomizer(fields = String.class)\n"
                + "public class NoCustomizer {\n}\n").getBytes(StandardCharsets.UTF_8));
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        assertFalse(compile(source, diagnostics));
        assertTrue(diagnostics.getDiagnostics().toString(), diagnostics.getDiagnostics().stream().anyMatch(
                d -> d.getMessage(null).equals("NoCustomizer doesn't implement java.beans.Customizer interface")));
    }

}
