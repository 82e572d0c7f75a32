package com.SafetyFile;

/**
 * Stand-in for the native archive decryption library, which cannot be had here.
 * The protected course files are a byte-wise XOR of the plain archive with the key's UTF-8 bytes,
 * repeated over the length; the cipher is its own inverse, so the stub server encrypts with the same call.
 */
public class StsFSCNativeClass {

    public static byte[] getDeCryptData(byte[] data, int length, String key) {
        byte[] k = key.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
