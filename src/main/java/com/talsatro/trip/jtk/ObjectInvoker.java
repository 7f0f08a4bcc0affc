/*
 * Calls methods and reads fields by reflection on one target object, whose class comes from the
 * ClassInvoker given at construction.
 */
package com.talsatro.trip.jtk;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

class ObjectInvoker
{
	Class m_cls;
	Object m_oPrx;
	ClassInvoker m_cPrx;

	protected ObjectInvoker(ClassInvoker cPrx, Object oPrx) 
	{
		m_cPrx=cPrx;
		m_cls = cPrx.getInvokedClass();
		m_oPrx = oPrx;
	}

	Object getInvokedObject() 
	{
		return(m_oPrx);
	}

	ClassInvoker getClassInvoker()
	{
		return(m_cPrx);
	}

	/**
	 * Finds a public method by name and by the runtime classes of args. getMethod needs exact
	 * types, so a method declared with a primitive, interface or superclass parameter does not
	 * match. With no args, a no-parameter method is looked up.
	 */
	protected Object invoke(String func, Object ... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Object oRes = null;
		Class[] params = null;

		if(args != null && args.length > 0)
		{
			params = new Class[args.length];
			for(int i =0; i < args.length; i++)
				params[i] = args[i].getClass();
		}

		oRes = m_cls.getMethod(func, params).invoke(m_oPrx, args);

		return(oRes);
	}

	/**
	 * Same as the other invoke, but finds the method on the class of cPrx while still calling it
	 * on this object.
	 */
	protected Object invoke(ClassInvoker cPrx, String func, Object ... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Object oRes = null;
		Class[] params = null;

		if(args != null && args.length > 0)
		{
			params = new Class[args.length];
			for(int i =0; i < args.length; i++)
				params[i] = args[i].getClass();
		}

		oRes = cPrx.getInvokedClass().getMethod(func, params).invoke(m_oPrx, args);

		return(oRes);
	}

	/**
	 * Reads a public field by name from the target object.
	 */
	protected Object getField(String name) throws NoSuchFieldException, IllegalAccessException
	{
		Field f = m_cls.getField(name);
		Object oRes = f.get(m_oPrx);
		
		return(oRes);
	}
}
