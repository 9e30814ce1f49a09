/*
 * Checks that EventPoster and NavigatorHolder's bus share one set of subscribers. A screen
 * registered on either side receives events posted from the other, even across separate
 * EventPoster instances, and unregistering on either side stops delivery.
 */
package com.dalvizo.copd.api;

import static org.junit.Assert.assertEquals;

import com.dalvizo.copd.helper.NavigatorHolder;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventPosterTest {

    /**
     * Otto picks handlers by parameter type, so the method names don't decide which events arrive.
     */
    public static class Screen {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void updateReplyNumberEvent(AccountEvent event) {
            received.add(event);
        }

        @Subscribe
        public void videoUploadEvent(ConnectEvent event) {
            received.add(event);
        }
    }

    @Test
    public void subscriberRegisteredThroughEventPosterGetsEventsFromEitherSideUntilUnregistered() {
        Screen screen = new Screen();
        EventPoster poster = new EventPoster();
        poster.register(screen);

        // A fresh EventPoster posts here, so delivery can't depend on the instance used for
        // registering.
        new EventPoster().postAccount("p9", "4");
        NavigatorHolder.getBus().post(new ConnectEvent());
        assertEquals(2, screen.received.size());
        AccountEvent account = (AccountEvent) screen.received.get(0);
        assertEquals("p9", account.getPostId());
        assertEquals("4", account.getReplyCount());

        poster.unregister(screen);
        new EventPoster().postVideoUploaded();
        // Still two: the event posted after unregister was not delivered.
        assertEquals(2, screen.received.size());
    }

    @Test
    public void subscriberRegisteredOnTheNavigatorBusGetsEventPosterEventsUntilUnregistered() {
        Screen screen = new Screen();
        NavigatorHolder.getBus().register(screen);
        new EventPoster().postVideoUploaded();
        // Unregistering through a new EventPoster removes a subscriber registered directly on
        // NavigatorHolder's bus.
        new EventPoster().unregister(screen);
        new EventPoster().postVideoUploaded();
        assertEquals(1, screen.received.size());
    }
}
