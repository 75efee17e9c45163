// Stand-in for the AutoBundle library runtime (not served by any registry): dispatches bind and
// pack by reflection to the generated class <TargetClassName>AutoBundle in the target's package,
// looking at the target's class and then its superclasses.
package com.yatatsu.autobundle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Entry point for targets that do not call their generated class directly.
 */
public final class AutoBundle {

    private AutoBundle() {
    }

    /**
     * Binds an Activity from its launching Intent, any other target (a Fragment) from its own
     * arguments, through the generated bind(target, Intent) or bind(target).
     */
    public static void bind(Object target) {
        if (target instanceof Activity) {
            Intent intent = ((Activity) target).getIntent();
            if (intent == null) {
                return;
            }
            invoke(target, "bind", Intent.class, intent);
        } else {
            invoke(target, "bind", null, null);
        }
    }

    public static void bind(Object target, Bundle args) {
        invoke(target, "bind", Bundle.class, args);
    }

    public static void pack(Object source, Bundle args) {
        invoke(source, "pack", Bundle.class, args);
    }

    /**
     * Calls the static method name(target[, arg]) of the nearest generated class. With argType
     * null the one-argument form is called.
     */
    private static void invoke(Object target, String name, Class<?> argType, Object arg) {
        if (target == null) {
            throw new IllegalArgumentException("target must not be null.");
        }
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class;
             clazz = clazz.getSuperclass()) {
            Class<?> generated = findGeneratedClass(clazz);
            if (generated == null) {
                continue;
            }
            Method method = findMethod(generated, name, clazz, argType);
            if (method == null) {
                continue;
            }
            try {
                if (argType == null) {
                    method.invoke(null, target);
                } else {
                    method.invoke(null, target, arg);
                }
                return;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
        throw new IllegalStateException("No AutoBundle " + name + " method found for "
                + target.getClass().getName() + ".");
    }

    private static Class<?> findGeneratedClass(Class<?> targetClass) {
        try {
            return Class.forName(targetClass.getName() + "AutoBundle", true,
                    targetClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Method findMethod(Class<?> generated, String name, Class<?> targetClass,
                                     Class<?> argType) {
        Class<?>[] parameterTypes = argType == null
                ? new Class<?>[]{targetClass}
                : new Class<?>[]{targetClass, argType};
        try {
            Method method = generated.getMethod(name, parameterTypes);
            return Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
