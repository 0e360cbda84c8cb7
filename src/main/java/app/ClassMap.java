package app;

import com.core.base.BaseClassMap;

/**
 * The app's classes that stand for the library's base classes.
 */
public class ClassMap extends BaseClassMap {
    public ClassMap() {
    }
}
