/*
 * Hides android.media.MediaDescription and its Builder behind static methods that take and return
 * plain Object, so callers never name the framework types. A description is made either with
 * newBuilder, the setters and build, or with readFromParcel. It is read back with the getters or
 * written out with writeToParcel. Each method casts its argument, so passing any other object
 * throws ClassCastException.
 */
package app.sync;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

public class MediaDescriptionHelper {
    /**
     * No instances are needed because every member is static.
     */
    MediaDescriptionHelper() {
    }

    /**
     * The same Object returned by newBuilder must be passed to every setter and then to build.
     */
    public static class MediaDescriptionBuilder {
        MediaDescriptionBuilder() {
        }

        public static Object newBuilder() {
            return new MediaDescription.Builder();
        }

        /**
         * The setters return nothing because the builder is changed in place.
         */
        public static void setMediaId(Object builder, String mediaId) {
            ((MediaDescription.Builder) builder).setMediaId(mediaId);
        }

        public static void setTitle(Object builder, CharSequence title) {
            ((MediaDescription.Builder) builder).setTitle(title);
        }

        public static void setSubtitle(Object builder, CharSequence subtitle) {
            ((MediaDescription.Builder) builder).setSubtitle(subtitle);
        }

        public static void setDescription(Object builder, CharSequence description) {
            ((MediaDescription.Builder) builder).setDescription(description);
        }

        public static void setIconBitmap(Object builder, Bitmap bitmap) {
            ((MediaDescription.Builder) builder).setIconBitmap(bitmap);
        }

        public static void setIconUri(Object builder, Uri uri) {
            ((MediaDescription.Builder) builder).setIconUri(uri);
        }

        public static void setExtras(Object builder, Bundle bundle) {
            ((MediaDescription.Builder) builder).setExtras(bundle);
        }

        /**
         * Each call creates a new MediaDescription from the builder's current values.
         */
        public static Object build(Object builder) {
            return ((MediaDescription.Builder) builder).build();
        }
    }

    /**
     * Uses the framework CREATOR to read a description from the parcel's current position.
     */
    public static Object readFromParcel(Parcel parcel) {
        return MediaDescription.CREATOR.createFromParcel(parcel);
    }

    public static CharSequence getDescription(Object description) {
        return ((MediaDescription) description).getDescription();
    }

    public static Bitmap getIconBitmap(Object description) {
        return ((MediaDescription) description).getIconBitmap();
    }

    public static Uri getIconUri(Object description) {
        return ((MediaDescription) description).getIconUri();
    }

    public static String getMediaId(Object description) {
        return ((MediaDescription) description).getMediaId();
    }

    public static CharSequence getSubtitle(Object description) {
        return ((MediaDescription) description).getSubtitle();
    }

    public static CharSequence getTitle(Object description) {
        return ((MediaDescription) description).getTitle();
    }

    public static Bundle getExtras(Object description) {
        return ((MediaDescription) description).getExtras();
    }

    /**
     * Writes the format that readFromParcel reads back.
     */
    public static void writeToParcel(Object description, Parcel parcel, int flags) {
        ((MediaDescription) description).writeToParcel(parcel, flags);
    }

    public static Uri getMediaUri(Object description)
    {
        return ((MediaDescription)description).getMediaUri();
    }

    /**
     * Adds the media URI setter on top of the inherited builder methods, which can also be reached
     * through this subclass.
     */
    public static class BuilderHelper extends MediaDescriptionBuilder
    {
        BuilderHelper() {

        }

        public static void setMediaUri(Object builder, Uri uri)
        {
            ((MediaDescription.Builder)builder).setMediaUri(uri);
        }
    }
}
