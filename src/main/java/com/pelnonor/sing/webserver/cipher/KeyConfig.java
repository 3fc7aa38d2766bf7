/*
 * Carries the key string and slice offset from which CipherManager derives its AES key and IV.
 */
package com.pelnonor.sing.webserver.cipher;

public class KeyConfig {
    private String key;
    private int offset;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
