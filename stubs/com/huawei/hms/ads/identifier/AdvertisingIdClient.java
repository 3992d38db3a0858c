// Stand-in for Huawei's HMS ad id service, which is not served here: answers as a device without HMS,
// so no OAID is had.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core not available");
    }

    public interface Info {
        String getId();
    }
}
