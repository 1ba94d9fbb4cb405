/*
 * Copies bean properties from one object to another by pairing each source getter (getX or isX)
 * with a same-named public one-argument setter on the target and passing the getter's result to
 * it. The two-argument copy skips null values; the three-argument form leaves that to its flag.
 * Only methods declared directly on each runtime class are examined, so inherited getters and
 * setters take no part.
 */
package com.lornelix.commons.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 通过getter/setter在两个JavaBean之间复制同名且同类型的属性。
 */

public class BeanUtil {
    private BeanUtil() {

    }

    /**
     * 把origInstance覆盖到复制到destInstance中, 值为null的属性不复制.
     *
     * @param destInstance javabean实例
     * @param origInstance javabean实例
     */
    public static void copy(final Object destInstance, final Object origInstance) {
        // Passing false means a getter that returns null leaves the matching target property
        // untouched.
        BeanUtil.copy(destInstance, origInstance, false);
    }

    /**
     * 把origInstance覆盖到复制到destInstance中.
     *
     * @param destInstance javabean实例
     * @param origInstance javabean实例
     * @param copyNullProperty 是否复制值为null的属性
     */
    public static void copy(final Object destInstance, final Object origInstance, final boolean copyNullProperty) {
        if (destInstance == null || origInstance == null) {
            // Either object being null makes the whole copy a no-op.
            return;
        }
        final Object srcObject = origInstance;
        final Object destObject = destInstance;

        final Class srcClazz = srcObject.getClass();
        final Method[] srcMethods = srcClazz.getDeclaredMethods();

        final Class destClazz = destObject.getClass();
        final Method[] destMethods = destClazz.getDeclaredMethods();

        for (int i = 0; i < srcMethods.length; i++) {
            final Method originalMethod = srcMethods[i];

            final String originalMethodName = originalMethod.getName();

            int methodNamePrefixLength;

            // The length checks keep a bare "get" or "is" from matching; getName gives the suffix
            // Name and so the setter name setName.
            if (originalMethodName.startsWith("get") && originalMethodName.length() > 3) {
                methodNamePrefixLength = 3;
            } else if (originalMethodName.startsWith("is") && originalMethodName.length() > 2) {
                methodNamePrefixLength = 2;
            } else {
                continue;
            }

            final Object[] args = null;
            try {
                // Getters are not filtered by visibility or parameter count; any invoke that fails
                // throws one of the exceptions caught below, and only that property is skipped.
                final Object o = originalMethod.invoke(srcObject, args);
                if ((o == null) && !copyNullProperty) {
                    continue;
                }

                // 查找destObject中的 setXXX(XXX)
                final String setMethodName = "set" + originalMethodName.substring(methodNamePrefixLength);

                for (int j = 0; j < destMethods.length; j++) {
                    // Names are compared ignoring case, so getUserId also reaches a setter named
                    // setUserid.
                    if (setMethodName.equalsIgnoreCase(destMethods[j].getName()) // setXXX(XXX)
                            && (Modifier.isPublic(destMethods[j].getModifiers()))) // 必须为public
                    {
                        final Class[] parameterTypes = destMethods[j].getParameterTypes();

                        // The setter's parameter type must equal the getter's return type exactly,
                        // so int does not match Integer; a null value with the flag set bypasses
                        // this check.
                        if ((parameterTypes != null) && (parameterTypes.length == 1)
                                && ((o == null && copyNullProperty) || parameterTypes[0].equals(originalMethod.getReturnType()))) // 复制同名属性
                        {
                            final Object[] objs = new Object[] {o};
                            destMethods[j].invoke(destObject, objs);
                        }
                    }
                }

            } catch (final IllegalArgumentException e) {

            } catch (final IllegalAccessException e) {

            } catch (final InvocationTargetException e) {

            }

        }
    }
}
