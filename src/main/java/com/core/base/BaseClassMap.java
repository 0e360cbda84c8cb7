package com.core.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a base class of the library to the app's class that extends it.
 */
public abstract class BaseClassMap {
    private final Map<Class<?>, Class<?>> map = new HashMap<>();

    protected <T> void put(Class<T> baseClass, Class<? extends T> appClass) {
        map.put(baseClass, appClass);
    }

    @SuppressWarnings("unchecked")
    public <T> Class<? extends T> get(Class<T> baseClass) {
        return (Class<? extends T>) map.get(baseClass);
    }
}
