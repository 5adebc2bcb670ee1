// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient): its views.
package com.calroto.atlas;

public final class Atlas {

    /**
     * Someone shown in the views.
     */
    public interface Participant {
        String getFirstName();

        String getLastName();
    }

    /**
     * Who a user id stands for.
     */
    public interface ParticipantProvider {
        Participant getParticipant(String userId);
    }

    private Atlas() {
    }

    static String name(ParticipantProvider provider, String userId) {
        Participant participant = provider != null ? provider.getParticipant(userId) : null;
        if (participant == null) {
            return "";
        }
        String first = participant.getFirstName() != null ? participant.getFirstName() : "";
        String last = participant.getLastName() != null ? participant.getLastName() : "";
        return (first + " " + last).trim();
    }
}
