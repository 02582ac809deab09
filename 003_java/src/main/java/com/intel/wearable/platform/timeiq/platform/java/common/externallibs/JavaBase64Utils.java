/*
 * Converts to and from Base64 by delegating to Apache Commons Codec. Encoding yields standard
 * Base64 bytes without line breaks, and decoding turns them back into the original bytes.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.externallibs;

import com.intel.wearable.platform.timeiq.common.externallibs.IBase64Utils;

import org.apache.commons.codec.binary.Base64;

/**
 * <p/>
 * Implementing base64 encode-decode using Apache common.
 */

public class JavaBase64Utils implements IBase64Utils {

    @Override
    public byte[] decodeBase64(byte[] base64Data) {
        return Base64.decodeBase64(base64Data);
    }

    @Override
    public byte[] encodeBase64(byte[] binaryData) {
        return Base64.encodeBase64(binaryData);
    }
}
