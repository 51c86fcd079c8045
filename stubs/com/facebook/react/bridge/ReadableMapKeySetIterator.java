// Stand-in for React Native's bridge, whose Native classes load native libraries that no JVM
// here can load: the same names and signatures, backed by Java lists and maps.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
