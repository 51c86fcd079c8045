// Stand-in for React Native's bridge, whose Native classes load native libraries that no JVM
// here can load: the same names and signatures, backed by Java lists and maps.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableType getType(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);
}
