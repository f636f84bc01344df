/*
 * Interface of three String getters for the device values a SyncML client reports.
 */
package app.sync;

/**
 * What a SyncML client tells of its device: the device id, the manufacturer and the model.
 */
public abstract interface DeviceInfo
{
    public  abstract String getDeviceId();
    public  abstract String getManufacturer();
    public  abstract String getModel();
}
