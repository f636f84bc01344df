package app.sync;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * View染色
 * hasTintList, hasTintMode 染色标志
 * tintList 颜色
 * tintMode 模式
 */
public final class TintInfo {
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
    public boolean hasTintList;
    public ColorStateList tintList;

    /**
     * Package-private; instances are created only within app.sync.
     */
    TintInfo() {
    }
}
