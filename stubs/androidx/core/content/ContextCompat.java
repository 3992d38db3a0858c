// Replacement for androidx.core's ContextCompat: the one call that the code makes, done on the Context itself.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
