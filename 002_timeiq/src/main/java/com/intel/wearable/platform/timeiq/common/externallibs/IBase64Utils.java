package com.intel.wearable.platform.timeiq.common.externallibs;

/**
 * Base64 encoding and decoding of binary data
 */
public interface IBase64Utils
{
    byte[] decodeBase64(byte[] base64Data);

    byte[] encodeBase64(byte[] binaryData);
}
