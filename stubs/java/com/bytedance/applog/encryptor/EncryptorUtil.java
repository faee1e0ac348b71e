// Stand-in for the analytics SDK's encryptor module (com.bytedance.applog.encryptor); only its presence is checked.
package com.bytedance.applog.encryptor;

public final class EncryptorUtil {
}
