package com.ZalviVik.App;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STTransform;
import com.ZalviVik.BlueSpray.STClasses;
import com.ZalviVik.File.STFileHandler;

import java.util.HashSet;
import java.util.Set;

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
        assertTrue(Names.contains("com.ZalviVik.RasterTransform.STFillHoles"));
        assertTrue(Names.contains("com.ZalviVik.StreamFlow.STSALTests"));
        assertFalse(Names.contains("com.ZalviVik.Modeling.Old_STFixDailyData"));

        STClassObject Handlers = STClassObject.GetClassObjects(STFileHandler.class);
        assertEquals(STClasses.FileHandlerClassFullNames.length - 1, Handlers.GetNumObjects());

        for (String Name : STClasses.AllClassFullNames) Class.forName(Name);
    }
}
