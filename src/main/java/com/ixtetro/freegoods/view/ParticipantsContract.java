package com.ixtetro.freegoods.view;

import com.ixtetro.mall.entity.Participant;

import java.util.List;

/**
 * Searching the participants of the free-goods draws.
 */
public interface ParticipantsContract {

    /**
     * The presenter calls showSearchResults; the screen shows the list in showParticipants.
     */
    interface ParticipantsView extends LoadingView {
        void showParticipants(List<Participant> participants);

        default void showSearchResults(List<Participant> participants) {
            showParticipants(participants);
        }
    }

    interface ParticipantsPresenterApi {
        void searchProducts(String text);
    }
}
