/*
 * Keeps a stack of DexClassLoaders and loads classes through the newest one, falling back to this
 * class's own loader. createDexLoader chains each new loader onto the previous one, so later
 * loaders also see earlier dex files and the app classes. loadClass2 and both invoke helpers
 * resolve names through that chain and turn lookup or invocation failures into null.
 */
package com.tencent.tp;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

public class ReflectionHelper 
{
    static ClassLoader defaultClassLoader = ReflectionHelper.class.getClassLoader();
    static final String TAG = "EasyJNI";
    /**
     * Loaders in creation order, with initial capacity 2 that grows by 2. The last element is the
     * active loader and the parent of the next one.
     */
    static Vector dexLoaders = new Vector(2, 2);
    
    public static Class loadClass2(String s)
    {
        if (s == null)
        {
            return null;
        }
        else if (s.contains("/"))
        {
            // Accepts slash-separated names, so "com/tencent/tp/X" becomes "com.tencent.tp.X"
            // before loadClass.
            s = s.replace('/', '.');
        }
        try
        {
            if (!dexLoaders.isEmpty())
            {
                // Only the newest loader is asked; its parent chain keeps classes from earlier dex
                // files reachable.
                ClassLoader classloader = (ClassLoader)dexLoaders.lastElement();
                return classloader.loadClass(s);
            }
            else
            {
                return defaultClassLoader.loadClass(s);
            }
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }
    
    /**
     * Synchronized so that picking the parent and adding the new loader happen together, keeping
     * the chain linear when several threads create loaders.
     */
    public synchronized static ClassLoader createDexLoader(String extDexPath, String libraryPath)
    {
        if (extDexPath == null)
        {
            return null;
        }
        ClassLoader parentLoader;
        if (!dexLoaders.isEmpty())
            parentLoader = (ClassLoader)dexLoaders.lastElement();
        else
            parentLoader = defaultClassLoader;
        // Without package info there is no data directory, so nothing is created or recorded.
        if (TssSdkRuntime.getPackageInfo() == null) {
            return null;
        }
        // Optimized dex output goes to the app data directory's files subdirectory, which is
        // created if missing.
        String optimizedDirectory = TssSdkRuntime.getPackageInfo().applicationInfo.dataDir + File.separatorChar + "files";
        File file = new File(optimizedDirectory);
        if (!file.exists())
            file.mkdirs();
        if (!file.canWrite()) {
        }
        
        DexClassLoader dexClassLoader = new DexClassLoader(extDexPath, optimizedDirectory, libraryPath, parentLoader);
        if (dexClassLoader != null)
        {
            // The new loader becomes the top of the stack, used by later loadClass2 calls and as
            // the parent of the next loader.
            dexLoaders.add(dexClassLoader);
        }
        return dexClassLoader;
    }
    
    public static Object invokeMethod(Object obj, String className, String methodName, Class[] cParams, Object[] params)
    {
        Object object = null;
        if (null != obj)
        {
            Class cls = loadClass2(className);
            if (null != cls)
            {
                try
                {
                    // getDeclaredMethod also finds non-public methods, but only those declared on
                    // the class itself. Without setAccessible, invoking a private one ends in
                    // IllegalAccessException and therefore null.
                    object = cls.getDeclaredMethod(methodName, cParams).invoke(obj, params);
                }
                catch (NoSuchMethodException nsme)
                {
                    // Every failure, including an exception thrown by the target method, yields
                    // null, which callers cannot tell apart from a null or void result.
                    object = null;
                }
                catch (IllegalArgumentException iae)
                {
                    object = null;
                }
                catch (IllegalAccessException e)
                {
                    object = null;
                }
                catch (InvocationTargetException e)
                {
                    object = null;
                }
            }
        }
        return object;
    }
    
    public static Object getFieldValue(String targetName, Object target,
            String fieldName) throws ClassNotFoundException, NoSuchFieldException, 
            IllegalAccessException, IllegalArgumentException {
        
        // Unlike loadClass2, this uses Class.forName with this class's loader, so classes present
        // only in a dex loader are not found.
        Class targetClass = Class.forName(targetName);
        Field field = targetClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    public static Object invokeStaticMethod(String className,
            String methodName, Class[] cParams, Object[] params) {
        Object object = null;
        Class cls = loadClass2(className);
        if (null != cls)
        {
            try
            {
                // The null receiver means this lookup only succeeds in calling static methods.
                object = cls.getDeclaredMethod(methodName, cParams).invoke(null, params);
            }
            catch (NoSuchMethodException nsme)
            {
                object = null;
            }
            catch (IllegalArgumentException iae)
            {
                object = null;
            }
            catch (IllegalAccessException e)
            {
                object = null;
            }
            catch (InvocationTargetException e)
            {
                object = null;
            }
        }
        return object;
    }

}
