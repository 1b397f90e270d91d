/*
 * A bean for one system message that can be written to a Parcel and rebuilt from one.
 * writeToParcel and CREATOR must handle the fields in the same order, id, title, content, date and
 * flag; otherwise a received copy gets shifted values.
 */
package com.velrinex.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One system message of systemMessage.app. It is Parcelable because the list hands the whole
 * message to MessageDetailsActivity as the "details" extra. flag 0 = unread, 1 = read.
 */
public class SystemMessageDetails implements Parcelable {
	int id;
	String title;
	String content;
	String date;
	int flag;

	/**
	 * The no-argument constructor lets CREATOR build an empty object and fill its fields directly.
	 */
	public SystemMessageDetails() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A field added to the class must be written here and read back in createFromParcel at the
		// same position.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(date);
		dest.writeInt(flag);
	}

	public static final Parcelable.Creator<SystemMessageDetails> CREATOR = new Parcelable.Creator<SystemMessageDetails>() {

		@Override
		public SystemMessageDetails createFromParcel(Parcel source) {
			SystemMessageDetails details = new SystemMessageDetails();
			details.id = source.readInt();
			details.title = source.readString();
			details.content = source.readString();
			details.date = source.readString();
			details.flag = source.readInt();
			return details;
		}

		@Override
		public SystemMessageDetails[] newArray(int size) {
			// Used when Android unparcels an array of these messages.
			return new SystemMessageDetails[size];
		}
	};
}
