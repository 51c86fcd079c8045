// Stand-in for React Native's bridge, whose Native classes load native libraries that no JVM
// here can load: the same names and signatures, backed by Java lists and maps.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushArray(ReadableArray array);

    void pushMap(ReadableMap map);
}
