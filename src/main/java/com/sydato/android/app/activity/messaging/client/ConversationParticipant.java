/*
 * Adapts the app's User model to the chat library's participant interface, so a user can be built
 * from the names and avatar kept in conversation metadata. Parceling is handed entirely to User,
 * and CREATOR rebuilds instances through the Parcel constructor so they come back as this subtype.
 */
package com.sydato.android.app.activity.messaging.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydato.android.rest.model.User;
import com.calroto.atlas.Atlas;

public class ConversationParticipant extends User implements Atlas.Participant {

    public ConversationParticipant() {
        super();
    }

    /**
     * The id is the messaging id, which is the user's legacy id.
     */
    public ConversationParticipant(String id, MetadataMediator.UserMetadata userData) {
        super();
        this.mIdLegacy = id;
        this.mFirstName = userData.firstName;
        this.mLastName = userData.lastName;
        // Metadata holds no gender, so every participant built this way gets the same fixed value.
        this.mGender = "not_specified";
        this.mAvatar = userData.avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ConversationParticipant(Parcel in) {
        super(in);
    }

    /**
     * Needed so a participant placed in an Intent or Bundle unparcels as ConversationParticipant
     * rather than as plain User.
     */
    public static final Parcelable.Creator<ConversationParticipant> CREATOR = new Parcelable.Creator<ConversationParticipant>() {
        @Override
        public ConversationParticipant createFromParcel(Parcel source) {
            return new ConversationParticipant(source);
        }

        @Override
        public ConversationParticipant[] newArray(int size) {
            return new ConversationParticipant[size];
        }
    };
}
