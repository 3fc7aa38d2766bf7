/*
 * Abstract holder of a public, mutable value, with subclass-defined emptiness and tag.
 */
package com.pelnonor.sing.netfile.upload.g;

public abstract class Target<T> {

    public T value;
    public abstract boolean isEmpty();

    public abstract String getTag();

    public Target(T value) {
        this.value = value;
    }
}
