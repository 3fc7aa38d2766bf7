/*
 * Single-method callback receiving a progress count, a length and a chunk index.
 */
package com.pelnonor.sing.netfile.upload.f;

public interface ChunkProgressListener {

    void onChunkProgress(long currentProgress, long currentLength, int currentChunk);

}
