/*
 * Creates an object through the class's public no-argument constructor and turns any failure into
 * an AppException that names the class.
 */
package com.QL.QLRYHAndroid.event.factory;

import com.QL.QLRYHAndroid.util.AppException;

public final class ReflectFactory
{
	public static Object newInstance(Class<?> clazz) throws AppException{
		try{
			return clazz.newInstance();
		}catch(Exception e){
			throw new AppException("Not Find " + clazz + " : " + e.getMessage());
		}
	}
}
