package com.core.base;

/**
 * Finds the app's class for a base class through the class map the application installed.
 */
public class ClassMapper {
    private static BaseClassMap classMap;

    static void install(BaseClassMap map) {
        classMap = map;
    }

    /**
     * @return the mapped app class, or the class itself when none is mapped
     */
    public static <T> Class<? extends T> map(Class<T> baseClass) {
        Class<? extends T> result = classMap == null ? null : classMap.get(baseClass);
        return result == null ? baseClass : result;
    }
}
