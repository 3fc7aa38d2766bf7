package com.pelnonor.sing.netfile.upload.i;

import java.io.IOException;

import com.pelnonor.sing.netfile.upload.f.ProgressListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Request body that reports the bytes written to a {@link ProgressListener}.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;

    private final ProgressListener listener;

    private BufferedSink sink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo wraps the sink it is given, so a retried or redirected write goes to the new
        // connection and its byte count starts again from 0.
        this.sink = Okio.buffer(wrapSink(sink));
        body.writeTo(this.sink);
        this.sink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long totalLength = 0L;
            long bytesWritten  = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Progress is reported only after the bytes have been handed to the underlying
                // sink, so a failed write is never counted.
                super.write(source, byteCount);
                // Content length is read on the first write; if it is 0 or unknown (-1), it is
                // read again on later writes.
                if (totalLength == 0) {
                    totalLength = contentLength();
                }
                bytesWritten += byteCount;
                // publish progress
                listener.onProgress(bytesWritten, totalLength);
            }
        };
    }
}
