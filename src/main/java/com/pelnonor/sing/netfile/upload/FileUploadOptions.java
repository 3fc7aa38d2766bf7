/*
 * Per-upload settings built through the nested Builder: an optional preprocessor that turns the
 * file path into the upload name, and an optional response parser that overrides the
 * configuration's parser. Either may be left null; the task then skips preprocessing or falls back
 * to the configuration's parser.
 */
package com.pelnonor.sing.netfile.upload;

import com.pelnonor.sing.netfile.upload.g.TargetFactory;
import com.pelnonor.sing.netfile.upload.preprocessor.PreProcessor;

public class FileUploadOptions {
    private TargetFactory responseParser;
    private PreProcessor pathPreprocessor;


    public FileUploadOptions(Builder builder) {
        pathPreprocessor = builder.preprocessor;
        responseParser = builder.parser;
    }

    public PreProcessor getPathPreprocessor() {
        return pathPreprocessor;
    }

    public TargetFactory getResponseParser() {
        return responseParser;
    }

    public static class Builder {
        private PreProcessor preprocessor;
        private TargetFactory parser;

        public Builder setPathPreprocessor(PreProcessor preprocessor) {
            this.preprocessor = preprocessor;
            return this;
        }

        public Builder setResponseParser(TargetFactory parser) {
            this.parser = parser;
            return this;
        }

        public FileUploadOptions build() {
            return new FileUploadOptions(this);
        }
    }
}
