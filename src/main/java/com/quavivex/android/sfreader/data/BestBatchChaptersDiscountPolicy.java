/*
 * Holds one batch-purchase discount: a chapter count and a discount stored as text. It is
 * Parcelable so it can be passed between Android components; writeToParcel and CREATOR must handle
 * the fields in the same order.
 */
package com.quavivex.android.sfreader.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 批量订购章节的折扣：订购 chapterCount 章打 discount 折（如 "8.5"）
 */
public class BestBatchChaptersDiscountPolicy implements Parcelable {

	private int chapterCount;

	private String discount;

	public BestBatchChaptersDiscountPolicy(int chapterCount, String discount) {
		this.chapterCount = chapterCount;
		this.discount = discount;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public String getDiscount() {
		return discount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(chapterCount);
		// The int is written first and the string second. createFromParcel reads them back in that
		// order, so reordering either side mixes up the values.
		dest.writeString(discount);
	}

	public static final Parcelable.Creator<BestBatchChaptersDiscountPolicy> CREATOR = new Parcelable.Creator<BestBatchChaptersDiscountPolicy>() {
		@Override
		public BestBatchChaptersDiscountPolicy createFromParcel(Parcel in) {
			return new BestBatchChaptersDiscountPolicy(in.readInt(), in.readString());
		}

		@Override
		public BestBatchChaptersDiscountPolicy[] newArray(int size) {
			return new BestBatchChaptersDiscountPolicy[size];
		}
	};
}
