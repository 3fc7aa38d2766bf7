/*
 * Abstract factory that builds a Target from a string id; creation may throw.
 */
package com.pelnonor.sing.netfile.upload.g;

public abstract class TargetFactory {

    public abstract Target create(String id) throws Exception;
}
