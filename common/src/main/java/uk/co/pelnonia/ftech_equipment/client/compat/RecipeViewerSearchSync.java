/*
 * Keeps a search text in step with whichever of the JEI, REI and EMI recipe viewers are loaded,
 * reaching each one only through reflection by class and method name. Reads take the first
 * non-null text in JEI, REI, EMI order, writes go to all three, and focus is true when REI or EMI
 * reports a focused search box. Every missing class, missing method or failing call turns into
 * null or false, so an absent viewer is simply skipped. For REI, named methods are tried first and
 * a lone matching String method serves as the last resort.
 */
package uk.co.pelnonia.ftech_equipment.client.compat;

import java.lang.reflect.Method;
import java.util.function.Predicate;

public final class RecipeViewerSearchSync {
    private RecipeViewerSearchSync() {
    }

    /**
     * Any non-null result, even an empty one, ends the chain, so a loaded JEI's text is returned
     * ahead of REI and EMI.
     */
    public static String getSearchText() {
        String jeiText = getJeiSearchText();
        if (jeiText != null) {
            return jeiText;
        }

        String reiText = getReiSearchText();
        if (reiText != null) {
            return reiText;
        }

        return getEmiSearchText();
    }

    public static void setSearchText(String searchText) {
        // Null becomes an empty string so each viewer gets a String argument matching the
        // String.class lookups below.
        String normalizedSearchText = searchText == null ? "" : searchText;
        // All three are written in turn; for a viewer that is not loaded the write does nothing.
        setJeiSearchText(normalizedSearchText);
        setReiSearchText(normalizedSearchText);
        setEmiSearchText(normalizedSearchText);
    }

    public static boolean isExternalSearchFocused() {
        // Short-circuits in order, and the JEI check is fixed at false, so the answer comes from
        // REI and then EMI.
        return isJeiSearchFocused() || isReiSearchFocused() || isEmiSearchFocused();
    }

    private static String getJeiSearchText() {
        Object ingredientFilter = getJeiIngredientFilter();
        return readString(ingredientFilter, "getFilterText");
    }

    private static void setJeiSearchText(String searchText) {
        Object ingredientFilter = getJeiIngredientFilter();
        invoke(ingredientFilter, "setFilterText", new Class[]{String.class}, searchText);
    }

    /**
     * Null when JEI's Internal class is absent or getJeiRuntime yields null or throws; otherwise
     * whatever getIngredientFilter returns, which may also be null.
     */
    private static Object getJeiIngredientFilter() {
        Object runtime = callStatic("mezz.jei.common.Internal", "getJeiRuntime");
        if (runtime == null) {
            return null;
        }

        return invoke(runtime, "getIngredientFilter");
    }

    /**
     * Fixed false; no JEI focus lookup is made.
     */
    private static boolean isJeiSearchFocused() {
        return false;
    }

    private static String getReiSearchText() {
        Object searchField = getReiSearchField();
        if (searchField == null) {
            return null;
        }

        // getText is tried before getValue, and the first to return a String wins.
        String value = readString(searchField, "getText", "getValue");
        if (value != null) {
            return value;
        }

        // Last resort when neither named getter gives a String.
        return invokeSoleStringGetter(searchField);
    }

    private static void setReiSearchText(String searchText) {
        Object searchField = getReiSearchField();
        if (searchField == null) {
            return;
        }

        // invoke yields null when the call fails and TRUE when a void setter ran. Only a non-null
        // result stops the fallback chain here.
        if (invoke(searchField, "setText", new Class[]{String.class}, searchText) != null) {
            return;
        }

        if (invoke(searchField, "setValue", new Class[]{String.class}, searchText) != null) {
            return;
        }

        invokeSoleStringSetter(searchField, searchText);
    }

    private static Object getReiSearchField() {
        // Public runtime path first; if the runtime or its field is missing, falls back to the
        // static getSearchField on the implementation class.
        Object runtime = callStatic("me.shedaniel.rei.api.client.REIRuntime", "getInstance");
        if (runtime != null) {
            Object searchField = invoke(runtime, "getSearchTextField");
            if (searchField != null) {
                return searchField;
            }
        }

        return callStatic("me.shedaniel.rei.impl.client.REIRuntimeImpl", "getSearchField");
    }

