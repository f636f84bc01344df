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
	 * The object must be a CollectionInfo, as returned by getCollectionInfo2 or
	 * obtainCollectionInfo.
	 */
	public static class CollectionInfoHelper {
		CollectionInfoHelper() {
		}

		public static int getColumnCount2(Object obj) {
			return ((CollectionInfo) obj).getColumnCount();
		}

		public static int getRowCount2(Object obj) {
			return ((CollectionInfo) obj).getRowCount();
		}

		public static boolean isHierarchical2(Object obj) {
			return ((CollectionInfo) obj).isHierarchical();
		}

	}

	/**
	 * The object must be a CollectionItemInfo, as returned by getCollectionItemInfo2 or
	 * obtainCollectionItemInfo.
	 */
	public static class CollectionItemInfoHelper {
		CollectionItemInfoHelper() {
		}

		public static int getColumnIndex2(Object obj) {
			return ((CollectionItemInfo) obj).getColumnIndex();
		}

		public static int getColumnSpan2(Object obj) {
			return ((CollectionItemInfo) obj).getColumnSpan();
		}

		public static int getRowIndex2(Object obj) {
			return ((CollectionItemInfo) obj).getRowIndex();
		}

		public static int getRowSpan2(Object obj) {
			return ((CollectionItemInfo) obj).getRowSpan();
		}

		public static boolean isHeading2(Object obj) {
			return ((CollectionItemInfo) obj).isHeading();
		}

	}

	/**
	 * The object must be a RangeInfo, as returned by getRangeInfo2.
	 */
	public static class RangeInfoHelper {
		RangeInfoHelper() {
		}

		public static float getCurrent2(Object obj) {
			return ((RangeInfo) obj).getCurrent();
		}

		public static float getMax2(Object obj) {
			return ((RangeInfo) obj).getMax();
		}

		public static float getMin2(Object obj) {
			return ((RangeInfo) obj).getMin();
		}

		/**
		 * Unlike its siblings this name has no suffix; it returns the RangeInfo's range type.
		 */
		public static int getRangeType(Object obj) {
			return ((RangeInfo) obj).getType();
		}
	}

	AccessibilityNodeInfoHelper2() {
	}

	public static boolean canOpenPopup2(Object obj) {
		return ((AccessibilityNodeInfo) obj).canOpenPopup();
	}

	/**
	 * Returns the framework CollectionInfo as Object, or null when the node has none.
	 */
	public static Object getCollectionInfo2(Object obj) {
		return ((AccessibilityNodeInfo) obj).getCollectionInfo();
	}

	public static Object getCollectionItemInfo2(Object obj) {
		return ((AccessibilityNodeInfo) obj).getCollectionItemInfo();
	}

	public static Bundle getExtras2(Object obj) {
		return ((AccessibilityNodeInfo) obj).getExtras();
	}

	public static int getInputType2(Object obj) {
		return ((AccessibilityNodeInfo) obj).getInputType();
	}

	public static int getLiveRegion2(Object obj) {
		return ((AccessibilityNodeInfo) obj).getLiveRegion();
	}

	public static Object getRangeInfo2(Object obj) {
		return ((AccessibilityNodeInfo) obj).getRangeInfo();
	}

	public static boolean isContentInvalid2(Object obj) {
		return ((AccessibilityNodeInfo) obj).isContentInvalid();
	}

	public static boolean isDismissable2(Object obj) {
		return ((AccessibilityNodeInfo) obj).isDismissable();
	}

	public static boolean isMultiLine2(Object obj) {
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

	public static void setCanOpenPopup2(Object obj, boolean opensPopup) {
		((AccessibilityNodeInfo) obj).setCanOpenPopup(opensPopup);
	}

	public static void setCollectionInfo2(Object obj, Object collectionInfo) {
		((AccessibilityNodeInfo) obj)
				.setCollectionInfo((CollectionInfo) collectionInfo);
	}

	public static void setCollectionItemInfo2(Object obj,
			Object collectionItemInfo) {
		((AccessibilityNodeInfo) obj)
				.setCollectionItemInfo((CollectionItemInfo) collectionItemInfo);
	}

	public static void setContentInvalid2(Object obj, boolean contentInvalid) {
		((AccessibilityNodeInfo) obj).setContentInvalid(contentInvalid);
	}

	public static void setDismissable2(Object obj, boolean dismissable) {
		((AccessibilityNodeInfo) obj).setDismissable(dismissable);
	}

	public static void setInputType2(Object obj, int inputType) {
		((AccessibilityNodeInfo) obj).setInputType(inputType);
	}

	public static void setLiveRegion2(Object obj, int mode) {
		((AccessibilityNodeInfo) obj).setLiveRegion(mode);
	}

	public static void setMultiLine2(Object obj, boolean multiLine) {
		((AccessibilityNodeInfo) obj).setMultiLine(multiLine);
	}

	public static void setRangeInfo2(Object obj, Object rangeInfo) {
		((AccessibilityNodeInfo) obj).setRangeInfo((RangeInfo) rangeInfo);
	}
}
