package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.Test;

class EventBusTest {
    static final List<String> CALLS = new ArrayList<>();

    @Cancelable
    public static class Ping extends Event {}

    public static class Plain extends Event {}

    public static class Listeners {
        @SubscribeEvent
        public static void onStatic(Ping e) { CALLS.add("static"); }

        @SubscribeEvent
        public void onInstance(Ping e) { CALLS.add("instance"); }
    }

    @Test
    void classHooksStaticMethodsAndObjectHooksInstanceMethods() {
        CALLS.clear();
        EventBus bus = new EventBus();
        bus.register(Listeners.class);
        bus.post(new Ping());
        assertEquals(List.of("static"), CALLS);
        CALLS.clear();
        EventBus other = new EventBus();
        other.register(new Listeners());
        other.post(new Ping());
        assertEquals(List.of("instance"), CALLS);
    }

    @Test
    void priorityOrderAndCancellation() {
        List<String> calls = new ArrayList<>();
        EventBus bus = new EventBus();
        bus.addListener((Ping e) -> calls.add("normal"));
        bus.addListener(EventPriority.LOWEST, true, Ping.class, e -> calls.add("lowest sees cancelled"));
        bus.addListener(EventPriority.HIGHEST, false, Ping.class, e -> { calls.add("highest"); e.setCanceled(true); });
        assertTrue(bus.post(new Ping()));
        assertEquals(List.of("highest", "lowest sees cancelled"), calls);
        assertThrows(UnsupportedOperationException.class, () -> new Plain().setCanceled(true));
    }
}