    private static boolean isReiSearchFocused() {
        Object searchField = getReiSearchField();
        if (searchField == null) {
            return false;
        }

        // Tries isFocused, then method_25370 by that name; if neither gives a Boolean the answer
        // is false.
        Object focused = invoke(searchField, "isFocused");
        if (focused instanceof Boolean value) {
            return value;
        }

        focused = invoke(searchField, "method_25370");
        return focused instanceof Boolean value && value;
    }

    private static String getEmiSearchText() {
        Object value = callStatic("dev.emi.emi.api.EmiApi", "getSearchText");
        // Anything other than a String, including null from a missing class, gives null.
        return value instanceof String text ? text : null;
    }

    private static void setEmiSearchText(String searchText) {
        invokeStatic("dev.emi.emi.api.EmiApi", "setSearchText", new Class[]{String.class}, searchText);
    }

    private static boolean isEmiSearchFocused() {
        Object focused = callStatic("dev.emi.emi.api.EmiApi", "isSearchFocused");
        return focused instanceof Boolean value && value;
    }

    /**
     * Calls each name in order with no arguments and returns the first String result; a null
     * target or no String result gives null.
     */
    private static String readString(Object target, String... methodNames) {
        if (target == null) {
            return null;
        }

        for (String methodName : methodNames) {
            Object value = invoke(target, methodName);
            if (value instanceof String text) {
                return text;
            }
        }

        return null;
    }

    private static String invokeSoleStringGetter(Object target) {
        if (target == null) {
            return null;
        }

        // Only the one String getter besides toString answers.
        Method getter = soleMethod(target, method -> method.getParameterCount() == 0
                && method.getReturnType() == String.class && !method.getName().equals("toString"));
        return getter != null && invokeMethod(target, getter) instanceof String text ? text : null;
    }

    private static void invokeSoleStringSetter(Object target, String value) {
        if (target == null) {
            return;
        }

        // A method is called only when it is the one public single-String method.
        Method setter = soleMethod(target, method -> method.getParameterCount() == 1
                && method.getParameterTypes()[0] == String.class);
        if (setter != null) {
            invokeMethod(target, setter, value);
        }
    }

    /**
     * The one public method of target that matches, or null when none or several do: getMethods
     * lists public methods, inherited ones included, in no fixed order, so with several, which one
     * is meant is unknown.
     */
    private static Method soleMethod(Object target, Predicate<Method> matches) {
        Method found = null;
        // A second match ends the scan at once with null; a single match is returned after the
        // full scan.
        for (Method method : target.getClass().getMethods()) {
            if (matches.test(method)) {
                if (found != null) {
                    return null;
                }
                found = method;
            }
        }
        return found;
    }

    private static Object callStatic(String className, String methodName) {
        Class<?> clazz = getClass(className);
        if (clazz == null) {
            return null;
        }

        // Passing the class with a null instance makes Method.invoke call the method statically.
        return invoke(clazz, null, methodName, new Class[0]);
    }

    private static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        Class<?> clazz = getClass(className);
        if (clazz == null) {
            return null;
        }

        return invoke(clazz, null, methodName, parameterTypes, args);
    }

    private static Class<?> getClass(String className) {
        try {
            // Catches Throwable, so a class that is absent and one that fails while loading both
            // read as absent.
            return Class.forName(className);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invoke(Object target, String methodName) {
        return invoke(target, methodName, new Class[0]);
    }

    private static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        return invoke(null, target, methodName, parameterTypes, args);
    }

    /**
     * Looks up a public method, inherited ones included, by exact name and parameter types; a
     * missing method, mismatched types or any other failure gives null.
     */
    private static Object invoke(Class<?> staticTargetClass, Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (target == null && staticTargetClass == null) {
            return null;
        }

        // With a static class given the lookup uses it and target stays null; otherwise it uses
        // the instance's runtime class.
        Class<?> owner = staticTargetClass != null ? staticTargetClass : target.getClass();

        try {
            Method method = owner.getMethod(methodName, parameterTypes);
            return invokeMethod(target, method, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Any exception thrown by the called method is swallowed and reported as null, the same as a
     * failed lookup. A void method that ran gives TRUE, so that it is told apart from a failure.
     */
    private static Object invokeMethod(Object target, Method method, Object... args) {
        try {
            // Lets a public method declared on a non-public class be called; any failure here is
            // caught below with the rest.
            method.setAccessible(true);
            Object result = method.invoke(target, args);
            // A non-void method that returns null still gives null, so callers cannot tell that
            // from a failed call.
            return result == null && method.getReturnType() == void.class ? Boolean.TRUE : result;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
