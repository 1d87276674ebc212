// Stand-in for NeoForge's bus Event: something posted on a bus.
package net.neoforged.bus.api;

public abstract class Event {
}
