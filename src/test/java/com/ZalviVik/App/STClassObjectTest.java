/*
 * Checks the STClasses name lists against the classes that are built. The first test makes the
 * registered transforms and file handlers through STClassObject and loads every listed full name.
 * The second walks the compiled class files and requires each public, non-abstract transform or
 * handler to be listed.
 */
package com.ZalviVik.App;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STTransform;
import com.ZalviVik.BlueSpray.STClasses;
import com.ZalviVik.File.STFileHandler;

import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The STClasses registry as the transform menus and file handler lists read it: every listed
 * transform and handler loads and is made, including the transforms registered late.
 */
public class STClassObjectTest
{
    @Test
    public void testRegisteredTransformsAndHandlersLoad() throws Exception
    {
        STClassObject Transforms = STClassObject.GetClassObjects(STTransform.class);
        // All entries but the base class itself.
        assertEquals(STClasses.TransformClassFullNames.length - 1, Transforms.GetNumObjects());
        Set<String> Names = new HashSet<>();
        for (int i = 0; i < Transforms.GetNumObjects(); i++) Names.add(Transforms.GetObject(i).getClass().getName());
        // Spot checks that classes from two packages are made and that a class left off the list
        // is not.
        assertTrue(Names.contains("com.ZalviVik.RasterTransform.STFillHoles"));
        assertTrue(Names.contains("com.ZalviVik.StreamFlow.STSALTests"));
        assertFalse(Names.contains("com.ZalviVik.Modeling.Old_STFixDailyData"));

        STClassObject Handlers = STClassObject.GetClassObjects(STFileHandler.class);
        assertEquals(STClasses.FileHandlerClassFullNames.length - 1, Handlers.GetNumObjects());

        // Class.forName throws for any listed name that does not resolve, which fails the test.
        for (String Name : STClasses.AllClassFullNames) Class.forName(Name);
    }

    @Test
    public void testEveryBuiltTransformAndHandlerIsRegistered() throws Exception
    {
        // STFactory.GetClass finds a short name's index and loads the full name at that index.
        assertEquals(STClasses.AllClassNames.length, STClasses.AllClassFullNames.length);
        // Names are paired by position, so a short name out of step with its full name fails here,
        // with the full name as the message.
        for (int i = 0; i < STClasses.AllClassNames.length; i++)
            assertTrue(STClasses.AllClassFullNames[i], STClasses.AllClassFullNames[i].endsWith("." + STClasses.AllClassNames[i]));

        Set<String> Transforms = new HashSet<>(Arrays.asList(STClasses.TransformClassFullNames));
        Set<String> Handlers = new HashSet<>(Arrays.asList(STClasses.FileHandlerClassFullNames));
        // Root is the location the compiled classes load from; the walk needs a directory there,
        // not a jar.
        Path Root = Paths.get(STTransform.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> Names;
        try (java.util.stream.Stream<Path> Files2 = Files.walk(Root.resolve("com/ZalviVik")))
        {
            // Nested and anonymous classes, whose files contain '$', are left out; either path
            // separator becomes a dot, so com/ZalviVik/X/Y.class becomes com.ZalviVik.X.Y.
            Names = Files2.map(p -> Root.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.')).collect(Collectors.toList());
        }
        Set<String> Missing = new TreeSet<>();
        for (String Name : Names)
        {
            // Loading without initialization keeps the static initializers of unregistered classes
            // from running.
            Class<?> TheClass = Class.forName(Name, false, getClass().getClassLoader());
            if (!Modifier.isPublic(TheClass.getModifiers()) || Modifier.isAbstract(TheClass.getModifiers())) continue;
            if (STTransform.class.isAssignableFrom(TheClass) && !Transforms.contains(Name)) Missing.add(Name);
            if (STFileHandler.class.isAssignableFrom(TheClass) && !Handlers.contains(Name)) Missing.add(Name);
        }
        // Guards against a walk that found too few classes, which would leave Missing empty and
        // let the check pass without testing anything.
        assertTrue(Names.size() > 600);
        // Missing is a sorted set, so the failure message lists the unregistered classes in name
        // order.
        assertEquals("[]", Missing.toString());
    }
}
