/*
 * Sets named properties on objects of one class by finding a one-argument setX method through
 * reflection and invoking it. The setter methods are gathered lazily from the class and its
 * superclasses on first use and then cached. set first looks for a setter whose parameter accepts
 * the value's runtime class; failing that, it looks for one taking the matching primitive type.
 * The constructor also registers the class with KeepRegistry.
 */
package com.ralrelix.internal.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proguard.KeepRegistry;

public class PropertySetter<T>
{
    static final Logger logger = LoggerFactory.getLogger(PropertySetter.class.getName());

    /**
     * Filled on the first lookup and then reused. It holds every declared method whose name starts
     * with "set", including ones with several parameters, which findSetter filters out.
     */
    private List<Method>  setterMethods;
    private final Class<T> targetClass;

    public PropertySetter(Class<T> targetClass)
    {
        this.targetClass = targetClass;
        KeepRegistry.register(targetClass);
    }

    public final void set(T target, String name, Object value)
    {
        // value must not be null, because its runtime class chooses the setter; setIfNotNull is
        // the entry point that skips nulls.
        Method setterMethod = findSetter(name, value.getClass());

        // This is to make sure we handle unboxing and boxing properly
        // on the correct type of value
        if (setterMethod == null)
        {
            Class<?> unboxedType = null;
            Class<?> boxedType = null;

            Class<?> valueClass = value.getClass();
            // For example, an Integer value with no setter accepting Integer is looked up again
            // with int, and invoke then unboxes it.
            if (valueClass == Integer.class)
            {
                unboxedType = int.class;
            }
            else if (valueClass == int.class)
            {
                boxedType = Integer.class;
            }
            else if (valueClass == Long.class)
            {
                unboxedType = long.class;
            }
            else if (valueClass == long.class)
            {
                boxedType = Long.class;
            }
            else if (valueClass == Boolean.class)
            {
                unboxedType = boolean.class;
            }
            else if (valueClass == boolean.class)
            {
                boxedType = Boolean.class;
            }
            else if (valueClass == Double.class)
            {
                unboxedType = double.class;
            }
            else if (valueClass == double.class)
            {
                boxedType = Double.class;
            }
            else if (valueClass == Float.class)
            {
                unboxedType = float.class;
            }
            else if (valueClass == float.class)
            {
                boxedType = Float.class;
            }

            // Types without a mapping, such as String, get no second lookup, so if no setter
            // matches, the target is left unchanged.
            Class<?> typeToUse = (unboxedType != null) ? unboxedType : boxedType;
            if (typeToUse != null)
            {
                setterMethod = findSetter(name, typeToUse);
            }
        }

        if (setterMethod != null)
        {
            try
            {
                // Exceptions from the setter or from invoke are caught and dropped, so a failed
                // set is silent.
                setterMethod.invoke(target, value);
            }
            catch (Exception ex)
            {
                // a failing setter is ignored
            }
        }
    }

    public final void setIfNotNull(T target, String name, Object value)
    {
        if (value != null)
        {
            set(target, name, value);
        }
    }

    private Method findSetter(final String fieldName, final Class<?> parameterType)
    {
        // The name "maxBlockedInterval" gives "setMaxBlockedInterval"; an empty name gives "set".
        String setterName = "set" + ((fieldName == null) ? null : ((fieldName.length() == 0) ? fieldName : Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1)));
        List<Method> methods = getSetters(targetClass);
        for (Method method : methods)
        {
            String name = method.getName();
            // The first match in the cached list wins. Methods of the class itself are listed
            // before those of its superclasses, so an override in the class is found before the
            // inherited one.
            boolean match = (method.getParameterTypes().length == 1) && setterName.equals(name) && (method.getParameterTypes()[0].isAssignableFrom(parameterType));
            if (match)
            {
                // Lets setters that are not public be invoked.
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * classToInspect matters only on the first call; every later call returns the cached list.
     */
    private synchronized List<Method> getSetters(Class<?> classToInspect)
    {

        // lazy initialization
        if (setterMethods == null)
        {
            setterMethods = new ArrayList<Method>();

            Class<?> inspectClass = classToInspect;
            // Stops before Object, so Object's own methods are never collected.
            while (inspectClass != Object.class)
            {
                Method[] methods = inspectClass.getDeclaredMethods();
                for (Method method : methods)
                {
                    String methodName = method.getName();
                    if (methodName.startsWith("set"))
                    {
                        setterMethods.add(method);
                    }
                }
                inspectClass = inspectClass.getSuperclass();
            }

            return setterMethods;
        }
        else
        {
            return setterMethods;
        }
    }
}
