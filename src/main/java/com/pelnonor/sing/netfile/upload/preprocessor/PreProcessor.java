/*
 * Abstract step that turns one file path string into another.
 */
package com.pelnonor.sing.netfile.upload.preprocessor;

public abstract class PreProcessor {

    public abstract String process(String file) ;
}
