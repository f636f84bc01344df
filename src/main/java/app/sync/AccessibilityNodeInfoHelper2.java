/*
 * Static bridges that take accessibility objects typed as Object, cast them to the platform
 * AccessibilityNodeInfo, CollectionInfo, CollectionItemInfo or RangeInfo type, and call the
 * matching getter, setter or obtain factory. Because parameters and returns stay typed as Object,
 * callers can hold these values without naming the platform classes. The nested helpers read the
 * objects that getCollectionInfo, getCollectionItemInfo and getRangeInfo return. The setters
 * accept what the obtain methods build. No state is kept; every call acts only on the objects
 * passed in.
 */
package app.sync;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;
import android.view.accessibility.AccessibilityNodeInfo.RangeInfo;

public class AccessibilityNodeInfoHelper2 {
	/**
	 * The object must be a CollectionInfo, as returned by getCollectionInfo or
	 * obtainCollectionInfo.
	 */
	public static class CollectionInfoHelper {
		/**
		 * Package-private, like the outer class's constructor and the other nested ones; every
		 * member is static, so no instance is needed.
		 */
		CollectionInfoHelper() {
		}

		/**
		 * A value that is not a CollectionInfo fails the cast with ClassCastException; the same
		 * holds for every cast in these helpers.
		 */
		public static int getColumnCount(Object collectionInfo) {
			return ((CollectionInfo) collectionInfo).getColumnCount();
		}

		public static int getRowCount(Object collectionInfo) {
			return ((CollectionInfo) collectionInfo).getRowCount();
		}

		public static boolean isHierarchical(Object collectionInfo) {
			return ((CollectionInfo) collectionInfo).isHierarchical();
		}

	}

	/**
	 * The object must be a CollectionItemInfo, as returned by getCollectionItemInfo or
	 * obtainCollectionItemInfo.
	 */
	public static class CollectionItemInfoHelper {
		CollectionItemInfoHelper() {
		}

		/**
		 * Index and span values come straight from the platform object, with no checking or
		 * adjustment here.
		 */
		public static int getColumnIndex(Object itemInfo) {
			return ((CollectionItemInfo) itemInfo).getColumnIndex();
		}

		public static int getColumnSpan(Object itemInfo) {
			return ((CollectionItemInfo) itemInfo).getColumnSpan();
		}

		public static int getRowIndex(Object itemInfo) {
			return ((CollectionItemInfo) itemInfo).getRowIndex();
		}

		public static int getRowSpan(Object itemInfo) {
			return ((CollectionItemInfo) itemInfo).getRowSpan();
		}

		public static boolean isHeading(Object itemInfo) {
			return ((CollectionItemInfo) itemInfo).isHeading();
		}

	}

	/**
	 * The object must be a RangeInfo, as returned by getRangeInfo.
	 */
	public static class RangeInfoHelper {
		RangeInfoHelper() {
		}

		/**
		 * Current, max and min are returned as the platform stores them; nothing here keeps
		 * current between min and max.
		 */
		public static float getCurrent(Object rangeInfo) {
			return ((RangeInfo) rangeInfo).getCurrent();
		}

		public static float getMax(Object rangeInfo) {
			return ((RangeInfo) rangeInfo).getMax();
		}

		public static float getMin(Object rangeInfo) {
			return ((RangeInfo) rangeInfo).getMin();
		}

		/**
		 * Returns the RangeInfo's range type.
		 */
		public static int getRangeType(Object rangeInfo) {
			return ((RangeInfo) rangeInfo).getType();
		}
	}

	AccessibilityNodeInfoHelper2() {
	}

	public static boolean canOpenPopup(Object info) {
		return ((AccessibilityNodeInfo) info).canOpenPopup();
	}

	/**
	 * The platform returns null when the node carries no collection information, and that null is
	 * passed back unchanged; getCollectionItemInfo and getRangeInfo behave the same way.
	 */
	public static Object getCollectionInfo(Object info) {
		return ((AccessibilityNodeInfo) info).getCollectionInfo();
	}

	public static Object getCollectionItemInfo(Object info) {
		return ((AccessibilityNodeInfo) info).getCollectionItemInfo();
	}

	public static Bundle getExtras(Object info) {
		return ((AccessibilityNodeInfo) info).getExtras();
	}

	public static int getInputType(Object info) {
		return ((AccessibilityNodeInfo) info).getInputType();
	}

	public static int getLiveRegion(Object info) {
		return ((AccessibilityNodeInfo) info).getLiveRegion();
	}

	public static Object getRangeInfo(Object info) {
		return ((AccessibilityNodeInfo) info).getRangeInfo();
	}

	public static boolean isContentInvalid(Object info) {
		return ((AccessibilityNodeInfo) info).isContentInvalid();
	}

	public static boolean isDismissable(Object info) {
		return ((AccessibilityNodeInfo) info).isDismissable();
	}

	public static boolean isMultiLine(Object info) {
		return ((AccessibilityNodeInfo) info).isMultiLine();
	}

	/**
	 * Builds the object through CollectionInfo.obtain from rowCount, columnCount and hierarchical.
	 */
	public static Object obtainCollectionInfo(int rowCount, int columnCount,
			boolean hierarchical, int selectionMode) {
		return CollectionInfo.obtain(rowCount, columnCount, hierarchical);
	}

	/**
	 * All five arguments go to CollectionItemInfo.obtain in the same order; the result can be
	 * handed to setCollectionItemInfo.
	 */
	public static Object obtainCollectionItemInfo(int rowIndex, int rowSpan,
			int columnIndex, int columnSpan, boolean heading) {
		return CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex,
				columnSpan, heading);
	}

	public static void setCanOpenPopup(Object info, boolean opensPopup) {
		((AccessibilityNodeInfo) info).setCanOpenPopup(opensPopup);
	}

	/**
	 * The second argument is cast to CollectionInfo, so it should come from getCollectionInfo or
	 * obtainCollectionInfo.
	 */
	public static void setCollectionInfo(Object info, Object collectionInfo) {
		((AccessibilityNodeInfo) info)
				.setCollectionInfo((CollectionInfo) collectionInfo);
	}

	public static void setCollectionItemInfo(Object info,
			Object collectionItemInfo) {
		((AccessibilityNodeInfo) info)
				.setCollectionItemInfo((CollectionItemInfo) collectionItemInfo);
	}

	public static void setContentInvalid(Object info, boolean contentInvalid) {
		((AccessibilityNodeInfo) info).setContentInvalid(contentInvalid);
	}

	public static void setDismissable(Object info, boolean dismissable) {
		((AccessibilityNodeInfo) info).setDismissable(dismissable);
	}

	public static void setInputType(Object info, int inputType) {
		((AccessibilityNodeInfo) info).setInputType(inputType);
	}

	public static void setLiveRegion(Object info, int mode) {
		((AccessibilityNodeInfo) info).setLiveRegion(mode);
	}

	public static void setMultiLine(Object info, boolean multiLine) {
		((AccessibilityNodeInfo) info).setMultiLine(multiLine);
	}

	/**
	 * Accepts an object from getRangeInfo; anything that is not a RangeInfo fails the cast.
	 */
	public static void setRangeInfo(Object info, Object rangeInfo) {
		((AccessibilityNodeInfo) info).setRangeInfo((RangeInfo) rangeInfo);
	}
}
