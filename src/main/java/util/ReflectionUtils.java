package util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up and calls methods by reflection, for code that may run without the class it calls.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * The public method of that name and parameter types of the named class.
     */
    public static Method getMethod(String className, String methodName, Class<?>... parameterTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).getMethod(methodName, parameterTypes);
    }

    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        return clazz.getMethod(methodName, parameterTypes);
    }

    /**
     * Calls a static method.
     */
    public static Object invoke(Method method, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(null, args);
    }

    /**
     * Calls the method on the target.
     */
    public static Object invokeMethod(Object target, Method method, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target, args);
    }
}
