package app.sync;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;
import android.view.accessibility.AccessibilityNodeInfo.RangeInfo;

/**
 * Static wrappers that take framework accessibility objects typed as Object and cast them; passing
 * any other type throws ClassCastException. No instance is needed since every member is static.
 */
public class AccessibilityNodeInfoHelper2 {
	/**
	 * The object must be a CollectionInfo, as returned by getCollectionInfo or
	 * obtainCollectionInfo.
	 */
	public static class CollectionInfoHelper {
		CollectionInfoHelper() {
		}

		public static int getColumnCount(Object obj) {
			return ((CollectionInfo) obj).getColumnCount();
		}

		public static int getRowCount(Object obj) {
			return ((CollectionInfo) obj).getRowCount();
		}

		public static boolean isHierarchical(Object obj) {
			return ((CollectionInfo) obj).isHierarchical();
		}

	}

	/**
	 * The object must be a CollectionItemInfo, as returned by getCollectionItemInfo or
	 * obtainCollectionItemInfo.
	 */
	public static class CollectionItemInfoHelper {
		CollectionItemInfoHelper() {
		}

		public static int getColumnIndex(Object obj) {
			return ((CollectionItemInfo) obj).getColumnIndex();
		}

		public static int getColumnSpan(Object obj) {
			return ((CollectionItemInfo) obj).getColumnSpan();
		}

		public static int getRowIndex(Object obj) {
			return ((CollectionItemInfo) obj).getRowIndex();
		}

		public static int getRowSpan(Object obj) {
			return ((CollectionItemInfo) obj).getRowSpan();
		}

		public static boolean isHeading(Object obj) {
			return ((CollectionItemInfo) obj).isHeading();
		}

	}

	/**
	 * The object must be a RangeInfo, as returned by getRangeInfo.
	 */
	public static class RangeInfoHelper {
		RangeInfoHelper() {
		}

		public static float getCurrent(Object obj) {
			return ((RangeInfo) obj).getCurrent();
		}

		public static float getMax(Object obj) {
			return ((RangeInfo) obj).getMax();
		}

		public static float getMin(Object obj) {
			return ((RangeInfo) obj).getMin();
		}

		/**
		 * Returns the RangeInfo's range type.
		 */
		public static int getRangeType(Object obj) {
			return ((RangeInfo) obj).getType();
		}
	}

	AccessibilityNodeInfoHelper2() {
	}

	public static boolean canOpenPopup(Object obj) {
		return ((AccessibilityNodeInfo) obj).canOpenPopup();
	}

	/**
	 * Returns the framework CollectionInfo as Object, or null when the node has none.
	 */
	public static Object getCollectionInfo(Object obj) {
		return ((AccessibilityNodeInfo) obj).getCollectionInfo();
	}

	public static Object getCollectionItemInfo(Object obj) {
		return ((AccessibilityNodeInfo) obj).getCollectionItemInfo();
	}

	public static Bundle getExtras(Object obj) {
		return ((AccessibilityNodeInfo) obj).getExtras();
	}

	public static int getInputType(Object obj) {
		return ((AccessibilityNodeInfo) obj).getInputType();
	}

	public static int getLiveRegion(Object obj) {
		return ((AccessibilityNodeInfo) obj).getLiveRegion();
	}

	public static Object getRangeInfo(Object obj) {
		return ((AccessibilityNodeInfo) obj).getRangeInfo();
	}

	public static boolean isContentInvalid(Object obj) {
		return ((AccessibilityNodeInfo) obj).isContentInvalid();
	}

	public static boolean isDismissable(Object obj) {
		return ((AccessibilityNodeInfo) obj).isDismissable();
	}

	public static boolean isMultiLine(Object obj) {
		return ((AccessibilityNodeInfo) obj).isMultiLine();
	}

	/**
	 * selectionMode is accepted but dropped; the three-argument obtain is used, so the result
	 * carries no selection mode.
	 */
	public static Object obtainCollectionInfo(int rowCount, int columnCount,
			boolean hierarchical, int selectionMode) {
		return CollectionInfo.obtain(rowCount, columnCount, hierarchical);
	}

	public static Object obtainCollectionItemInfo(int rowIndex, int rowSpan,
			int columnIndex, int columnSpan, boolean heading) {
		return CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex,
				columnSpan, heading);
	}

	public static void setCanOpenPopup(Object obj, boolean opensPopup) {
		((AccessibilityNodeInfo) obj).setCanOpenPopup(opensPopup);
	}

	public static void setCollectionInfo(Object obj, Object collectionInfo) {
		((AccessibilityNodeInfo) obj)
				.setCollectionInfo((CollectionInfo) collectionInfo);
	}

	public static void setCollectionItemInfo(Object obj,
			Object collectionItemInfo) {
		((AccessibilityNodeInfo) obj)
				.setCollectionItemInfo((CollectionItemInfo) collectionItemInfo);
	}

	public static void setContentInvalid(Object obj, boolean contentInvalid) {
		((AccessibilityNodeInfo) obj).setContentInvalid(contentInvalid);
	}

	public static void setDismissable(Object obj, boolean dismissable) {
		((AccessibilityNodeInfo) obj).setDismissable(dismissable);
	}

	public static void setInputType(Object obj, int inputType) {
		((AccessibilityNodeInfo) obj).setInputType(inputType);
	}

	public static void setLiveRegion(Object obj, int mode) {
		((AccessibilityNodeInfo) obj).setLiveRegion(mode);
	}

	public static void setMultiLine(Object obj, boolean multiLine) {
		((AccessibilityNodeInfo) obj).setMultiLine(multiLine);
	}

	public static void setRangeInfo(Object obj, Object rangeInfo) {
		((AccessibilityNodeInfo) obj).setRangeInfo((RangeInfo) rangeInfo);
	}
}
