/*
 * Makes Robolectric's DexFile list the app's compiled JVM classes instead of dex entries. The
 * constructor accepts any path and opens nothing, and entries() walks the class-output directory
 * and returns each class's binary name.
 */
package br.com.m4u.recarga.vivo;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The host has no dex file: Sugar finds its record classes by listing the app's dex, so the
 * app's compiled classes stand for it here.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        // BuildConfig.class sits five package folders below the output root, so six getParent
        // calls climb from the file up to that root.
        Path classes = Paths.get(ClassLoader.getSystemResource("br/com/m4u/recarga/vivo/BuildConfig.class").toURI())
                .getParent().getParent().getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(classes)) {
            // The list is collected before the walk stream closes. Each path loses its
            // six-character ".class" suffix and has slashes turned into dots, so
            // br/com/m4u/recarga/vivo/BuildConfig.class becomes
            // br.com.m4u.recarga.vivo.BuildConfig.
            return Collections.enumeration(files.map(p -> classes.relativize(p).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                    .collect(Collectors.toList()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
