// Stand-in for Forge's EventBus Event: something posted on a bus.
package net.minecraftforge.eventbus.api;

public class Event {
}
