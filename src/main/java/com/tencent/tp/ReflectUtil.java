/*
 * Reflection wrappers that resolve a class with Class.forName, then read or write a field or call
 * a method on it. Every reflection exception is passed on to the caller rather than handled here.
 */
package com.tencent.tp;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

	public static Object getFieldValue( String className,
			Object obj,  String fieldName )
			throws SecurityException, ClassNotFoundException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException
	{
		Class cls = Class.forName( className );
		// getDeclaredField finds only fields declared on the named class itself, not inherited
		// ones, and setAccessible lets private fields be read.
		Field f = cls.getDeclaredField( fieldName );
		f.setAccessible( true );

		return f.get( obj );
	}

	public static Object getStaticFieldValue( String className,
			 String fieldName )
			throws SecurityException, ClassNotFoundException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException
	{
		Class cls = Class.forName( className );
		Field f = cls.getDeclaredField( fieldName );
		f.setAccessible( true );

		// A null target works only for a static field; for an instance field Field.get throws
		// NullPointerException.
		return f.get( null );
	}

	public static Object invokeMethod( String className,  String methodName,
			Object obj,  Class[] params, Object[] data )
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException, ClassNotFoundException, IllegalAccessException
	{
		Class cls = Class.forName( className );
		Method m;

		// Unlike the field lookups here, getMethod finds only public methods, inherited ones
		// included, so a non-public method raises NoSuchMethodException.
		m = cls.getMethod( methodName, params );

		return m.invoke( obj, data );
	}

	public static Object invokeStaticMethod( String className,  String methodName,
			 Class[] params, Object[] data )
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException, ClassNotFoundException, IllegalAccessException
	{
		Class cls = Class.forName( className );
		Method m;

		m = cls.getMethod( methodName, params );

		// Method.invoke ignores the null receiver for a static method but throws
		// NullPointerException for an instance method.
		return m.invoke(null, data );
	}
	public static void setStaticFieldValue( String className,  String fieldName,  Object value )
			throws SecurityException, ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class cls = Class.forName( className );
		Field f = cls.getDeclaredField( fieldName );
		f.setAccessible( true );

		// As with the getter, the null target requires the field to be static.
		f.set(null, value);
	}

	public static void setFieldValue( String className,  String fieldName, Object obj, Object value )
			throws SecurityException, ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class cls = Class.forName( className );
		Field f = cls.getDeclaredField( fieldName );
		f.setAccessible( true );

		f.set(obj, value);
	}
}
