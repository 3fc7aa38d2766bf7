package com.pelnonor.sing.netfile.upload.g;

public abstract class Target2<T> {

    public T value;
    public abstract boolean isEmpty();

    public abstract String getTag();

    public Target2(T value) {
        this.value = value;
    }
}
