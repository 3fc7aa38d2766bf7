/*
 * Produces the AndServer response for a stored file by reading the whole file into memory and
 * decrypting it in one doFinal call with the cipher that CipherManager holds. The media type is
 * chosen from the file name.
 */
package com.pelnonor.sing.webserver.cipher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnonor.sing.utils.FileUtils;
import com.pelnonor.sing.utils.LogUtils;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Response body whose bytes are the file run through the shared cipher. contentLength() fills the
 * buffer that writeTo(OutputStream) writes, so contentLength() must be called first.
 */
public class EncryptedFileBody implements ResponseBody {

    private static final String TAG = "CipherFileBody";

    /**
     * Stays null until contentLength decrypts successfully, and then holds the entire plaintext.
     */
    private byte[] encrypted;
    private File file;

    public EncryptedFileBody(File file) {
        if (file == null) {
            throw new IllegalArgumentException("The file cannot be null.");
        }
        this.file = file;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        // The constructor rejects a null file, so this branch is always taken.
        if (file != null)
            return MediaType.getFileMediaType(file.getName());
        return null;
    }

    @Override
    public long contentLength() {
        if (file != null) {
            long startTime = System.currentTimeMillis();
            // Locked on the class because every instance uses the one shared Cipher. doFinal
            // returns that cipher to its initialised state, so the next request can reuse it.
            synchronized (EncryptedFileBody.class) {
                try {
                    Cipher cipher = CipherManager.getInstance().getCipher();
                    if(cipher != null) {
                        encrypted = cipher.doFinal(FileUtils.fileToByteArray(file));
                    }
                } catch (BadPaddingException | IllegalBlockSizeException e) {
                    e.printStackTrace();
                    LogUtils.log(TAG, "contentLength err: " + e.getMessage());
                }
            }
            long endTime = System.currentTimeMillis();
            long elapsed = endTime - startTime;
            LogUtils.log(TAG, file.getName() + " mRawByte " + encrypted + ", consume: " + elapsed + " Millis");
        }
        // Reports 0 when nothing was produced, and writeTo() then writes nothing.
        return encrypted != null ? encrypted.length : 0;
    }

    @Override
    public void writeTo(@NonNull OutputStream outputStream) throws IOException {
        // Before contentLength runs, or after it fails, nothing is written.
        if (encrypted != null) {
            outputStream.write(encrypted);
            outputStream.flush();
        }
    }
}
