/*
 * An unchecked AndroidRuntimeException that carries only a message.
 */
package app.sync;

import android.util.AndroidRuntimeException;

public final class AppRuntimeException extends AndroidRuntimeException
{
    public AppRuntimeException(String message)
    {
        super(message);
    }
}
