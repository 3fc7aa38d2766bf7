/*
 * Builds targets that hold the given id as their value, always report themselves empty, and return
 * a null tag.
 */
package com.pelnonor.sing.netfile.upload.g;

public class EmptyTargetFactory extends TargetFactory {

    @Override
    public Target<String> create(final String id) throws Exception {
        return new Target<String>(id) {
            @Override
            public boolean isEmpty() {
                return true;
            }

            @Override
            public String getTag() {
                return null;
            }
        };
    }
}
