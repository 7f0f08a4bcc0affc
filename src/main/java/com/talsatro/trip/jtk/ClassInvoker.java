/*
 * Wraps one Class, given directly or loaded by name, and reaches its constructors, static methods
 * and public static fields by reflection. Constructors and methods are looked up by the runtime
 * classes of the arguments passed in. A match therefore needs a declared parameter list equal to
 * those classes. New instances are handed back wrapped in an ObjectInvoker, together with this
 * invoker.
 */
package com.talsatro.trip.jtk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

    /**
     * A class reference whose static methods and fields are accessed by reflection.
     * Instances of the class are created and accessed through the ObjectInvoker class.
     */

    class ClassInvoker {

        /**
         * The reflected class; every lookup in this invoker works on it.
         */
        Class m_prx;

        protected ClassInvoker(Class aInvokerObject) {
            m_prx = aInvokerObject;
        }

        protected ClassInvoker(String classPath) throws ClassNotFoundException {

            // Loads through the system class loader and throws ClassNotFoundException if that
            // loader cannot find the name.
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            m_prx = cl.loadClass(classPath);
        }

        Class getInvokedClass() {
            return m_prx;
        }

        protected ObjectInvoker getObjectInvoker() throws InstantiationException, IllegalAccessException {
            // Uses the class's no-argument constructor.
            return new ObjectInvoker(this, m_prx.newInstance());
        }

        protected ObjectInvoker getObjectInvoker(Object ... args) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

            // Null or empty argument lists fall back to the no-argument constructor.
            if( args == null){

                return getObjectInvoker();
            }
            
            if( args.length < 1 ) {
                return getObjectInvoker();
            }
            
            // ("a", 5) gives the types {String, Integer}, so only a public constructor declared
            // with exactly those types is found.
            Class [] c = new Class[args.length];
            for (int i = 0; i < args.length; i++)
            {
                    c[i] = args[i].getClass();
            }

            Constructor con = m_prx.getConstructor(c);
            return new ObjectInvoker(this, con.newInstance(args));
        }

        protected Object invoke(String aMethodName, Object ... args ) throws NoSuchMethodException,IllegalAccessException,InvocationTargetException {

            // With no arguments c stays null, which getMethod treats as an empty parameter list.
            Class [] c = null;
            if( args != null ){
                if( args.length > 0 ){

                    c = new Class[args.length];
                    for (int i = 0; i < args.length; i++)
                    {
                            c[i] = args[i].getClass();
                    }
                }
            }
            Method m = m_prx.getMethod(aMethodName, c);
            // A null target means only static methods can be invoked.
            return m.invoke(null, args);
        }

        protected Object getField(String aFieldName) throws NoSuchFieldException, IllegalAccessException {

            // getField finds public fields only, inherited ones included; get(null) reads a static
            // value.
            Field aField = m_prx.getField(aFieldName);
            return aField.get(null);
        }
    }
