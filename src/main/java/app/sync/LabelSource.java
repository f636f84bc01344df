package app.sync;

/**
 * Exposes a label, a name and a value as strings.
 */
public abstract interface LabelSource
{
    public  abstract String getLabel();
    public  abstract String getName();
    public  abstract String getValue();
}
