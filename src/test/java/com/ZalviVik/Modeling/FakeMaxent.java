package com.ZalviVik.Modeling;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * A stand-in for maxent.jar (Maxent itself is not here): it writes its arguments, one a line, to
 * Arguments.txt in the output directory, with the outputs Maxent writes for the species Test: the
 * first layer's grid as Test.asc and a lambdas file of one linear feature.
 */
public class FakeMaxent {

    public static void main(String[] Args) throws Exception {
        String Output = null, Layers = null;
        for (String Arg : Args) {
            if (Arg.startsWith("outputdirectory=")) Output = Arg.substring("outputdirectory=".length());
            if (Arg.startsWith("environmentallayers=")) Layers = Arg.substring("environmentallayers=".length());
        }
        File Folder = new File(Output);
        Folder.mkdirs();
        Files.write(new File(Folder, "Arguments.txt").toPath(), String.join("\n", Args).getBytes());
        File[] Grids = new File(Layers).listFiles();
        Arrays.sort(Grids);
        Files.copy(Grids[0].toPath(), new File(Folder, "Test.asc").toPath());
        Files.write(new File(Folder, "Test.lambdas").toPath(), String.join("\n", "Elevation_0, 1.5, 1.0, 4.0",
            "linearPredictorNormalizer, 1.2", "densityNormalizer, 30.1", "numBackgroundPoints, 10000", "entropy, 8.1").getBytes());
    }

    /** Writes the stand-in as maxent.jar into the folder. */
    public static void Write(File Folder) throws Exception {
        Manifest TheManifest = new Manifest();
        TheManifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        TheManifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, FakeMaxent.class.getName());
        try (JarOutputStream Jar = new JarOutputStream(Files.newOutputStream(new File(Folder, "maxent.jar").toPath()), TheManifest);
             InputStream Class = FakeMaxent.class.getResourceAsStream("FakeMaxent.class")) {
            Jar.putNextEntry(new JarEntry(FakeMaxent.class.getName().replace('.', '/') + ".class"));
            Class.transferTo(Jar);
            Jar.closeEntry();
        }
    }
}
