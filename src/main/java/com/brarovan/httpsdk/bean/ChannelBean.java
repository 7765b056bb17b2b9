/*
 * Holds one bookstore channel and carries it across an Intent through Parcelable. writeToParcel
 * and the Parcel constructor move id, name and parentId in one fixed order, and CREATOR rebuilds
 * instances from that stream.
 */
package com.brarovan.httpsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bookstore channel (Gson: id, name, parentId; parentId 0 = top level). Parcelable, since the
 * sub-channels travel in an intent.
 */
public class ChannelBean implements Parcelable {

	private int id;
	private String name;
	private int parentId;

	public ChannelBean() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. Changing one side without the
	 * other shifts every later value.
	 */
	protected ChannelBean(Parcel in) {
		id = in.readInt();
		name = in.readString();
		parentId = in.readInt();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(parentId);
	}

	/**
	 * Android looks up the Parcelable factory by this public static field name; createFromParcel
	 * defers to the protected constructor.
	 */
	public static final Creator<ChannelBean> CREATOR = new Creator<ChannelBean>() {
		@Override
		public ChannelBean createFromParcel(Parcel in) {
			return new ChannelBean(in);
		}

		@Override
		public ChannelBean[] newArray(int size) {
			return new ChannelBean[size];
		}
	};
}
